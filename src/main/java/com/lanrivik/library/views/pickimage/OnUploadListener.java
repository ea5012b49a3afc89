package com.lanrivik.library.views.pickimage;

/**
 * 上传图片监听器
 */
public interface OnUploadListener {

    /**
     * 上传成功
     * @param result
     */
    void onUploadImageSuccessful(Object result);

    /**
     * 上传失败
     */
    void onUploadFailure();
}
