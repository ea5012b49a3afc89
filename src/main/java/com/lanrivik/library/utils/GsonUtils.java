/*
 * Thin Gson wrappers: conversions share one default Gson, which is thread-safe, while newInstance
 * hands out a separate default instance.
 */
package com.lanrivik.library.utils;

import com.google.gson.Gson;

/**
 * 类描述：json转换
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson newInstance() {
        return new Gson();
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
