/*
 * A vertical LinearLayoutManager whose vertical scrolling can be switched off when it is
 * constructed.
 */
package com.lanrivik.library.views.imageTextView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可关闭竖直滚动的LinearLayoutManager，用于嵌在列表项里的列表
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled;

    public CustomLinearLayoutManager(Context context, boolean isScrollEnabled) {
        super(context);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // When the flag is false, the RecyclerView never scrolls vertically; when it is true, the
        // superclass orientation check decides.
        return isScrollEnabled && super.canScrollVertically();
    }
}
