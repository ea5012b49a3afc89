/*
 * Lists forum entries as rows showing number, name and a heart icon for favourite state, and
 * routes three kinds of gesture to three separate optional listeners. A tap or long press on the
 * detail area and a tap on the heart area each call their own listener with the bound item.
 * Listeners are read when the gesture happens, so they can be set before or after the list is
 * shown.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

public class PartitionAdapter extends SuperBaseAdapter<Island.ForumsEntity> {
    private OnPartitionClickListener onPartitionClickListener;
    private OnPartitionLongClickListener onPartitionLongClickListener;
    private OnPartitionFavouriteClickListener onPartitionFavouriteClickListener;

    public PartitionAdapter(Context mContext, List<Island.ForumsEntity> mData) {
        super(mContext, mData);
    }

    @Override
    protected int getItemViewLayoutId(int position, Island.ForumsEntity obj) {
        return R.layout.item_partition;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Island.ForumsEntity item, final int position) {
        // A null entry skips all binding, including the listeners.
        if (item != null) {
            holder.setText(R.id.tv_partition_number, "#" + item.getId());
            holder.setText(R.id.tv_partition_title, item.getName());
            // The icon is chosen from the favourite flag at bind time, so after the flag changes
            // the row shows the new icon only once it is bound again.
            if (item.isFavourite()) {
                holder.setImageRes(R.id.iv_partition, R.mipmap.icon_heart_red);
            } else {
                holder.setImageRes(R.id.iv_partition, R.mipmap.icon_heart_black);
            }
            holder.setOnClickListener(R.id.rl_partition_detail, position, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPartitionClickListener != null) {
                        onPartitionClickListener.onItemClick(v, item);
                    }
                }
            });
            holder.setOnLongClickListener(R.id.rl_partition_detail, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onPartitionLongClickListener != null) {
                        onPartitionLongClickListener.onItemLongClick(v, item);
                    }
                    // Returning true consumes the long press even when no listener is set, so the
                    // platform does not also fire the short click on the same view.
                    return true;
                }
            });
            holder.setOnClickListener(R.id.rl_partition_heart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The heart area is its own click target, so taps on it are reported
                    // separately from taps on the detail area.
                    if (onPartitionFavouriteClickListener != null) {
                        onPartitionFavouriteClickListener.onItemFavouriteClick(v, item);
                    }
                }
            });
        }
    }
    /////////////// 长按事件
    public void setOnPartitionLongClickListener(OnPartitionLongClickListener onPartitionLongClickListener) {
        // Each setter replaces the one listener of its kind.
        this.onPartitionLongClickListener = onPartitionLongClickListener;
    }

    public interface OnPartitionLongClickListener {
        void onItemLongClick(View view, Island.ForumsEntity item);
    }

    //////// 短按事件
    public void setOnPartitionClickListener(OnPartitionClickListener onPartitionClickListener) {
        this.onPartitionClickListener = onPartitionClickListener;
    }

    public interface OnPartitionClickListener {
        void onItemClick(View view, Island.ForumsEntity item);
    }

    //////// 收藏点击事件
    public void setOnPartitionFavouriteClickListener(OnPartitionFavouriteClickListener onPartitionFavouriteClickListener) {
        this.onPartitionFavouriteClickListener = onPartitionFavouriteClickListener;
    }

    public interface OnPartitionFavouriteClickListener {
        void onItemFavouriteClick(View view, Island.ForumsEntity item);
    }

}
