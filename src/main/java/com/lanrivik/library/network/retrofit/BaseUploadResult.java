/*
 * Read-only upload reply carrying a status code and a message; with no setters, nothing here
 * changes them after creation.
 */
package com.lanrivik.library.network.retrofit;

/**
 * 类描述：图片上传返回结果
 */
public class BaseUploadResult {

    /**
     * 200 means the upload succeeded.
     */
    private int msgCode;
    private String message;

    public int getMsgCode() {
        return msgCode;
    }

    public String getMessage() {
        return message;
    }
}
