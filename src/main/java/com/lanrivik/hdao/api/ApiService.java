package com.lanrivik.hdao.api;

import com.lanrivik.hdao.model.CheckVipModel;
import com.lanrivik.hdao.model.CookieModel;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.hdao.model.ResultModel;
import com.lanrivik.hdao.model.SeachResult;
import com.lanrivik.hdao.model.SubModel;
import com.lanrivik.hdao.model.Subject;
import com.lanrivik.hdao.model.UpdateModel;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.c_2;

public interface ApiService {

    @GET
    c_2<Island> getIsland(@Url String url);

    /**
     * The map entries are sent as a form-encoded body to the relative path newtopic.
     */
    @FormUrlEncoded
    @POST("newtopic")
    c_2<ResultModel> newTopic
            (@FieldMap Map<String, String> params);

    @GET
    c_2<Subject> getSubject(@Url String url);

    @FormUrlEncoded
    @POST("comment")
    c_2<ResultModel> comment(@FieldMap Map<String, String> params);

    @GET
    c_2<PostDetailModel> getPostDetail(@Url String url);

    @GET
    c_2<CheckVipModel> checkVip(@Url String url);

    /**
     * These POST calls send no body; everything travels in the URL.
     */
    @POST
    c_2<UpdateModel> checkUpdate(@Url String url);

    @GET
    c_2<List<SubModel>> getSubModels(@Url String url);

    @GET
    c_2<CookieModel> getCookie(@Url String url);

    @GET
    c_2<SeachResult> searchPosts(@Url String url);

    @POST
    c_2<CookieModel> postCookie(@Url String url);
}
