/*
 * Fetches an image by path through Glide's disk cache on a background thread. Then, on the main
 * thread, it gives the cached file the source's extension, announces it to the media scanner
 * unless sharing, and passes its absolute path to the listener, or an empty string on failure.
 * doInBackground sets the suff field that onPostExecute later reads.
 */
package com.lanrivik.library.views.pickimage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;
import com.lanrivik.library.listener.CommonRequestListener;
import com.lanrivik.library.utils.FileUtils;

import java.io.File;

public class SaveGifTask extends AsyncTask<String,Void,File>{

    private final Context context;
    private CommonRequestListener listener;
    private String suff ="";
    private boolean isShare = false;

    public SaveGifTask(Context context, CommonRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public SaveGifTask(Context context, boolean isShare, CommonRequestListener listener) {
        this.context = context;
        this.isShare = isShare;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... params) {
        // No path yields null, which onPostExecute reports as an empty string.
        if(null == params || params.length <= 0){
            return null;
        }

        File file = null;
        String path = params[0];
        // The suffix is taken from the text after the last dot of the path's last segment, so a
        // name with no dot yields no suffix.
        String[] suffs = path.substring(path.lastIndexOf('/') + 1).split("\\.");

        if(suffs.length > 1){
            // For "img/cat.gif" the split gives ["cat", "gif"], so suff becomes ".gif"; for
            // "x.tar.gz" it becomes ".gz".
            suff = "." + suffs[suffs.length - 1];
        }

        try {
            // get() blocks until the download ends, hence the background thread; Integer.MIN_VALUE
            // requests the original size.
            file = Glide.with(context)
                    .load(path)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            // download failed, report no file
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        if(null == file) {
            if (listener != null) {
                listener.getResult("");
            }
            return;
        }
        String targetPath = file.getAbsolutePath();
        // An empty suff is contained in any path, so no copy is made; otherwise the cache file is
        // copied to the same path plus suff.
        if(!targetPath.contains(suff)){
            String newpath = targetPath + suff;
            FileUtils.copyFile(targetPath, newpath);
            targetPath = newpath;
        }

        if(!isShare) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath)));
        }

        Logger.e("SaveGifTask onPostExecute targetPath is " + targetPath);

        if (listener != null) {
            listener.getResult(targetPath);
        }
    }
}
