/*
 * Plain serializable holder with no logic; code is an int that defaults to 0, which reads as
 * success until it is set otherwise.
 */
package com.lanrivik.hdao.model;

import java.io.Serializable;

/**
 * 发主题、发回复的结果 model。code 为 0 表示成功，message 为给用户看的说明。
 */
public class ResultModel implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
