/*
 * Static helpers that ask PackageManager about this app or another package. Each lookup catches
 * NameNotFoundException and falls back to an empty string, 0, false or null instead of throwing,
 * and getVersionName and getVersionCode share getPackageInfo for the app's own package.
 */
package com.lanrivik.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 类描述：应用信息相关工具类
 */
public class AppUtils {

    /**
     * The channel is read from this meta-data entry of the application in the manifest.
     */
    private static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取某个包名的应用名称，未安装时返回空字符串
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 当前版本名，没有时返回空字符串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be absent from the manifest, so both null cases map to an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the int versionCode field; 0 means the package info was not found.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 渠道名，没有配置时返回空字符串
     */
    public static String getUmengChannel(Context context) {
        try {
            // GET_META_DATA is required, otherwise metaData is left null and the channel always
            // reads as empty.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(UMENG_CHANNEL_KEY);
                if (channel != null) {
                    // toString also covers values the manifest parser stores as numbers, such as a
                    // purely numeric channel.
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always found
        }
        return "";
    }

    /**
     * Any installed package counts, including one with no launcher activity, so runApp may still
     * do nothing.
     */
    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开某个已安装的应用，没有启动页时不做任何事
     */
    public static void runApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK makes the other app start in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
