/*
 * Retrofit interface whose methods each return an RxJava Observable of the parsed response. Most
 * endpoints take the URL at call time through @Url, so a relative path resolves against the base
 * URL of the Retrofit instance. The two posting calls use fixed paths and send each map entry as a
 * form-encoded field.
 */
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

import rx.Observable;

public interface ApiService {

    @GET
    Observable<Island> getIsland(@Url String url);

    @FormUrlEncoded
    @POST("newtopic")
    Observable<ResultModel> newTopic
            (@FieldMap Map<String, String> params);

    @GET
    Observable<Subject> getSubject(@Url String url);

    @FormUrlEncoded
    @POST("comment")
    Observable<ResultModel> comment(@FieldMap Map<String, String> params);

    @GET
    Observable<PostDetailModel> getPostDetail(@Url String url);

    @GET
    Observable<CheckVipModel> checkVip(@Url String url);

    @POST
    Observable<UpdateModel> checkUpdate(@Url String url);

    @GET
    Observable<List<SubModel>> getSubModels(@Url String url);

    @GET
    Observable<CookieModel> getCookie(@Url String url);

    @GET
    Observable<SeachResult> searchPosts(@Url String url);

    @POST
    Observable<CookieModel> postCookie(@Url String url);
}
