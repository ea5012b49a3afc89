/*
 * Prepares bitmaps for WeChat sharing: PNG encoding, JPEG shrinking under the thumbnail size cap,
 * and loading a downsampled file as a thumbnail. getImageThumbnail decodes in two passes, first
 * reading only the bounds to pick a power-of-two sample size, then scaling the decoded result down
 * exactly.
 */
package com.lanrivik.library.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 类描述：微信分享的图片处理
 */
public class WxShareUtil {

    /**
     * WeChat refuses thumbnails larger than 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 图片转为PNG字节数组
     *
     * @param needRecycle 转换后是否回收bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 图片压缩为不超过32K的JPEG字节数组，用作缩略图
     *
     * @param needRecycle 转换后是否回收bmp
     */
    public static byte[] compressImage2ByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality falls by 10 from 100 down to 10; the last attempt is returned even if it is
        // still over the cap.
        while (output.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 读取本地图片的缩略图，宽高都不超过maxSize
     */
    public static Bitmap getImageThumbnail(String imagePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves a side of at least maxSize.
        // Example: 4000x3000 with maxSize 150 stops at 16, since 4000/32=125 and 3000/32=93,
        // decoding about 250x187.
        while (options.outWidth / (sampleSize * 2) >= maxSize || options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null || (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize)) {
            return bitmap;
        }
        // Takes the smaller ratio so both sides fit; continuing the example, 0.6 turns 250x187
        // into 150x112, and Math.max keeps each side at least 1 pixel.
        float scale = Math.min((float) maxSize / bitmap.getWidth(), (float) maxSize / bitmap.getHeight());
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return its source unchanged, so the source is recycled only when
        // a new bitmap was made.
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }
}
