/*
 * Enumerates the four load states handled by AppLoadLayout, each carrying a name string and a
 * short display hint.
 */
package com.lanrivik.library.views.loadingview;

public enum AppLoadStatus {
    EMPTY("EMPTY", "无数据"),
    LOADING("LOADING", "加载中"),
    ERROR("ERROR", "加载失败"),
    SUCCESS("SUCCESS", "加载成功");

    String name;
    String hint;

    AppLoadStatus(String name, String hint) {
        this.name = name;
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public String getName() {
        return name;
    }
}
