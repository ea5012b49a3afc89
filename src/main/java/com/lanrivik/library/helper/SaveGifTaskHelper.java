/*
 * Downloads an image from a URL at its original size through Glide on a background thread, then
 * copies the downloaded file into SDCardUtils.IMAGE_CACHE_IN_FOLDER on the main thread.
 * doInBackground records the URL's extension in suff for onPostExecute to use. Unless the task was
 * built for sharing, the copy is announced to the media scanner. The listener gets the copied
 * path, or an empty string when the download fails.
 */
package com.lanrivik.library.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;
import com.lanrivik.library.listener.CommonRequestListener;
import com.lanrivik.library.utils.FileUtils;
import com.lanrivik.library.utils.SDCardUtils;

import java.io.File;

/**
 * 类描述：保存图片异步类
 */
public class SaveGifTaskHelper extends AsyncTask<String, Void, File> {

    private Context context;
    private CommonRequestListener listener;
    /**
     * Set in doInBackground and read in onPostExecute; for example, "x/cat.gif" splits on dots
     * into "x/cat" and "gif", giving ".gif".
     */
    private String suff = "";
    /**
     * When true, the media scanner broadcast is skipped.
     */
    private boolean isShare = false;

    public SaveGifTaskHelper(Context context, CommonRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public SaveGifTaskHelper(Context context, boolean isShare, CommonRequestListener listener) {
        this.context = context;
        this.isShare = isShare;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... params) {
        // With no URL the result is null, which onPostExecute reports to the listener as an empty
        // string.
        if (params == null || params.length <= 0)
            return null;

        String imageUrl = params[0];
        String[] urlParts = imageUrl.split("\\.");
        if (urlParts.length > 0) {
            suff = "." + urlParts[urlParts.length - 1];
        }
        // get blocks until the download finishes, which is allowed here because doInBackground
        // runs off the main thread; any failure is swallowed and turned into null.
        try {
            // 以原始尺寸下载图片文件
            return Glide.with(context)
                    .load(imageUrl)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(File imageFile) {
        if (imageFile == null) {
            if (listener != null) {
                listener.getResult("");
            }
            return;
        }
        String imagePath = imageFile.getAbsolutePath();
        String targetImageFileDesPath = SDCardUtils.IMAGE_CACHE_IN_FOLDER + imageFile.getName();
        // The suffix is added only when the downloaded path lacks it; the copy is always made.
        if (!imagePath.contains(suff)) {
            targetImageFileDesPath += suff;
        }
        FileUtils.copyFile(imagePath, targetImageFileDesPath);
        //发送广播通知系统图库有新图片啦
        if (!isShare) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetImageFileDesPath)));
        }
        Logger.e("SaveGifTask onPostExecute targetPath is " + targetImageFileDesPath);
        if (listener != null) {
            listener.getResult(targetImageFileDesPath);
        }
    }
}
