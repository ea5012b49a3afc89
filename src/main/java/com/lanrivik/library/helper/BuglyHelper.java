package com.lanrivik.library.helper;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 类描述：bugly帮助类
 */
public class BuglyHelper {

    /**
     * 初始化bugly崩溃上报和升级
     *
     * @param context     application
     * @param appId       bugly appId
     * @param version     上报的版本号
     * @param packageName 上报的包名
     * @param isDebug     是否打开调试日志
     */
    public static void initConfig(Context context, String appId, String version, String packageName, boolean isDebug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(version);
        strategy.setAppPackageName(packageName);
        // Version and package name go on the strategy first, because this init call is what passes
        // the strategy to Bugly.
        Bugly.init(context, appId, isDebug, strategy);
    }
}
