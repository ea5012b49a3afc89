package com.lanrivik.library.network.retrofit;

import java.util.HashMap;

/**
 * 类描述：请求参数基类，作为@Body序列化成json
 */
public class BaseRequest {

    /**
     * Upload requests read "files" and the form fields from here.
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * Returns the live map; callers add entries to it directly.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }
}
