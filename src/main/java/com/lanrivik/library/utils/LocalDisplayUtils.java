/*
 * Reads the system display metrics once at class load; dp2px rounds to the nearest pixel, so
 * density 1.5 turns 3 dp into 5 px.
 */
package com.lanrivik.library.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 类描述：屏幕尺寸
 */
public class LocalDisplayUtils {

    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    public static int screenWidthPixels = METRICS.widthPixels;

    public static int dp2px(float dp) {
        return (int) (dp * METRICS.density + 0.5f);
    }
}
