/*
 * Shows the app name and version, and checks a remote build number for updates. The button's text
 * is its only state. While it reads go_to_update, a tap opens the download link; otherwise a tap
 * with network shows progress and subscribes to CookieRequest().checkUpdate(). Both the result and
 * error handlers clear progress and set the button text and the tip view.
 */
package com.lanrivik.hdao.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lanrivik.hdao.R
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.adapter.PostDetailAdapter
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.library.utils.AppUtils
import com.lanrivik.library.utils.NetConnectionUtils
import com.lanrivik.library.views.CustomToast
import com.lanrivik.library.views.SimpleButton

class CheckUpdateActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_check_update)
    }

    override fun initViews() {
        // The name and version are joined with no separator; the text is left unset only when both
        // come back empty.
        val versionName = AppUtils.getAppName(activity, AppUtils.getPackageName(activity)) + AppUtils.getVersionName(activity)
        if (!TextUtils.isEmpty(versionName)) {
            findViewById<TextView>(R.id.tv_version_name).text = versionName
        }

        findViewById<SimpleButton>(R.id.sb_check_update).setOnClickListener {
            val simpleButton = findViewById<SimpleButton>(R.id.sb_check_update)
            // Comparing the label with go_to_update decides whether this tap opens the link or
            // runs a check.
            if (simpleButton.text == getString(R.string.go_to_update)) {
                PostDetailAdapter.dealUrlClickDefault(activity, "https://www.pgyer.com/APP_SHORT_KEY")
            } else {
                if (NetConnectionUtils.isNetworkStatus(mContext)) {
                    dealDialogStatus(true)
                    CookieRequest().checkUpdate().subscribe({
                        dealDialogStatus(false)
                        // The build number arrives as a string and is parsed as an int. For
                        // example, "131" switches the button to update mode, while "130" keeps
                        // check mode.
                        val latestVersion = Integer.parseInt(it!!.data!!.buildVersionNo)
                        // 服务器构建版本号大于 130 时提示更新
                        if (latestVersion > 130) {
                            findViewById<TextView>(R.id.tv_update_tips).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_update_tips).text = getString(R.string.have_update)
                            findViewById<SimpleButton>(R.id.sb_check_update).text = getString(R.string.go_to_update)
                        } else {
                            findViewById<TextView>(R.id.tv_update_tips).visibility = View.INVISIBLE
                            findViewById<SimpleButton>(R.id.sb_check_update).text = getString(R.string.btn_check_update)
                            CustomToast.showToast(activity, getString(R.string.have_no_update))
                        }
                    }, {
                        // The error path restores check mode, so the next tap runs a fresh check,
                        // and it toasts the throwable's message.
                        dealDialogStatus(false)
                        findViewById<TextView>(R.id.tv_update_tips).visibility = View.INVISIBLE
                        findViewById<SimpleButton>(R.id.sb_check_update).text = getString(R.string.btn_check_update)
                        CustomToast.showToast(activity, it.message)
                    })
                } else {
                    // With no network no request is made, and the button is reset so a later tap
                    // retries the check.
                    findViewById<TextView>(R.id.tv_update_tips).visibility = View.INVISIBLE
                    findViewById<SimpleButton>(R.id.sb_check_update).text = getString(R.string.btn_check_update)
                    CustomToast.showToast(mContext, getString(R.string.check_update_no_network))
                }
            }
        }
    }
}
