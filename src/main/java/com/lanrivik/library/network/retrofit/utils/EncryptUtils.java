/*
 * Keeps a static map of app-wide security parameters that initSecurityParams rebuilds from appId.
 * appId must be assigned before that call, and an empty appId leaves the map empty.
 * getSecurityParams returns null until the first call and the live map afterwards, so edits by
 * callers change shared state.
 */
package com.lanrivik.library.network.retrofit.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密处理的工具类
 */
public class EncryptUtils {

    public static String appId = "";//默认为空
    private static final String appIdKey = "app_id";

    private static Map<String, String> securityParams = null;

    /**
     * 初始化应用全局参数
     */
    public static void initSecurityParams() {
        if (securityParams == null) {
            securityParams = new HashMap<>();
        } else {
            securityParams.clear();
        }
        initParams(appIdKey, appId);
    }

    private static void initParams(String key, String value) {
        if (!TextUtils.isEmpty(value) && securityParams != null) {
            securityParams.put(key, value);
        }
    }

    public static Map<String, String> getSecurityParams() {
        return securityParams;
    }
}
