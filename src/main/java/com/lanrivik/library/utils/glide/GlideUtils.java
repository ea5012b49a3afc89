/*
 * Wraps Glide loads into an ImageView, or into a View's background through a bitmap target. Each
 * call starts with Glide.with(context), so the load follows that context's lifecycle; the
 * background variants decode to a Bitmap, attach a colour filter when one is given and set the
 * drawable when loading finishes.
 */
package com.lanrivik.library.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 类描述：Glide图片加载工具类
 */
public class GlideUtils {

    /**
     * 加载本地路径或网络地址的图片
     */
    public static void show(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * 加载资源图片
     */
    public static void show(Context context, ImageView imageView, Integer resourceId) {
        Glide.with(context).load(resourceId).into(imageView);
    }

    public static void showResource(Context context, ImageView imageView, int resourceId) {
        Glide.with(context).load(resourceId).into(imageView);
    }

    /**
     * 加载资源图片，加载中和失败时显示defaultResourceId
     */
    public static void showResource(Context context, ImageView imageView, int resourceId, int defaultResourceId) {
        Glide.with(context).load(resourceId).placeholder(defaultResourceId).error(defaultResourceId).into(imageView);
    }

    public static void showResource(Context context, ImageView imageView, File file) {
        Glide.with(context).load(file).into(imageView);
    }

    /**
     * 设置头像等图片；不做渐显动画，自绘形状的ImageView才能直接显示
     */
    public static void setBackgroundResource(Context context, ImageView imageView, int resourceId) {
        // dontAnimate skips the crossfade, so the view receives the final drawable directly.
        Glide.with(context).load(resourceId).dontAnimate().into(imageView);
    }

    /**
     * 把网络图片设置为view的背景
     */
    public static void loadUrlToViewBg(Context context, View view, String url) {
        loadUrlToViewBg(context, view, url, null);
    }

    /**
     * 把网络图片加上怀旧色调后设置为view的背景
     */
    public static void loadUrlToViewBgBySepiaFilter(Context context, View view, String url) {
        ColorMatrix sepia = new ColorMatrix();
        // Saturation 0 first turns the image grey; the scale then keeps red, cuts green to 95% and
        // blue to 82%, giving the brown tint. Example: a grey value of 200 becomes about 200, 190,
        // 164.
        sepia.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        sepia.postConcat(tint);
        loadUrlToViewBg(context, view, url, new ColorMatrixColorFilter(sepia));
    }

    private static void loadUrlToViewBg(final Context context, final View view, String url,
                                        final ColorMatrixColorFilter filter) {
        // A SimpleTarget has no view to size from, so Glide loads at the image's original size;
        // nothing is set if loading fails.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Passing the resources gives the drawable the screen density rather than the
                // default one.
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);
                if (filter != null) {
                    drawable.setColorFilter(filter);
                }
                view.setBackground(drawable);
            }
        });
    }
}
