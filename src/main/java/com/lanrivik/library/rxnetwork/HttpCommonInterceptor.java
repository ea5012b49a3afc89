/*
 * Adds a fixed set of headers to every outgoing OkHttp request. The nested Builder fills the
 * header map, and intercept copies each entry onto a rebuilt request before passing it down the
 * chain.
 */
package com.lanrivik.library.rxnetwork;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 简述:
 * 请求拦截器
 */
public class HttpCommonInterceptor implements Interceptor {

    /**
     * Maps header name to value; a repeated key keeps only its last value, because put overwrites
     * it.
     */
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // 新的请求
        Request.Builder builder = oldRequest.newBuilder();
        // Keeps the original method and body on the rebuilt request.
        builder.method(oldRequest.method(), oldRequest.body());
        // 添加公共参数,添加到header中
        if (mHeaderParamsMap.size() > 0) {
            for (Map.Entry<String, String> params : mHeaderParamsMap.entrySet()) {
                // header replaces any value the request already has under this name, so these
                // common values win over per-request ones.
                builder.header(params.getKey(), params.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        HttpCommonInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new HttpCommonInterceptor();
        }

        public Builder addHeaderParams(String key, String value) {
            // build returns this same instance, so calls made after build still change the built
            // interceptor's headers.
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        /**
         * The numeric overloads convert with String.valueOf, so 3 becomes "3" and 1.5f becomes
         * "1.5".
         */
        public Builder addHeaderParams(String key, int value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, float value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, long value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, double value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public HttpCommonInterceptor build() {
            return mHttpCommonInterceptor;
        }
    }
}
