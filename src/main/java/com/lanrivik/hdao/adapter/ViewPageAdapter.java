/*
 * Supplies a ViewPager with one full-size ImageView per PostImageModel, created in instantiateItem
 * and removed in destroyItem. The view itself is returned as the page key, and isViewFromObject
 * compares by identity to match it.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.PostImageModel;

import java.util.List;

/**
 * One page per post image, each loaded from its URL and fitted to the screen.
 */
public class ViewPageAdapter extends PagerAdapter {
    private Context context;
    private List<PostImageModel> images;

    public ViewPageAdapter(Context context, List<PostImageModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Images are cached on disk in their source form, and the default image is shown both
        // while loading and on error.
        Glide.with(context).load(images.get(position).getImgUrl())
                .placeholder(R.drawable.image_selector_default_img)
                .error(R.drawable.image_selector_default_img)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
