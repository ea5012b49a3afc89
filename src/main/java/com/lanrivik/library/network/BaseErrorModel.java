/*
 * Holds the error code and message of a failed request; TaskManager fills only the message, so
 * errorCode stays 0 for those failures.
 */
package com.lanrivik.library.network;

/**
 * 类描述：请求失败的错误信息
 */
public class BaseErrorModel {

    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
