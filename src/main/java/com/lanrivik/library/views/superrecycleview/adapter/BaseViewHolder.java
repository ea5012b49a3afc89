/*
 * Wraps a list item view with setters keyed by child view id, so adapters fill items without
 * keeping their own view fields. Each setter goes through getView, which looks a child up once
 * with findViewById and caches it in views for later binds of the same holder.
 */
package com.lanrivik.library.views.superrecycleview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrivik.library.views.imageTextView.HtmlDataModel;
import com.lanrivik.library.views.imageTextView.ImageTextViewExtend;

import java.io.File;

/**
 * 通过控件id设置内容和事件的ViewHolder，找到的控件会缓存下来
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view id to child view; a lookup that found nothing caches null, so findViewById runs
     * again on the next request.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take up no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageRes(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }

    public void setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    /**
     * 显示本地图片文件
     */
    public void showResource(int viewId, File file) {
        ImageView imageView = getView(viewId);
        // Glide loads and decodes asynchronously; the ImageView is filled once the file is
        // decoded.
        Glide.with(itemView.getContext()).load(file).into(imageView);
    }

    /**
     * 显示资源图片
     */
    public void showResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        Glide.with(itemView.getContext()).load(resId).into(imageView);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /**
     * 同时把position存为控件的tag
     */
    public void setOnClickListener(int viewId, int position, View.OnClickListener listener) {
        View view = getView(viewId);
        // The tag lets one shared listener read the item position back from the clicked view with
        // getTag().
        view.setTag(position);
        view.setOnClickListener(listener);
    }

    public void setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
    }

    public void setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
    }

    /**
     * 图文混排内容
     */
    public void setImageViewExtendText(int viewId, HtmlDataModel htmlDataModel, boolean isNoPicture, boolean isGifShown,
                                       boolean isNightMode, boolean isNightTextStyle, boolean isOwner,
                                       ImageTextViewExtend.ImageTextListener imageTextListener) {
        ImageTextViewExtend view = getView(viewId);
        // The listener is attached before the content is set up by initHtmlData.
        view.setImageTextListener(imageTextListener);
        view.initHtmlData(htmlDataModel, isNoPicture, isGifShown, isNightMode, isNightTextStyle, isOwner);
    }
}
