/*
 * Splits the paths to upload into those containing "jpg", which CompressImageHelper.compressNative
 * compresses on a background thread, and the rest, which pass through unchanged. The combined list
 * is then handed to OnCompressListener through a Handler. Without a network connection it shows a
 * toast and calls the listener at once with an empty list. compressUpload is the single entry
 * point.
 */
package com.lanrivik.library.views.pickimage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;
import com.lanrivik.library.utils.NetConnectionUtils;
import com.lanrivik.library.views.CustomToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 图片压缩类
 */

public class CompressHelper {
    private static final int MSG_COMPRESS_IMG = 1;

    
    private Context context;

    /**压缩后待上传的图片路径*/
    private ArrayList<String> compressList = new ArrayList<>();
    /**
     * Holds the caller's list object itself, as assigned in the constructor.
     */
    private ArrayList<String> mDataList = new ArrayList<>();
    private ArrayList<String> tempGifs = new ArrayList<>();
    private ArrayList<String> tempJpgs = new ArrayList<>();

    private OnCompressListener onCompressListener;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so this class
     * must be created on a thread that has one, such as the UI thread in
     * AddImageFragment.compressUpload.
     */
    private Handler uiHandler = new UiHandler(this);

    public CompressHelper(Context context,ArrayList<String> uploadList, OnCompressListener onCompressListener) {
        this.context = context;
        this.mDataList = uploadList;
        this.onCompressListener = onCompressListener;
    }

    public void compressUpload() {
        if (!NetConnectionUtils.isNetworkStatus(context)) {
            CustomToast.showToast(context, "你的网络不给力");
            compressList.clear();
            onCompressListener.onCompress(compressList);
        }else{
            compressImage();
        }
    }

    private void compressImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compressList.clear();
                tempGifs.clear();
                tempJpgs.clear();
				for (String url : mDataList) {
					// Any path containing "jpg" anywhere goes to compression; others, such as .gif
					// files, are kept as they are, and the output lists compressed paths first.
					if (url.contains("jpg")) {
						tempJpgs.add(url);
					}else {
						tempGifs.add(url);
					}
				}
                Logger.e("compressImage tempJpgs is " + tempJpgs.size());
				if (tempJpgs.size()>0) {
                    compressList.addAll(CompressImageHelper.compressNative(tempJpgs));

				}
                Logger.e("compressImage tempGifs is " + tempGifs.size());
                if (tempGifs.size()>0) {
                    compressList.addAll(tempGifs);
                }
                // The result is posted as a message so the listener runs on the Handler's thread
                // rather than on this worker thread.
                Message msg = new Message();
                msg.what = MSG_COMPRESS_IMG;
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    private void handleUiMessage(Message message) {
        switch (message.what) {
            case MSG_COMPRESS_IMG:
                onCompressListener.onCompress(compressList);
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep the helper
     * alive; if the helper has been collected, the message is dropped.
     */
    private static final class UiHandler extends Handler{

        private final WeakReference<CompressHelper> compressHelperWeakReference;

        private UiHandler(CompressHelper compressHelper) {
            this.compressHelperWeakReference = new WeakReference<CompressHelper>(compressHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (compressHelperWeakReference.get() != null) {
                compressHelperWeakReference.get().handleUiMessage(msg);
            }
        }
    }
}
