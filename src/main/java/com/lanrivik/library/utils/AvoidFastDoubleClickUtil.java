package com.lanrivik.library.utils;

/**
 * 类描述：防止短时间内重复点击
 */
public class AvoidFastDoubleClickUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * @return true when the last click was less than MIN_CLICK_INTERVAL ms ago
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        lastClickTime = now;
        // The timestamp is shared by all callers and reset on every call. A negative interval
        // after a clock change counts as a normal click.
        return interval >= 0 && interval < MIN_CLICK_INTERVAL;
    }
}
