/*
 * Binds each background choice to a row image and forwards row taps to one optional listener. For
 * each item, convert uses either a file path or a bundled resource id as the image source, and the
 * click callback captures that row's position and item at bind time.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.BgWelcome;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.io.File;
import java.util.List;

public class BgSettingAdapter extends SuperBaseAdapter<BgWelcome> {

    private OnItemClickListener onItemClickListener;

    public BgSettingAdapter(Context context, List<BgWelcome> data) {
        super(context, data);
    }

    @Override
    protected int getItemViewLayoutId(int position, BgWelcome item) {
        return R.layout.item_bg_setting_list;
    }

    @Override
    protected void convert(BaseViewHolder holder, final BgWelcome item, final int position) {

        // A path that is empty or contains the marker "local_pci" falls back to the item's
        // resource id, so items with no usable stored file still show an image.
        final String localUrl = item.getLocalPictureUrl();
        if(!TextUtils.isEmpty(localUrl) && !localUrl.contains("local_pci")) {
            Logger.e("localUrl is " + localUrl);
            holder.showResource(R.id.iv_bg_welcome,new File(localUrl));
        }else{
            Logger.e("item.getResId() is " + item.getResId());
            holder.showResource(R.id.iv_bg_welcome,item.getResId());
        }
        holder.setOnClickListener(R.id.rl_item_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // taps; while none is set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position ,item);
                }
            }
        });
    }

    /////////////// click event
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BgWelcome item);
    }
}
