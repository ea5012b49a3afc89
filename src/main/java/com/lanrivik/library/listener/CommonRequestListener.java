package com.lanrivik.library.listener;

/**
 * 类描述：通用结果回调
 */
public interface CommonRequestListener {

    /**
     * The result type is set by the caller that fires it.
     */
    void getResult(Object result);
}
