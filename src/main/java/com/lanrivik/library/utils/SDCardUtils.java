/*
 * Defines folder paths under a fixed root on external storage and checks whether that storage is
 * mounted; the paths are computed once at class load.
 */
package com.lanrivik.library.utils;

import android.os.Environment;

/**
 * 类描述：sd卡及应用在sd卡上的目录
 */
public class SDCardUtils {

    private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hdao/";

    /**
     * 待上传图片的临时目录，每轮上传结束后删除
     */
    public static final String IMAGE_FOLDER = ROOT_FOLDER + "image/";
    /**
     * 拍照和保存的图片目录
     */
    public static final String IMAGE_CACHE_FOLDER = ROOT_FOLDER + "imageCache";
    /**
     * Same folder as IMAGE_CACHE_FOLDER with a trailing slash, for appending file names.
     */
    public static final String IMAGE_CACHE_IN_FOLDER = IMAGE_CACHE_FOLDER + "/";
    /**
     * 导出的收藏、历史记录和过滤关键字
     */
    public static final String SQL_LITE_CACHE_IN_FOLDER = ROOT_FOLDER + "backup/";

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
