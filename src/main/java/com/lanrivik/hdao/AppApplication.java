/*
 * Application entry point that creates two cache folders, stores itself in a static field and
 * configures Bugly with automatic upgrade checks.
 */
package com.lanrivik.hdao;

import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.library.base.BaseApplication;
import com.lanrivik.library.helper.BuglyHelper;
import com.lanrivik.library.utils.FileUtils;
import com.tencent.bugly.beta.Beta;

public class AppApplication extends BaseApplication {
    public static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        FileUtils.createFolder(AppConfig.CACHE_SCREEN_PATH);
        FileUtils.createFolder(AppConfig.CACHE_LOCAL_POST_PATH);
        // instance is set only in onCreate, so it stays null until the application has been
        // created.
        instance = this;
        // The flag is set before initConfig runs.
        Beta.autoCheckUpgrade = true;
        BuglyHelper.initConfig(this,
                "YOUR_BUGLY_APP_ID",
                "1.3.0",
                "com.lanrivik.hdao",
                true);
    }


}
