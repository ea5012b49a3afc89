package com.lanrivik.library.base;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * 类描述：Application基类，初始化Hawk存储和Logger日志
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so code that runs earlier, such as a ContentProvider's onCreate,
     * must not call getInstance.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hawk and Logger are set up before any subclass code runs, so both can be used from the
        // subclass's onCreate on.
        Hawk.init(this).build();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
