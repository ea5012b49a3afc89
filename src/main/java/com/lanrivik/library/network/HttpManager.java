/*
 * Single shared entry point that routes each command to one of two request helpers by its frame
 * type. FRAME_COMMAND goes to CommandRequestHelper; anything else, including a null frame, goes to
 * RetrofitHelper. A command must keep the same frame for sending and cancelling, since each helper
 * only tracks its own requests.
 */
package com.lanrivik.library.network;

import android.content.Context;

import com.lanrivik.library.network.listener.CreateHttpRequestListener;

/**
 * 网络请求入口类
 */
public class HttpManager implements CreateHttpRequestListener {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static HttpManager INSTANCE;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void doHttpDeal(BaseCommand command) {
        if (command.getRequestFrameType() == BaseCommand.RequestFrameType.FRAME_COMMAND) {
            CommandRequestHelper.doCommandRequest(command);
        } else {
            RetrofitHelper.doRetrofit(command);
        }
    }

    @Override
    public void cancelHttpDeal(BaseCommand command) {
        if (command.getRequestFrameType() == BaseCommand.RequestFrameType.FRAME_COMMAND) {
            CommandRequestHelper.cancelRequestByCommand(command);
        } else {
            RetrofitHelper.cancelRequestByCommand(command);
        }
    }

    @Override
    public void cancelHttpDeal(Context context, BaseCommand.RequestFrameType requestFrameType) {
        if (requestFrameType == BaseCommand.RequestFrameType.FRAME_COMMAND) {
            CommandRequestHelper.cancelAllRequestByContext(context);
        } else {
            RetrofitHelper.cancelAllRequestByContext(context);
        }
    }
}
