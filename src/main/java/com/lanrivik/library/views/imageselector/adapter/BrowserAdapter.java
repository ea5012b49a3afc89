/*
 * A PagerAdapter that builds each page in code as a black frame holding a Glide-loaded image of
 * the path at that position in data. Image taps and long presses go to OnPaperSelectListener. In
 * selector mode, multi-select pages add a check box that asks the listener to select or unselect,
 * while single-select turns the image tap into a select call. Selection state is the
 * selectedImages list passed in by the caller; the adapter reads it but never modifies it.
 */
package com.lanrivik.library.views.imageselector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 图片预览页的适配器：预览模式只显示图片，选择模式在多选时每页带一个勾选框
 */
public class BrowserAdapter extends PagerAdapter {

    // 与DisplayPhotoActivity中的取值一致
    private static final int BROWSER_TYPE_SELECTOR = 2;
    private static final int SELECT_MODE_MULTI = 4;

    private Context context;
    private int browserType;
    private int selectMode;
    private ArrayList<String> data = new ArrayList<>();
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * While this is null, taps, long presses and check box clicks do nothing.
     */
    private OnPaperSelectListener onPaperSelectListener;

    public BrowserAdapter(Context context, int browserType) {
        this.context = context;
        this.browserType = browserType;
    }

    public void setData(ArrayList<String> data) {
        // The list is kept by reference; null gives a count of zero.
        this.data = data;
    }

    /**
     * 选择上限由监听方在onSelected里检查，这里不重复限制
     */
    public void setMaxCount(int maxCount) {
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectedImages(ArrayList<String> selectedImages) {
        // Null becomes an empty list so the contains checks in instantiateItem always have a list
        // to search.
        this.selectedImages = selectedImages == null ? new ArrayList<String>() : selectedImages;
    }

    public void setOnselectListener(OnPaperSelectListener onPaperSelectListener) {
        this.onPaperSelectListener = onPaperSelectListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 删除图片后所有页面重建
     */
    @Override
    public int getItemPosition(Object object) {
        // Because every page counts as changed, notifyDataSetChanged rebuilds them all, which also
        // re-reads each check box state from selectedImages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // position indexes data directly, so data must not shrink without a notifyDataSetChanged
        // call.
        final String uri = data.get(position);
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(uri).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPaperSelectListener != null) {
                    onPaperSelectListener.onClicked();
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onPaperSelectListener != null) {
                    onPaperSelectListener.onLongClicked(position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Check boxes appear only in selector mode with multi-select; any other selector mode gets
        // single-tap selection.
        if (browserType == BROWSER_TYPE_SELECTOR && selectMode == SELECT_MODE_MULTI) {
            final CheckBox checkBox = new CheckBox(context);
            // The initial tick comes from list membership, not from any stored per-page state.
            checkBox.setChecked(selectedImages.contains(uri));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPaperSelectListener == null) {
                        return;
                    }
                    // Whether this click selects or unselects depends on current membership, not
                    // on the check box's own toggled state.
                    if (selectedImages.contains(uri)) {
                        onPaperSelectListener.onUnselected(uri);
                    } else {
                        onPaperSelectListener.onSelected(uri);
                    }
                    // 选满时监听方不会加入，勾选框以选中列表为准
                    checkBox.setChecked(selectedImages.contains(uri));
                }
            });
            page.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        } else if (browserType == BROWSER_TYPE_SELECTOR) {
            // 单选：点一下图片即选中
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener replaces the one set above, so in single-select a tap reports
                    // onSelected and never onClicked.
                    if (onPaperSelectListener != null) {
                        onPaperSelectListener.onSelected(uri);
                    }
                }
            });
        }
        // The same view is added and returned because isViewFromObject compares by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnPaperSelectListener {
        void onSelected(String uri);

        void onUnselected(String uri);

        void onClicked();

        void onLongClicked(int position);
    }
}
