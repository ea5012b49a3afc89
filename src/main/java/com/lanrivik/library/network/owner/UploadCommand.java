/*
 * File-upload request that reuses JsonCommand's queueing and callbacks but replaces its operation
 * with UploadFileOperation and adds a main-thread Handler for progress. Progress arrives as
 * messages whose what is MSG_UPLOAD_PROGRESS and whose obj is the command; the handler then reads
 * that command's current ProgressModel and passes it to progressListener.
 */
package com.lanrivik.library.network.owner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：文件上传请求，由UploadFileOperation执行，上传进度通过Handler回到主线程
 */
public class UploadCommand extends JsonCommand {

    /**
     * HttpUtils sends progress messages with this what.
     */
    static final int MSG_UPLOAD_PROGRESS = 101;

    private String requestTag;
    private ProgressListener progressListener;
    private ProgressModel progressModel;
    private Handler progressHandler;

    public UploadCommand(String requestTag, Context context, String url, HashMap<String, Object> params,
                         ProgressListener progressListener, RspListener rspListener) {
        // The request id is always 0 for uploads, so callers tell them apart by requestTag.
        super(0, url, rspListener);
        this.requestTag = requestTag;
        this.progressListener = progressListener;
        setContext(context);
        setParams(params);
        // Replaces the default GET/POST operation; JsonCommand.execute runs whichever operation is
        // set.
        operation = new UploadFileOperation();
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what are ignored, as are all messages when no listener
                // was given.
                if (msg.what == MSG_UPLOAD_PROGRESS && UploadCommand.this.progressListener != null) {
                    UploadCommand command = (UploadCommand) msg.obj;
                    UploadCommand.this.progressListener.onProgress(command, command.getProgressModel());
                }
            }
        };
    }

    public String getRequestTag() {
        return requestTag;
    }

    public Map<String, Object> getRequestParams() {
        return params;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public Handler getProgressHandler() {
        return progressHandler;
    }

    public ProgressModel getProgressModel() {
        return progressModel;
    }

    public void setProgressModel(ProgressModel progressModel) {
        this.progressModel = progressModel;
    }

    /**
     * 上传进度监听
     */
    public interface ProgressListener {
        void onProgress(UploadCommand request, ProgressModel progressModel);
    }
}
