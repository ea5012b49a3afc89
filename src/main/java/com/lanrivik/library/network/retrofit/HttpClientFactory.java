package com.lanrivik.library.network.retrofit;

import android.os.Build;

import com.lanrivik.library.base.BaseApplication;
import com.lanrivik.library.network.retrofit.utils.RequestConfigUtils;
import com.lanrivik.library.utils.AppUtils;
import com.lanrivik.library.utils.DeviceUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.t;
import okhttp3.w;
import okhttp3.y;

/**
 * 创建用于提供给Retrofit构建网络请求框架
 */
public class HttpClientFactory {

    /**
     * Static access only; creating an instance by reflection throws.
     */
    private HttpClientFactory() {
        throw new IllegalAccessError();
    }

    /**
     * The holder class is loaded on first call, so the shared client is built lazily and only
     * once.
     */
    public static w getInstance() {
        return OkHttpClientHolder.instance;
    }


    private static class OkHttpClientHolder {
        /**
         * The logging interceptor at BODY level prints full request and response bodies, headers
         * included.
         */
        private static w instance = new w.a()
                .b(new HttpLoggingInterceptor().a(HttpLoggingInterceptor.Level.BODY))
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .a(true)
                .a(new t() {
                    // This runs on every request and adds headers to it; it does not replace
                    // headers already set.
                    @Override
                    public aa intercept(t.a chain) throws IOException {
                        //添加公共的参数
                        long appTime = System.currentTimeMillis();
                        // appTime is read once per request, so x-request-time and
                        // x-security-timestamp always carry the same value.
                        y originalRequest = chain.a();
                        y.a builder = originalRequest.e();
                        // Content-Type is set here as a header, but the multipart body sets its
                        // own content type as well.
                        builder.a("Accept", "text/html,application/xhtml+xml,application/xml;application/x-json;q=0.9,*/*;q=0.8")
                                .a("Accept-Language", "zh-cn,zh,en-US,en;q=0.5")
                                .a("Accept-Charset", "ISO-8859-1,utf-8,gbk,gb2312;q=0.7,*;q=0.7")
                                .a("Accept-Encoding", "gzip, deflate")

                                .a("x-client-type", "app")
                                .a("x-client-os", "android")
                                .a("x-client-os-version", Build.VERSION.RELEASE)
                                .a("x-client-hardware", DeviceUtils.getPhoneModel())
                                .a("x-client-channel", AppUtils.getUmengChannel(BaseApplication.getInstance()))
                                .a("x-client-version-name", AppUtils.getVersionName(BaseApplication.getInstance()))
                                .a("x-client-version-code",
                                        String.valueOf(AppUtils.getVersionCode(BaseApplication.getInstance())))
                                .a("x-request-time", String.valueOf(appTime))
                                .a("x-security-timestamp", String.valueOf(appTime))
                                .a("x-client-fruit", "watermelon")

                                .a("Content-Type", "application/x-json")
                                .a("x-client-id", RequestConfigUtils.xClientId);
                        // x-client-id is read from RequestConfigUtils on every request, so a later
                        // change to xClientId affects the next request without rebuilding the
                        // client.
                        return chain.a(builder.a());
                    }
                }).a();
    }

}
