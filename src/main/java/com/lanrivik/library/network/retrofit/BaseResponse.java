package com.lanrivik.library.network.retrofit;

/**
 * 类描述：服务器返回的通用数据格式
 */
public class BaseResponse {

    /**
     * 200 means success.
     */
    private int msgCode;
    private String message;
    /**
     * The payload as a JSON string.
     */
    private String data;
    /**
     * data parsed into the caller's type; never read from or written to JSON.
     */
    private transient Object resultModel;

    /**
     * Defaults to 0 when the JSON lacks msgCode, which is not success.
     */
    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getResultModel() {
        return resultModel;
    }

    public void setResultModel(Object resultModel) {
        this.resultModel = resultModel;
    }
}
