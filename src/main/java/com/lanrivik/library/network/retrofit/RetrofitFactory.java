/*
 * Lazily builds one Retrofit on the shared OkHttp client with the security converter factory. Each
 * createApi call returns a fresh proxy for the given interface. Relative @Url values resolve
 * against BASE_URL.
 */
package com.lanrivik.library.network.retrofit;

import retrofit2.Retrofit;

/**
 * Retrofit请求构造工厂类
 */
public class RetrofitFactory {

    private RetrofitFactory() {
        throw new IllegalAccessError();
    }

    private static final String BASE_URL = "http://www.baidu.com/";

    private static Retrofit getInstance() {
        return RetrofitHolder.instance;
    }

    public static <T> T createApi(Class<T> clazz) {
        return getInstance().create(clazz);
    }

    private static class RetrofitHolder {
        private static Retrofit instance = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(HttpClientFactory.getInstance())
                .addConverterFactory(SecurityConverterFactory.create())
                .build();
    }
}
