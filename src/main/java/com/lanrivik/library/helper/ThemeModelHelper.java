/*
 * Stores the current theme style id in Hawk under one fixed key and reads it back, returning 0
 * when nothing has been stored; DayNightHelper.initTheme writes it.
 */
package com.lanrivik.library.helper;

import com.orhanobut.hawk.Hawk;

/**
 * 类描述：主题设置的帮助类
 */
public class ThemeModelHelper {

    public static final String CURR_THEME_MODEL_KEY = "CURR_THEME_MODEL_KEY";

    /**
     * 设置当前主题模式
     *
     * @param styleId 对应style相应id
     */
    public static void setCurrTheme(int styleId) {
        Hawk.put(CURR_THEME_MODEL_KEY, styleId);
    }

    /**
     * 获取当前主题模式
     *
     * @return 当前主题模式
     */
    public static int getCurrTheme() {
        return Hawk.get(CURR_THEME_MODEL_KEY, 0);
    }

}
