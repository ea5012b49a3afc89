/*
 * Feeds a grid of picked image paths followed by one trailing "+" cell for adding more, and drops
 * that cell once the list holds exactly maxImageSize paths. getCount and isShowAddItem use the
 * same layout: images fill positions 0 to size-1 and the "+" sits at position size. getView
 * inflates a fresh cell on each call and loads each path through GlideUtils. It also applies the
 * optional cover badge and square item size set earlier through the setters.
 */
package com.lanrivik.library.views.pickimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivik.library.R;
import com.lanrivik.library.utils.glide.GlideUtils;

import java.util.ArrayList;

/**
 * 带“+”按钮的图片适配器
 */
public class ImagePublishAdapter extends BaseAdapter {

    private ArrayList<String> mDataList = new ArrayList<String>();
    private Context mContext;
    private int defaultImageResourceId;
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Zero means no cover badge: while this stays 0, getView hides the badge view on image cells.
     */
    private int defaultCoverResourceId = 0;
    private int maxImageSize = 9;

    public ImagePublishAdapter(Context mContext, ArrayList<String> mDataList, int maxImageSize) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.maxImageSize = maxImageSize;
        defaultImageResourceId = R.drawable.selector_publish_gridview;
    }

    /**
     * 设置“+”按钮图片ID
     *
     * @param defaultImageResourceId
     */
    public void setDefaultImageResourceId(int defaultImageResourceId) {
        this.defaultImageResourceId = defaultImageResourceId;
    }

    /**
     * 设置视频标示资源id
     *
     * @param videoTagResourceId
     */
    public void setDefaultCoverResourceId(int videoTagResourceId) {
        this.defaultCoverResourceId = videoTagResourceId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which leaves only the "+" cell.
        if (mDataList == null) {
            return 1;
        } else if (mDataList.size() == maxImageSize) {
            // At the cap the "+" cell is dropped; e.g. with maxImageSize 9, nine paths give 9
            // cells and eight paths give 8 + 1 = 9.
            return maxImageSize;
        } else {
            return (mDataList.size() + 1);
        }
    }

    @Override
    public Object getItem(int position) {
        if (mDataList == null) {
            return null;
        } else if (mDataList.size() == maxImageSize) {
            return mDataList.get(position);
        } else if (mDataList.size() >= 0
                && position >= 0) {
            // Images come first and the "+" cell last, as getView draws them, so "+" gives null.
            return position >= mDataList.size() ? null : mDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.item_image_grid, null);
        ImageView imageView = view.findViewById(R.id.iv_image_grid);
        ImageView flagView = view.findViewById(R.id.image_cover);
        if (itemLayoutParams != null) imageView.setLayoutParams(itemLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isShowAddItem(position)) {// 最后一项为“+”按钮
            try {
                imageView.setImageResource(defaultImageResourceId);
            } catch (OutOfMemoryError e) {

                // If decoding the "+" drawable directly runs out of memory, the same resource is
                // handed to GlideUtils instead of failing the cell.
                GlideUtils.show(mContext, imageView,
                        Integer.valueOf(defaultImageResourceId));
            }

        } else {
            GlideUtils.show(mContext, imageView,
                    mDataList.get(position));

            // Only image cells touch the badge: 0 hides it, and any other id shows that drawable
            // over every image.
            if (defaultCoverResourceId == 0) {
                flagView.setVisibility(View.INVISIBLE);
            } else {
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(defaultCoverResourceId);
            }

        }
        return view;
    }

    private boolean isShowAddItem(int position) {
        int size = mDataList == null ? 0 : mDataList.size();
        // With a full list, positions run only from 0 to size-1, so this never matches and no "+"
        // is drawn.
        return position == size;
    }

    @SuppressWarnings("deprecation")
    public void setItemSize(int itemWidth) {
        // getView reads these params for each new cell, so the square size applies to cells built
        // after this call.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    }

}
