/*
 * A ViewPagerFixed subclass that adds only its two constructors, so it shares that class's touch
 * exception handling.
 */
package com.lanrivik.library.views.imageselector.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrivik.library.views.ViewPagerFixed;

/**
 * 图片预览用的ViewPager，同ViewPagerFixed
 */
public class HackyViewPager extends ViewPagerFixed {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
