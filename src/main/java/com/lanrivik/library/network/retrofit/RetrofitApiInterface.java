/*
 * Declares the three generic calls issued through Retrofit: a GET with a query map, a POST with a
 * serialised body and a multipart upload. Each method takes its target in @Url, so the base URL
 * matters only for relative URLs.
 */
package com.lanrivik.library.network.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit定义网络请求方法类
 */
public interface RetrofitApiInterface {

    @GET
    Call<BaseResponse> doSomeThingGet(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Call<BaseResponse> doSomeThingPost(@Url String url, @Body BaseRequest baseRequest);

    @Multipart
    @POST
    Call<BaseUploadResult> uploadImages(@Url String url, @Part List<MultipartBody.Part> parts);
}
