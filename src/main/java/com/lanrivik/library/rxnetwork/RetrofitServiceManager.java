/*
 * Builds one process-wide Retrofit whose OkHttp client has 30-second connect and read timeouts and
 * a header interceptor that adds a platform tag and the user ID. Service methods can return RxJava
 * Observables, and bodies go through Gson.
 */
package com.lanrivik.library.rxnetwork;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceManager {
    private static String baseUrl;
    private static String userId;
    private static final int DEFAULT_TIME_OUT = 30;   //网络请求超时时间
    private static final int DEFAULT_READ_TIME_OUT = 30;

    private Retrofit mRetrofit;

    private static class SingletonHolder {
        /**
         * INSTANCE is created on first access and reads the static baseUrl and userId at that
         * moment, so the first getInstance call fixes both for the whole process.
         */
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager(RetrofitServiceManager.baseUrl);
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static RetrofitServiceManager getInstance(String baseUrl,
                                                     String userId) {
        // Later calls still overwrite these static fields, but the returned instance keeps the
        // first call's URL and user ID.
        RetrofitServiceManager.baseUrl = baseUrl;
        RetrofitServiceManager.userId = userId;
        return SingletonHolder.INSTANCE;
    }

    private RetrofitServiceManager(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

        /**
         *  拦截器
         */
        HttpCommonInterceptor commonInterceptor = new
                HttpCommonInterceptor.Builder()
                .addHeaderParams("paltform", "android")
                .addHeaderParams("userid", userId)
                .build();

        /**
         * 设置拦截器
         */
        builder.addInterceptor(commonInterceptor);

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Delegates to Retrofit, which builds an implementation of the annotated interface against the
     * first base URL.
     */
    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
