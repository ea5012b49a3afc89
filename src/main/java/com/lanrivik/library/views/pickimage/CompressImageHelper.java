/*
 * Compresses a list of images into JPEG files in SDCardUtils.IMAGE_FOLDER, producing one output
 * path per input in the same order. For each path it reads the bounds only, picks a power-of-two
 * sample size, decodes, scales the long side down to MAX_SIDE and writes at QUALITY. Any failure
 * along the way keeps the original path in the result.
 */
package com.lanrivik.library.views.pickimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrivik.library.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * jpg压缩：长边缩到MAX_SIDE以内，按QUALITY重新编码，写到上传用的临时目录（上传结束后整个目录被删除）
 */
public class CompressImageHelper {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 按顺序返回压缩后的路径；无法解码或写入失败的图片返回原路径
     */
    public static List<String> compressNative(List<String> paths) {
        List<String> result = new ArrayList<>();
        File folder = new File(SDCardUtils.IMAGE_FOLDER);
        // The mkdirs result is not checked; if the folder is missing, opening the output stream
        // throws an IOException and the original path is kept.
        folder.mkdirs();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // The index suffix keeps names distinct within one call even when the timestamp does
            // not change between iterations.
            File target = new File(folder, "compress_" + System.currentTimeMillis() + "_" + i + ".jpg");
            result.add(compress(path, target) ? target.getPath() : path);
        }
        return result;
    }

    private static boolean compress(String path, File target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // This bounds-only pass allocates no pixels; a size of zero or less means the file could
        // not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sampleSize = 1;
        // Keeps doubling while halving again would still leave the long side at 1280 or more. For
        // example, 4000 x 3000 gives sample size 2, since 2000 >= 1280 but 1000 < 1280, and
        // decodes at about 2000 x 1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            // The exact scale down to MAX_SIDE; in the example, 1280 / 2000 = 0.64 gives 1280 x
            // 960, and images already within the limit keep their size.
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the same instance, so the source is recycled only when
            // a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // A false result from compress also makes the caller keep the original path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Frees the pixel memory whether or not the write succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
