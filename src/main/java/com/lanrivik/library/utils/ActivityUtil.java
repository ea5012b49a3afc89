/*
 * Starts an activity and replaces the default transition with the platform fade-in and fade-out;
 * the override must follow startActivity to apply to that launch.
 */
package com.lanrivik.library.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 类描述：带切换动画的页面跳转
 */
public class ActivityUtil {

    public static void startActivityByAnim(Activity activity, Class<?> cls) {
        startActivityByAnim(activity, new Intent(activity, cls));
    }

    public static void startActivityByAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
