/*
 * Static toast helpers: a short toast for plain messages, a long toast for errors that also writes
 * the message to the error log, and centred toasts built from string resources.
 */
package com.lanrivik.library.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 统一的Toast提示
 */
public class CustomToast {

    private static final String TAG = "CustomToast";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 错误信息提示，同时写入日志
     */
    public static void showToastErrorMsg(Context context, String msg) {
        // String.valueOf turns a null message into the text "null", so Log.e always receives a
        // non-null string.
        Log.e(TAG, String.valueOf(msg));
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastCenter(Context context, int resId) {
        showCenter(context, resId, Toast.LENGTH_LONG);
    }

    public static void showShortToastCenter(Context context, int resId) {
        showCenter(context, resId, Toast.LENGTH_SHORT);
    }

    private static void showCenter(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        // Centres the toast with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
