package com.lanrivik.library.views.pickimage;

import java.util.ArrayList;

/**
 * 压缩图片监听
 */
public interface OnCompressListener {

    /**
     * 完成压缩
     * @param imgList
     */
    void onCompress(ArrayList<String> imgList);
}
