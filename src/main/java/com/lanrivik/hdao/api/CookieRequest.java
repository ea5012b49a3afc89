/*
 * Wraps ApiService calls for a forum client and passes each Observable through the inherited
 * observe method. URLs are built by AppConfig helpers. The two publish methods fill form fields
 * from the stored user image info. The service is created once per instance, with the cookie
 * string read from Hawk at construction. Cookies saved after that point reach only CookieRequest
 * objects created later.
 */
package com.lanrivik.hdao.api;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.hdao.model.CheckVipModel;
import com.lanrivik.hdao.model.CookieModel;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.hdao.model.ResultModel;
import com.lanrivik.hdao.model.SeachResult;
import com.lanrivik.hdao.model.SubModel;
import com.lanrivik.hdao.model.Subject;
import com.lanrivik.hdao.model.UpdateModel;
import com.lanrivik.hdao.model.UserImageModel;
import com.lanrivik.library.rxnetwork.ObjectLoader;
import com.lanrivik.library.rxnetwork.RetrofitServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class CookieRequest extends ObjectLoader {
    private ApiService service;

    public CookieRequest() {
        String url = AppConfig.BASE_URL;
        // When no cookies have been stored, the default passed to Hawk.get is used.
        String cookies = Hawk.get("COOKIES_KEY", "");
        service = RetrofitServiceManager.getInstance(url, cookies).create
                (ApiService.class);
    }

    public Observable<List<Island.ForumsEntity>> getBoardList() {
        // The raw Func1 takes and returns Object, so the response is cast to Island and the forum
        // list is passed downstream. A null Island becomes a null list instead of an exception.
        return observe(service.getIsland("board/index")).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return getForums((Island) o);
            }

            public List<Island.ForumsEntity> getForums(Island island) {
                if (island != null) {
                    return island.getForums();
                }
                return null;
            }
        });
    }

    public Observable<List<Subject.DataEntity>> getSubjectData(int id, int pageNum) {
        String url = AppConfig.getSubjectById(id, pageNum);
        // The Subject is unwrapped to its data list in the same way as getBoardList, with null in
        // and null out.
        return observe(service.getSubject(url)).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return extractData((Subject) o);
            }

            public List<Subject.DataEntity> extractData(Subject subject) {
                if (subject != null) {
                    return subject.getData();
                } else {
                    return null;
                }
            }
        });
    }

    public Observable<CookieModel> getCookie() {
        return observe(service.getCookie("getcookie"));
    }

    public Observable<CookieModel> getCookieByUrl(String url) {
        // AppConfig.getCookiesUrl turns the given url into the request URL, which is sent as a
        // POST with no form fields.
        return observe(service.postCookie(AppConfig.getCookiesUrl(url)));
    }

    public Observable<PostDetailModel> getPostDetail(int fid, String tid, int
            pageNum) {
        // The same AppConfig URL is built once for the log line and again for the request.
        Logger.e("getPostDetailByTwoId url is " + AppConfig
                .getDetailByTwoId(fid, tid, pageNum));
        return observe(service.getPostDetail(AppConfig.getDetailByTwoId(fid,
                tid,
                pageNum)));
    }

    public Observable<UpdateModel> checkUpdate() {
        String url = AppConfig.UPDATE_URL;
        return observe(service.checkUpdate(url));
    }

    public Observable<List<SubModel>> getSubModels(int id) {
        return observe(service.getSubModels(AppConfig.getSubjectListById(id)));
    }

    /**
     * Posts title, content, subId and fid as form fields, together with the stored nickname and
     * image id.
     */
    public Observable<ResultModel> publishTopic(String title, String content,
                                         int subId, int fid) {
        // These defaults are sent when no UserImageModel is stored under the key.
        String userName = "= =";
        int userImage = 0;
        UserImageModel model = Hawk.get("USER_IMAGE_INFO_KEY", null);
        if (model != null) {
            userName = model.getNickName();
            userImage = model.getTrueId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("username", userName);
        params.put("content", content);
        // Numbers are sent as their decimal strings: an image id of 0 becomes "0", and a subId of
        // 12 becomes "12".
        params.put("bbsbigimage", userImage + "");
        params.put("subid", subId + "");
        params.put("fid", fid + "");
        return observe(service.newTopic(params));
    }

    /**
     * Builds fields the same way as publishTopic, with the same fallback user. It sends tid
     * instead of title, subid and fid.
     */
    public Observable<ResultModel> publishComment(String content, int
            topicId) {
        String userName = "= =";
        int userImage = 0;
        UserImageModel model = Hawk.get("USER_IMAGE_INFO_KEY", null);
        if (model != null) {
            userName = model.getNickName();
            userImage = model.getTrueId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("content", content);
        params.put("bbsbigimage", userImage + "");
        params.put("tid", topicId + "");
        return observe(service.comment(params));
    }

    public Observable<CheckVipModel> checkVip(String userName) {
        return observe(service.checkVip(AppConfig.getCheckVipUrl(userName)));
    }

    public Observable<SeachResult> searchPosts(int fid, int page, String keyword, int
            searchType) {
        // The search URL is logged and then built a second time for the request.
        Logger.e("url is " + AppConfig.getSearchUrl(fid, page, keyword, searchType));
        return observe(service.searchPosts(AppConfig.getSearchUrl(fid, page,
                keyword, searchType)));
    }
}
