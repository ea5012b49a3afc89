package com.lanrivik.library.helper;

import android.content.Context;

import com.lanrivik.library.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 类描述：umeng帮助类
 */
public class UmengHelper {

    /**
     * 初始化umeng统计
     *
     * @param context
     * @param appKey
     * @return 结果
     */
    public static boolean initConfig(Context context, String appKey) {
        // The channel comes from AppUtils, so every event is attributed to the app's configured
        // channel. This always returns true.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, AppUtils.getUmengChannel(context)));
        return true;
    }

    /**
     * 带key，value的事件统计
     *
     * @param context
     * @param eventId
     * @param otherKey
     */
    public static void onEvent(Context context, String eventId, String otherKey) {
        // The event id itself is used as the single map key, with otherKey as its value.
        HashMap<String, String> map = new HashMap<>();
        map.put(eventId, otherKey);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 带多个key,value的事件统计
     *
     * @param context
     * @param eventId
     * @param valueMap
     */
    public static void onEvent(Context context, String eventId, HashMap valueMap) {
        MobclickAgent.onEvent(context, eventId, valueMap);
    }

    /**
     * 直接设置事件统计;
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

}
