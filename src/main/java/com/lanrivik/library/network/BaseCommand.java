/*
 * Describes one network request: the target URL as host plus method name, the HTTP style, the
 * request body, a result listener typed by T, a caller id, and the frame that picks which helper
 * runs it. HttpManager reads the frame. RetrofitHelper or CommandRequestHelper read the other
 * fields and, on failure, write errorModel back before calling the listener's onFailure. The
 * helpers key their maps on the command object, and BaseCommand defines no equals or hashCode, so
 * the same instance must be passed to send and to cancel.
 */
package com.lanrivik.library.network;

import android.content.Context;

import com.lanrivik.library.network.listener.OnResponseListener;
import com.lanrivik.library.network.retrofit.BaseRequest;

public abstract class BaseCommand<T> {

    /**
     * FRAME_COMMAND routes to CommandRequestHelper; any other value, including null, routes to
     * RetrofitHelper.
     */
    public enum RequestFrameType {
        FRAME_RETROFIT,
        FRAME_COMMAND
    }

    /**
     * RetrofitHelper sends GET with the request's params map, POST with the whole BaseRequest, and
     * UPLOAD_IMAGE as multipart parts built from the params.
     */
    public enum RequestMethodType {
        REQUEST_POST,
        REQUEST_GET,
        UPLOAD_IMAGE
    }

    protected Context context;
    protected int connectTimeout = 10;
    protected int readTimeout = 10;
    /**
     * Filled by the helpers just before onFailure so the listener can read it; a later success
     * does not clear it.
     */
    protected BaseErrorModel errorModel;

    //host
    protected String hostName;
    //方法名
    protected String methodName;
    //请求类型
    protected RequestMethodType requestMethodType;
    //请求基类
    protected BaseRequest baseRequest;
    //响应监听
    protected OnResponseListener<T> onResponseListener;
    //请求Id
    protected int requestId;
    //Frame
    protected RequestFrameType requestFrameType;
    //扩展编译参数
    protected Object extendBuildRequestObj;

    /**
     * Leaves method and frame null. With both null the Retrofit path builds no call, so the
     * request is dropped unless setters fill them first.
     */
    public BaseCommand() {
    }

    /**
     * No constructor sets requestFrameType, so it stays null, meaning the Retrofit path, until
     * setRequestFrameType is called.
     */
    public BaseCommand(Context context, int requestId, String hostName, String methodName,
                       RequestMethodType requestMethodType, BaseRequest baseRequest,
                       OnResponseListener onResponseListener) {
        this.context = context;
        this.onResponseListener = onResponseListener;
        this.baseRequest = baseRequest;
        this.hostName = hostName;
        this.methodName = methodName;
        this.requestMethodType = requestMethodType;
        this.requestId = requestId;
    }

    /**
     * Defaults the method to REQUEST_POST.
     */
    public BaseCommand(Context context, int requestId, String hostName, String methodName,
                       BaseRequest baseRequest, OnResponseListener onResponseListener) {
        this(context, requestId, hostName, methodName, RequestMethodType.REQUEST_POST, baseRequest, onResponseListener);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    public OnResponseListener getOnResponseListener() {
        return onResponseListener;
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public BaseErrorModel getErrorModel() {
        return errorModel;
    }

    public void setErrorModel(BaseErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    public String getCurrUrl(){
        return hostName+methodName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public RequestMethodType getRequestMethodType() {
        return requestMethodType;
    }

    public void setRequestMethodType(RequestMethodType requestMethodType) {
        this.requestMethodType = requestMethodType;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public RequestFrameType getRequestFrameType() {
        return requestFrameType;
    }

    public void setRequestFrameType(RequestFrameType requestFrameType) {
        this.requestFrameType = requestFrameType;
    }

    public Object getExtendBuildRequestObj() {
        return extendBuildRequestObj;
    }

    public void setExtendBuildRequestObj(Object extendBuildRequestObj) {
        this.extendBuildRequestObj = extendBuildRequestObj;
    }
}
