/*
 * Holds one process-wide OkHttpClient that RetrofitFactory builds its Retrofit on. The holder
 * class creates the client on the first getInstance call, and the JVM runs that static
 * initialisation once under its class-init lock. An application interceptor stamps each request
 * with fixed accept headers, client and device identification and the current time. A network
 * logging interceptor then prints the full request and response bodies.
 */
package com.lanrivik.library.network.retrofit;

import android.os.Build;

import com.lanrivik.library.base.BaseApplication;
import com.lanrivik.library.network.retrofit.utils.RequestConfigUtils;
import com.lanrivik.library.utils.AppUtils;
import com.lanrivik.library.utils.DeviceUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 创建用于提供给Retrofit构建网络请求框架
 */
public class HttpClientFactory {

    private HttpClientFactory() {
        // Throwing here means even reflective construction yields no instance; the class is only a
        // static access point.
        throw new IllegalAccessError();
    }

    public static OkHttpClient getInstance() {
        return OkHttpClientHolder.instance;
    }


    private static class OkHttpClientHolder {
        /**
         * Application interceptors run before network interceptors, so the BODY-level logger sees
         * the headers added below. Connect and read each give up after 10 seconds.
         */
        private static OkHttpClient instance = new OkHttpClient.Builder()
                .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        //添加公共的参数
                        long appTime = System.currentTimeMillis();
                        // header() replaces any value of the same name already on the request
                        // instead of adding a second one, so caller-set values for these names are
                        // overwritten.
                        Request originalRequest = chain.request();
                        Request.Builder builder = originalRequest.newBuilder();
                        // Values are read from the device, the app and static fields on every
                        // request, so a later change to RequestConfigUtils.xClientId applies
                        // without rebuilding the client. x-request-time and x-security-timestamp
                        // carry the same millisecond value, taken once per request.
                        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;application/x-json;q=0.9,*/*;q=0.8")
                                .header("Accept-Language", "zh-cn,zh,en-US,en;q=0.5")
                                .header("Accept-Charset", "ISO-8859-1,utf-8,gbk,gb2312;q=0.7,*;q=0.7")

                                .header("x-client-type", "app")
                                .header("x-client-os", "android")
                                .header("x-client-os-version", Build.VERSION.RELEASE)
                                .header("x-client-hardware", DeviceUtils.getPhoneModel())
                                .header("x-client-channel", AppUtils.getUmengChannel(BaseApplication.getInstance()))
                                .header("x-client-version-name", AppUtils.getVersionName(BaseApplication.getInstance()))
                                .header("x-client-version-code",
                                        String.valueOf(AppUtils.getVersionCode(BaseApplication.getInstance())))
                                .header("x-request-time", String.valueOf(appTime))
                                .header("x-security-timestamp", String.valueOf(appTime))
                                .header("x-client-fruit", "watermelon")

                                .header("Content-Type", "application/x-json")
                                .header(RequestConfigUtils.xClientIdKey, RequestConfigUtils.xClientId);
                        return chain.proceed(builder.build());
                    }
                }).build();
    }

}
