package com.lanrivik.library.views.imageTextView;

import java.io.Serializable;

/**
 * Pairs the text shown with the target URL. The text is also the key used to search for it in the
 * content.
 */
public class ImageTextViewLink implements Serializable{

    private String text;
    private String url;
    /**
     * True for URLs found in plain text, whose text and URL are the same. The link span then binds
     * to the first occurrence without a span instead of searching on from the previous match.
     */
    private boolean isHttpStr; //普通字符串为http连接，直接添加后为false，为了区别http.indexOf，调用次方法时为true


    public ImageTextViewLink(String text, String url) {
        this.text = text;
        this.url = url;
        this.isHttpStr = false;
    }

    public ImageTextViewLink(String text, String url, boolean isHttpStr) {
        this.text = text;
        this.url = url;
        this.isHttpStr = isHttpStr;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHttpStr() {
        return isHttpStr;
    }
}
