/*
 * Holds the current token statically; getToken stores and returns a fixed default whenever the
 * token is null or empty.
 */
package com.lanrivik.library.network.retrofit.utils;

import android.text.TextUtils;

public class TokenUtils {
    private static String token = "";

    public static String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = "YOUR_DEFAULT_TOKEN";
        }
        return token;
    }

    public static void setToken(String token) {
        TokenUtils.token = token;
    }
}
