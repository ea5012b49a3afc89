/*
 * Returns the device's end-user model name as reported by Build.MODEL.
 */
package com.lanrivik.library.utils;

import android.os.Build;

/**
 * 类描述：设备信息
 */
public class DeviceUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
