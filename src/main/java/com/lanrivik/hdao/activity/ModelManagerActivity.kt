/*
 * Shows five on/off settings and keeps each in step with its stored state. initViews collects the
 * rows, labels and switches into arrays that share one index order with switchKeys. It then reads
 * the saved states on a worker thread, and on the UI thread sets each switch and attaches its
 * listener. The night switch flips the theme through mDayNightHelper, recolours the screen and
 * broadcasts a theme-change event; the detail-background switch is stored only once a background
 * exists; every other switch writes its Hawk key directly.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.ViewIds
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.CommonConfig
import com.lanrivik.hdao.model.BgWelcome
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.ShSwitchView

class ModelManagerActivity : AppBaseActivity() {

    /**
     * Index i of modelSwitches, modelLayouts, modelTexts, switchKeys and switchStates all refer to
     * the same setting, so the five arrays must keep the same order.
     */
    private var modelSwitches: Array<ShSwitchView>? = null

    private var modelLayouts: Array<RelativeLayout>? = null

    private var modelTexts: Array<TextView>? = null

    /**
     * Position decides the binding: index 3 is the fluency switch, so its listener stores under
     * FLUENCY_MODEL_OPEN. The isNight entry is never read from or written to Hawk; its state comes
     * from mDayNightHelper.
     */
    private val switchKeys = arrayOf(
        "ANIMATION_PICTURE_MODEL_OPEN",
        "NO_PICTURE_MODEL_OPEN",
        "isNight",
        "FLUENCY_MODEL_OPEN",
        "DETAIL_BACKGROUND_SETTING"
    )

    /**
     * Filled by the worker thread in initViews before the UI thread reads it; any key Hawk holds
     * no value for stays false.
     */
    private val switchStates = arrayOf(
        false,
        false,
        false,
        false,
        false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_model_manager)
    }

    override fun initViews() {

        val modelRlGraphicalModel = findViewById<RelativeLayout>(ViewIds.Id.rl_graphical_model)
        val modelRlGraphFreeModel = findViewById<RelativeLayout>(ViewIds.Id.rl_graph_free_model)
        val modelRlNightModel = findViewById<RelativeLayout>(ViewIds.Id.rl_night_model)
        val modelRlFluencyModel = findViewById<RelativeLayout>(ViewIds.Id.rl_fluency_model)
        val modelRlDetailBackgroundModel =
            findViewById<RelativeLayout>(ViewIds.Id.rl_detail_background_model)
        modelLayouts = arrayOf(
            modelRlGraphicalModel,
            modelRlGraphFreeModel,
            modelRlNightModel,
            modelRlFluencyModel,
            modelRlDetailBackgroundModel
        )

        val modelTvGraphicalModel = findViewById<TextView>(ViewIds.Id.tv_graphical_model)
        val modelTvGraphFreeModel = findViewById<TextView>(ViewIds.Id.tv_graph_free_model)
        val modelTvNightModel = findViewById<TextView>(ViewIds.Id.tv_night_model)
        val modelTvFluencyModel = findViewById<TextView>(ViewIds.Id.tv_fluency_model)
        val modelTvDetailBackgroundModel = findViewById<TextView>(ViewIds.Id.tv_detail_background_model)
        modelTexts = arrayOf(
            modelTvGraphicalModel,
            modelTvGraphFreeModel,
            modelTvNightModel,
            modelTvFluencyModel,
            modelTvDetailBackgroundModel
        )

        val modelSwGraphicalModel = findViewById<ShSwitchView>(ViewIds.Id.sw_graphical_model)
        val modelSwGraphFreeModel = findViewById<ShSwitchView>(ViewIds.Id.sw_graph_free_model)
        val modelSwNightModel = findViewById<ShSwitchView>(ViewIds.Id.sw_night_model)
        val modelSwFluencyModel = findViewById<ShSwitchView>(ViewIds.Id.sw_fluency_model)
        val modelSwDetailBackgroundModel =
            findViewById<ShSwitchView>(ViewIds.Id.sw_detail_background_model)
        modelSwitches = arrayOf(
            modelSwGraphicalModel,
            modelSwGraphFreeModel,
            modelSwNightModel,
            modelSwFluencyModel,
            modelSwDetailBackgroundModel
        )

        Thread(Runnable {

            for (key in switchKeys) {
                if (key == "isNight") { //夜间模式
                    // indexOf finds the right slot because every key is distinct; a repeated key
                    // would always resolve to its first position.
                    switchStates[switchKeys.indexOf(key)] = mDayNightHelper.isNight()
                } else {
                    switchStates[switchKeys.indexOf(key)] =
                            Hawk.get(key, false)
                }
            }

            activity.runOnUiThread {
                // States are applied before any listener is attached, so restoring the saved
                // values cannot write back to Hawk or flip the theme.
                for (element in modelSwitches!!) {
                    element.setOn(switchStates[modelSwitches!!.indexOf(element)])
                }
                for (switchView in modelSwitches!!) {
                    switchView.setOnSwitchStateChangeListener(object : ShSwitchView.OnSwitchStateChangeListener {
                        override fun onSwitchStateChange(isOn: Boolean) {
                            // The switch is matched by view id to choose the branch, so the night
                            // and detail-background switches never reach the generic key write
                            // below.
                            if (switchView == findViewById<ShSwitchView>(ViewIds.Id.sw_night_model)) {
                                // changeTheme toggles the theme without using isOn, and isNight is
                                // read back afterwards so the colours follow the helper's actual
                                // state.
                                mDayNightHelper.changeTheme()
                                val night = mDayNightHelper.isNight()
                                applyTheme(night)
                                CommonConfig.sendRxBus("CHANGE_THEME_CODE")

                            } else if (switchView == findViewById<ShSwitchView>(ViewIds.Id.sw_detail_background_model)) {
                                // A detail background counts as set only when a BgWelcome is
                                // stored under BG_POST_DETAIL_PATH_KEY; without one the toast asks
                                // the user to set a background first, the switch is turned back
                                // off and DETAIL_BACKGROUND_SETTING is left unchanged.
                                val bg = Hawk.get("BG_POST_DETAIL_PATH_KEY", null) as BgWelcome?
                                if (bg == null) {
                                    CustomToast.showToast(activity, "请先去设置背景")
                                    findViewById<ShSwitchView>(ViewIds.Id.sw_detail_background_model).setOn(
                                        false
                                    )
                                } else {
                                    Hawk.put("DETAIL_BACKGROUND_SETTING", isOn)
                                }

                            } else {
                                val key = switchKeys[modelSwitches!!.indexOf(switchView)]
                                Hawk.put(key, isOn)

                            }
                        }
                    })
                }
            }

        }).start()

    }

    /**
     * Recolours the status bar, toolbar, root layout and every setting row and label for day or
     * night. It relies on initViews having filled modelLayouts and modelTexts; the !! throws
     * otherwise.
     */
    private fun applyTheme(night: Boolean) {
        changeStatusBarColor(if (night) R.color.tool_bar_color_night else R.color.tool_bar_color_day)
        changeToolBarColor(if (night) R.color.tool_bar_color_night else R.color.tool_bar_color_day)

        val rootRl = findViewById<LinearLayout>(ViewIds.Id.rl_root)
        rootRl.setBackgroundColor(if (night) this.getColor(R.color.base_soft_bg_night) else this.getColor(R.color.base_soft_bg_day))

        for (element in modelLayouts!!) {
            element.setBackgroundColor(if (night) this.getColor(R.color.base_soft_bg_night) else this.getColor(R.color.base_soft_bg_day))
        }

        for (element in modelTexts!!) {
            element.setTextColor(if (night) this.getColor(R.color.global_main_black_night) else this.getColor(R.color.global_main_black_day))
        }
    }

}
