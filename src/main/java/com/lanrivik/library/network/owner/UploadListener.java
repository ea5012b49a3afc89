package com.lanrivik.library.network.owner;

/**
 * 文件上传通信监听器
 */
public interface UploadListener {
    /**
     * 请求服务器成功返回数据，处理任务之后调用此方法
     *
     * @param command      上传请求
     * @param requestValue 请求结果
     */
    void onSuccess(UploadCommand command, Object requestValue);

    /**
     * 请求服务器返回失败结果
     *
     * @param command 请求
     */
    void onFailure(UploadCommand command);
}
