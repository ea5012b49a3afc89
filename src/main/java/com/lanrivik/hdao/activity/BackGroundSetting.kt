/*
 * Lets the user pick either the splash-screen background or the post-detail background, chosen by
 * the integer extra PASS_DATA, where 1 means post detail. On every resume, a background thread
 * reads the stored choice from Hawk and scans AppConfig.CACHE_SCREEN_PATH for images. The UI
 * thread then rebuilds welcomeList from five bundled mipmaps followed by those files, with the
 * stored choice moved to the front. Tapping a grid item asks for confirmation and then stores that
 * BgWelcome under the key that matches the mode. The commit button only shows a dialog naming the
 * folder that the scan reads.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.RelativeLayout
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.adapter.BgSettingAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.base.AppConfig
import com.lanrivik.hdao.model.BgWelcome
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.loadingview.AppLoadStatus
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView
import java.io.File

class BackGroundSetting : AppBaseActivity() {
    private var adapter: BgSettingAdapter? = null
    private var confirmDialog: CustomDialog? = null
    private var commitDialog: CustomDialog? = null

    /**
     * The background currently stored for this mode. It is written on the worker thread and read
     * by addWelcome on the UI thread. That read happens only after the write, because the UI
     * runnable is posted after Hawk.get returns.
     */
    private var selectedWelcome: BgWelcome? = null

    private val welcomeList = ArrayList<BgWelcome>()
    /**
     * Bundled choices. Each is stored with path "local_pci" plus its resource id, which is how a
     * stored mipmap choice is matched again later.
     */
    private val welcomeImageRes = intArrayOf(R.mipmap.bg_welcome, R.mipmap.bg_welcome_1, R.mipmap.bg_welcome_2, R.mipmap.bg_welcome_3, R.mipmap.bg_welcome_4)
    /**
     * Absolute paths of user images found by loadLocalPictures. The list is cleared and refilled
     * on each resume.
     */
    private val localPaths = ArrayList<String>()

    // 1 = post detail background, anything else = splash screen
    private var passType: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast throws if the caller sent no PASS_DATA extra.
        passType = intent.getSerializableExtra("PASS_DATA") as Int
        initActivity(R.layout.activity_background_setting)
    }

    override fun onResume() {
        super.onResume()
        // LOADING stays visible until the posted UI runnable switches the status to SUCCESS.
        handleWithStatus(AppLoadStatus.LOADING)

        // Reading the stored choice and listing files happen off the main thread; the list the
        // adapter shows is rebuilt on the UI thread.
        Thread(Runnable {
            // Picks the storage key by mode. When nothing is stored yet, the default is the first
            // bundled mipmap.
            if (passType == null || passType != 1)
                selectedWelcome = Hawk.get("BG_WELCOME_PATH_KEY", BgWelcome(R.mipmap.bg_welcome, "local_pci" + R.mipmap.bg_welcome))
            else
                selectedWelcome = Hawk.get("BG_POST_DETAIL_PATH_KEY", BgWelcome(R.mipmap.bg_welcome, "local_pci" + R.mipmap.bg_welcome))

            loadLocalPictures()

            runOnUiThread(Runnable {
                // The list is cleared before it is rebuilt, so repeated resumes do not duplicate
                // entries, and newly added files appear after returning to this screen.
                welcomeList.clear()

                val length = welcomeImageRes.size
                for (i in 0..length - 1)
                    addWelcome(welcomeImageRes[i], "local_pci" + welcomeImageRes[i])

                for (path in localPaths)
                    addWelcome(0, path)

                // A full refresh is used because the whole list was replaced.
                adapter!!.notifyDataSetChanged()
                handleWithStatus(AppLoadStatus.SUCCESS)
            })
        }).start()
    }


    override fun initViews() {
        if (passType == null || passType != 1)
            toolbar .setTitle("开屏设置")
        else
            toolbar .setTitle("帖子背景设置")

        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setRefreshEnabled(false)
        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setLoadMoreEnabled(false)
        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setNestedScrollingEnabled(false)
        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setItemAnimator(null)
        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setLayoutManager( GridLayoutManager(activity, 3))
        // The adapter receives welcomeList itself, so the list rebuilt in onResume is the
        // data it displays.
        adapter = BgSettingAdapter(activity, welcomeList)
        // The welcome captured by this callback is the item that was tapped. It is the object
        // saved if the user confirms.
        adapter!!.setItemClickListener(object : BgSettingAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, welcome: BgWelcome) {
                // A new dialog is built only when none is showing. If one is already open, this
                // tap keeps the earlier dialog and its earlier welcome.
                if (confirmDialog == null || !confirmDialog!!.isShowing) {
                    confirmDialog = CustomDialog.newConfirmInstance(activity)
                    confirmDialog!!.setContent(if (passType == null || passType != 1) "是否设置开屏？" else "是否设置帖子背景？")
                    confirmDialog!!.setConfirmBtnText("好的")
                    confirmDialog!!.setCancelBtnText("我不")
                    confirmDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                        override fun onPositive(dialog: CustomDialog) {
                            super.onPositive(dialog)
                            if (passType == null || passType != 1) {
                                // The saved value is what onResume reads next, so it moves to the
                                // front of the grid on the next visit.
                                Hawk.put("BG_WELCOME_PATH_KEY", welcome)
                                CustomToast.showToast(activity, "设置成功，请关闭后，重新打开应用")
                            } else {
                                Hawk.put("BG_POST_DETAIL_PATH_KEY", welcome)
                                CustomToast.showToast(activity, "设置成功，请进入帖子详情查看效果")
                            }
                        }
                    })
                }
                if (!confirmDialog!!.isShowing) {
                    confirmDialog!!.show()

                }
            }
        })
        (findViewById(R.id.recycler_view_base) as SuperRecyclerView).setAdapter(adapter)

        (findViewById(R.id.rl_commit) as RelativeLayout).setOnClickListener(View.OnClickListener {
            // The dialog is built once and reused. The folder it names is the same one
            // loadLocalPictures scans.
            if (commitDialog == null) {
                commitDialog = CustomDialog.newConfirmInstance(activity)
                commitDialog!!.setContent("请把你想设置的图片放置到以下路径：" + AppConfig.CACHE_SCREEN_PATH)
                commitDialog!!.setConfirmBtnText("我知道了")
                commitDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                    override fun onPositive(dialog: CustomDialog) {
                        super.onPositive(dialog)
                    }
                })
            }
            if (!commitDialog!!.isShowing) {
                commitDialog!!.show()

            }
        })
    }

    // The currently selected background is placed first in the list
    private fun addWelcome(imageRes: Int, path: String) {
        // Example: with nothing stored, the stored path is "local_pci" plus the bg_welcome id. The
        // first bundled entry matches it and is inserted at index 0. A later match would be
        // inserted ahead of an earlier one.
        if (selectedWelcome!!.localPictureUrl!!.contains(path))
            welcomeList.add(0, BgWelcome(imageRes, path))
        else
            welcomeList.add(BgWelcome(imageRes, path))
    }

    /**
     * Runs on the worker thread. A path that is not a directory, or a listing that fails and
     * returns null, leaves localPaths empty.
     */
    private fun loadLocalPictures() {
        localPaths.clear()
        val file = File(AppConfig.CACHE_SCREEN_PATH)
        if (file.isDirectory) {
            val fileArr = file.listFiles()
            if (fileArr != null) {
                val files = fileArr.indices.map { fileArr[it] }
                files.forEach {
                    val path = it.absolutePath
                    // The test looks at the whole absolute path, not just its extension. Matching
                    // files get image resource 0 in addWelcome.
                    if (path.contains("jpg") || path.contains("png"))
                        localPaths.add(path)
                }
            }
        }
    }
}
