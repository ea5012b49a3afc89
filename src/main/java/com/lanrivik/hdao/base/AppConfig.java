/*
 * Holds the server and storage settings and builds the query paths that are appended to BASE_URL.
 * The three addresses are public non-final statics that can be reassigned at run time, while the
 * folder paths are fixed when the class loads. String arguments go through encode; numbers are
 * appended as they are.
 */
package com.lanrivik.hdao.base;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类描述：App 的地址和本地目录配置。
 * 服务地址是可改的设置(默认为正式地址)，测试和本机运行时指向本机的替代服务器。
 */
public class AppConfig {

    //论坛接口根地址，下面的相对地址都基于它
    public static String BASE_URL = "https://www.forum-host.example/api/";
    //检查更新地址
    public static String UPDATE_URL = "https://www.pgyer.com/apiv2/app/check?_api_key=YOUR_API_KEY&appKey=YOUR_APP_KEY ";
    //广告页地址
    public static String AD_URL = "https://blog.example/articles/ad.html";

    /**
     * Read once at class load from the external storage root, so every cache path below shares
     * this prefix.
     */
    private static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HDao/";
    //开屏和帖子背景图片目录
    public static final String CACHE_SCREEN_PATH = APP_FOLDER + "screen/";
    //离线帖子目录，每个帖子一个文件：fid_tid
    public static final String CACHE_LOCAL_POST_PATH = APP_FOLDER + "post/";

    /**
     * 版块的帖子列表
     */
    public static String getSubjectById(int fid, int page) {
        return "topic/list?fid=" + fid + "&page=" + page;
    }

    /**
     * 帖子详情
     */
    public static String getDetailByTwoId(int fid, String tid, int page) {
        return "topic/detail?fid=" + fid + "&tid=" + encode(tid) + "&page=" + page;
    }

    /**
     * 子版块列表
     */
    public static String getSubjectListById(int fid) {
        return "board/sub?fid=" + fid;
    }

    /**
     * 校验饼干
     */
    public static String getCookiesUrl(String cookie) {
        return "cookie/check?cookie=" + encode(cookie);
    }

    /**
     * 校验解锁码
     */
    public static String getCheckVipUrl(String key) {
        return "vip/check?key=" + encode(key);
    }

    /**
     * 搜索
     */
    public static String getSearchUrl(int fid, int page, String keyword, int type) {
        // Example: fid 3, page 2, keyword "a b&c" and type 1 give
        // search?fid=3&page=2&keyword=a+b%26c&type=1.
        return "search?fid=" + fid + "&page=" + page + "&keyword=" + encode(keyword) + "&type=" + type;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Not reached in practice, because every Java platform must support UTF-8. A null
            // value still fails, with a NullPointerException from URLEncoder.
            throw new RuntimeException(e);
        }
    }
}
