/*
 * Lets the user fetch, import or clear a cookie value kept in Hawk under COOKIES_KEY, and shows
 * the current value in a tip text. One button requests a new cookie, one opens an input dialog
 * whose entry is checked through CookieRequest.getCookieByUrl, and one clears the stored value and
 * closes the screen. Both network paths store cookieModel.userid and update the tip text only when
 * the response code equals the literal that path expects. Any other code just shows the server
 * message, and errors are logged and toasted.
 */
package com.lanrivik.hdao.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.lanrivik.hdao.R
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.model.CookieModel
import com.lanrivik.library.views.CustomDialog
import com.lanrivik.library.views.CustomToast
import kotlinx.android.synthetic.main.activity_cookie_manager.*
import rx.functions.Action1

/**
 * cookie管理页
 */
class CookieManagerActivity : AppBaseActivity(), View.OnClickListener {
    /**
     * Shared prefix of every tip text this screen sets.
     */
    private val tipText = " 温馨提示:\n\n" +
            "  "

    private var confirmDialog: CustomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_cookie_manager)
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The default is an empty string, so a missing key and a cleared value both produce the
        // "no cookie" text.
        val cookie = Hawk.get("COOKIES_KEY", "")
        if (TextUtils.isEmpty(cookie)) {
            tv_tips!!.text = tipText + "本地没有饼干，请先获取"
        } else {
            tv_tips!!.text = tipText + "本地存在饼干:" + cookie + "，长按可复制饼干"
        }
        tv_one.setOnClickListener(this)
        tv_two.setOnClickListener(this)
        tv_three.setOnClickListener(this)
    }

    /**
     * 自定义输入饼干
     */
    private fun showCookieInputDialog() {
        // The dialog and its callback are built only on the first call; later calls just show the
        // same instance.
        if (confirmDialog == null) {
            confirmDialog = CustomDialog.newConfirmInstance(activity, false)
            confirmDialog!!.setContent("请输入饼干")
            confirmDialog!!.setConfirmBtnText("校验")
            confirmDialog!!.setCancelBtnText("取消")
            confirmDialog!!.setBtnCallback(object : CustomDialog.ButtonCallback() {
                override fun onPositive(dialog: CustomDialog, editText: EditText) {
                    super.onPositive(dialog, editText)
                    val cookie = editText.text.toString()
                    // An empty entry is rejected locally and no request is sent.
                    if (TextUtils.isEmpty(cookie)) {
                        CustomToast.showToast(activity, "饼干不能为空")
                    } else {
                        // The value saved is the userid returned by the server, not the typed
                        // text.
                        CookieRequest().getCookieByUrl(cookie).subscribe(Action1<CookieModel> { cookieModel ->
                            if (cookieModel.code == "1002") {
                                tv_tips.text = tipText + "饼干校验成功：" + cookieModel.userid
                                Hawk.put("COOKIES_KEY", cookieModel.userid)
                                CustomToast.showToast(activity, cookieModel.message + ",重启应用后饼干生效")
                            } else {
                                CustomToast.showToast(activity, cookieModel.message)
                            }
                        }, Action1<Throwable> { throwable ->
                            Logger.e("checkCookie error is " + throwable.message)
                            CustomToast.showToast(activity, "导入校验失败，请重新输入")
                        })
                    }
                }
            })
        }
        if (!confirmDialog!!.isShowing) {
            confirmDialog!!.show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        if (v!!.id == R.id.tv_one) {
            // A new CookieRequest is created for each tap and the subscription is not kept, so
            // repeated taps start separate requests.
            CookieRequest().getCookie().subscribe(Action1<CookieModel> { cookieModel ->
                if (cookieModel.code == "10002") {
                    tv_tips.text = tipText + "恭喜你成功获取饼干：" + cookieModel.userid
                    Hawk.put("COOKIES_KEY", cookieModel.userid)
                    CustomToast.showToast(activity, cookieModel.message + ",重启应用后饼干生效")
                } else {
                    CustomToast.showToast(activity, cookieModel.message)
                }
            }, Action1<Throwable> { throwable ->
                Logger.e("checkCookie error is " + throwable.message)
                CustomToast.showToast(activity, "获取饼干失败，请重新获取")
            })
        } else if (v.id == R.id.tv_two) {
            showCookieInputDialog()
        } else if (v.id == R.id.tv_three) {
            // Clears by writing an empty string instead of removing the key, which initViews
            // treats the same as no cookie. The screen closes whether or not the put succeeded.
            val result = Hawk.put("COOKIES_KEY", "")
            if (result) {
                CustomToast.showToast(activity, "清空饼干成功")
            } else {
                CustomToast.showToast(activity, "清空饼干失败")
            }
            finish()
        }
    }
}
