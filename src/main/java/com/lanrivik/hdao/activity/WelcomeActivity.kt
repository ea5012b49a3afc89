/*
 * Shows a splash background and, when its animation ends, asks for camera and storage permissions,
 * opening MainActivity only if they are granted. The image comes from a BgWelcome saved in Hawk
 * under BG_WELCOME_PATH_KEY, or the bundled bg_welcome when none is saved. Control runs from
 * initViews into the animation listener and then into the permission subscriber, which either
 * starts MainActivity and finishes this activity or calls showPermissionDialog.
 */
package com.lanrivik.hdao.activity

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.R
import com.lanrivik.hdao.base.AppBaseActivity
import com.lanrivik.hdao.model.BgWelcome
import com.lanrivik.library.utils.ActivityUtil
import com.lanrivik.library.utils.glide.GlideUtils
import com.lanrivik.library.views.CustomToast
import kotlinx.android.synthetic.main.activity_welcome.*
import rx.functions.Action1
import java.io.File

/**
 * 启动界面
 */
class WelcomeActivity : AppBaseActivity() {
    private var bgWelcome: BgWelcome? = null
    private lateinit var splashAnimation: Animation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(R.layout.activity_welcome)
    }

    override fun initViews() {
        bgWelcome = Hawk.get("BG_WELCOME_PATH_KEY", null)
        if (bgWelcome == null) {
            GlideUtils.showResource(activity, iv_splash, R.mipmap.bg_welcome)
        } else {
            val url: String? = bgWelcome!!.localPictureUrl
            // An empty path, or one containing local_pci, shows the saved resId; any other path is
            // loaded as a file.
            if (TextUtils.isEmpty(url) || url!!.contains("local_pci")) {
                GlideUtils.showResource(activity, iv_splash, bgWelcome!!.resId)
            } else {
                GlideUtils.showResource(activity, iv_splash, File(url))
            }
        }
        // Permissions are requested once the splash animation ends
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash)
        ll_root.startAnimation(splashAnimation)
        splashAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                rxPermissions
                    .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Action1<Any?> {
                        override fun call(o: Any?) {
                            // The emitted value is cast straight to Boolean, so a value of any
                            // other type would throw ClassCastException here.
                            onPermissionResult(o as Boolean)
                        }

                          fun onPermissionResult(granted: Boolean) {
                            if (granted) {
                                try {
                                    ActivityUtil.startActivityByAnim(activity, MainActivity::class.java)
                                    // finish only runs after the start succeeds, so if starting
                                    // fails the splash stays open and a toast asks for permission.
                                    this@WelcomeActivity.finish()
                                } catch (e: Exception) {
                                    CustomToast.showToast(activity, "打开失败,请先授权")
                                }

                            } else {
                                // A denial leaves the splash open and hands control to
                                // showPermissionDialog.
                                showPermissionDialog()
                            }
                        }
                    })
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }
}
