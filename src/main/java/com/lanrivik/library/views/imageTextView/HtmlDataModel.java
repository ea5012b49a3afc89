/*
 * Carries one parsed post for ImageTextViewExtend: the raw HTML string, the main text already
 * built for display, image URLs, links and reply entries. ImageTextViewExtend only logs htmlStr
 * and renders from the other fields, writing each reply's lastContent itself. The model and its
 * nested ReplayViewModel are Serializable, but their spannable fields are transient and come back
 * null after deserialization.
 */
package com.lanrivik.library.views.imageTextView;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.List;

public class HtmlDataModel implements Serializable{

    private String htmlStr;
    /**
     * ImageTextViewExtend calls toString on this builder when rendering, so it must be set again
     * after the model is deserialized.
     */
    private transient SpannableStringBuilder lastContentBuilder; //处理后的内容
    private List<String> images; //图片地址列表
    private List<ImageTextViewLink> links; //链接列表
    /**
     * ImageTextViewExtend turns each entry's replayContent into link spans, using the same links
     * list as the main text.
     */
    private List<ReplayViewModel> replayViewModels; //回复内容列表

    public String getHtmlStr() {
        return htmlStr;
    }

    public void setHtmlStr(String htmlStr) {
        this.htmlStr = htmlStr;
    }

    public SpannableStringBuilder getLastContentBuilder() {
        return lastContentBuilder;
    }

    public void setLastContentBuilder(SpannableStringBuilder lastContentBuilder) {
        this.lastContentBuilder = lastContentBuilder;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<ImageTextViewLink> getLinks() {
        return links;
    }

    public void setLinks(List<ImageTextViewLink> links) {
        this.links = links;
    }

    public List<ReplayViewModel> getReplayViewModels() {
        return replayViewModels;
    }

    public void setReplayViewModels(List<ReplayViewModel> replayViewModels) {
        this.replayViewModels = replayViewModels;
    }

    @Override
    public String toString() {
        return "HtmlDataModel{" +
                "htmlStr='" + htmlStr + '\'' +
                ", lastContentBuilder=" + lastContentBuilder +
                ", images=" + images +
                ", links=" + links +
                ", replayViewModels=" + replayViewModels +
                '}';
    }

    //跟帖内容格式
    public static class ReplayViewModel implements Serializable{

        public String replayTips; //跟帖人，以及时间内容显示
        public String replayContent; //跟帖内容
        /**
         * Left null by the constructor and set only when the reply is rendered, so read it after
         * rendering. Spannable builders are not serializable, so it does not survive serialization.
         */
        public transient SpannableStringBuilder lastContent; //最后展示在文本的内容

        /**
         * Leaves lastContent null and stores replayTips and replayContent as given, null included.
         */
        public ReplayViewModel(String replayTips, String replayContent) {
            this.replayTips = replayTips;
            this.replayContent = replayContent;
        }

        @Override
        public String toString() {
            return "ReplayViewModel{" +
                    "replayTips='" + replayTips + '\'' +
                    ", replayContent='" + replayContent + '\'' +
                    '}';
        }
    }
}
