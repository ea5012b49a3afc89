/*
 * Keeps a static map of header parameters that initHeaderParams rebuilds from xClientId, adding it
 * only when non-empty. getHeaderParams returns null before the first call. HttpClientFactory reads
 * xClientId directly on each request rather than through this map.
 */
package com.lanrivik.library.network.retrofit.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求配置工具类
 */
public class RequestConfigUtils {
    public static String xClientId = "";//默认为空
    public static final String xClientIdKey = "x-client-id";

    private static Map<String, String> headerParams = null;

    /**
     * 设置全局参数
     */
    public static void initHeaderParams() {
        if (headerParams == null) {
            headerParams = new HashMap<>();
        } else {
            headerParams.clear();
        }
        initParams(xClientIdKey, xClientId);
    }

    public static Map<String, String> getHeaderParams() {
        return headerParams;
    }

    private static void initParams(String key, String value) {
        if (!TextUtils.isEmpty(value) && headerParams != null) {
            headerParams.put(key, value);
        }
    }
}
