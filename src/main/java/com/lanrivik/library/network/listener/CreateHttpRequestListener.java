/*
 * Contract for starting an HTTP request from a BaseCommand, and for cancelling one request or all
 * requests of a frame type for a context.
 */
package com.lanrivik.library.network.listener;

import android.content.Context;

import com.lanrivik.library.network.BaseCommand;

/**
 * 发出请求
 */
public interface CreateHttpRequestListener {
    void doHttpDeal(BaseCommand command);

    void cancelHttpDeal(BaseCommand command);

    void cancelHttpDeal(Context context, BaseCommand.RequestFrameType type);

}
