package com.lanrivik.library.network.owner;

import android.content.Context;

import com.lanrivik.library.utils.GsonUtils;

import java.util.Map;

/**
 * 类描述：TaskManager执行的请求。默认通过HttpUtils请求url，返回的文本交给AnalysisListener解析，
 * 没有AnalysisListener时按resultClass解析json
 */
public class JsonCommand {

    /**
     * The default work: a GET of the url, or a form POST when params were set.
     */
    private static final Operation HTTP_OPERATION = new Operation() {
        @Override
        public Object doOperate(JsonCommand command) throws Exception {
            HttpUtils httpUtils = new HttpUtils();
            // An empty map counts as no params, so the request becomes a GET rather than an empty
            // POST.
            if (command.params == null || command.params.isEmpty()) {
                return httpUtils.get(command.getUrl());
            }
            return httpUtils.post(command.getUrl(), command.params);
        }
    };

    private int requestId;
    private String url;
    private Class resultClass;
    private RspListener rspListener;
    private AnalysisListener analysisListener;
    private Context context;
    private Object rspObject;
    protected Map<String, Object> params;
    /**
     * Subclasses such as UploadCommand swap this out; the parse step in execute still applies to
     * what it returns.
     */
    protected Operation operation = HTTP_OPERATION;

    public JsonCommand(int requestId, String url, RspListener rspListener) {
        this(requestId, url, null, rspListener);
    }

    public JsonCommand(int requestId, String url, Class resultClass, RspListener rspListener) {
        this.requestId = requestId;
        this.url = url;
        this.resultClass = resultClass;
        this.rspListener = rspListener;
    }

    /**
     * Runs the operation and parses what it returns. Called off the main thread by TaskManager.
     */
    Object execute() throws Exception {
        Object data = operation.doOperate(this);
        // An AnalysisListener takes precedence and gets the raw data even when resultClass is set
        // or data is null.
        if (analysisListener != null) {
            return analysisListener.analysisData(data);
        }
        // Null data skips Gson and returns null, which TaskManager reports as a failure.
        if (resultClass != null && data != null) {
            return GsonUtils.jsonToBean(data.toString(), resultClass);
        }
        return data;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public RspListener getRspListener() {
        return rspListener;
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Context getContext() {
        return context;
    }

    /**
     * TaskManager.removeCommandByContext cancels the commands that carry this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The parsed result after success, or a BaseErrorModel after a failed request.
     */
    public Object getRspObject() {
        return rspObject;
    }

    void setRspObject(Object rspObject) {
        this.rspObject = rspObject;
    }
}
