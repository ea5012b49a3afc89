/*
 * Shows each user image from its resource id and reports taps on a row to one optional listener,
 * using a touch listener rather than a click listener.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.UserImageModel;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

public class EditImageAdapter extends SuperBaseAdapter<UserImageModel> {
    private OnItemClickListener onItemClickListener;

    public EditImageAdapter(Context mContext, List<UserImageModel> mData) {
        super(mContext, mData);
    }

    @Override
    protected int getItemViewLayoutId(int position, UserImageModel obj) {
        return R.layout.item_image_list;
    }

    @Override
    protected void convert(BaseViewHolder holder, final UserImageModel item, final int position) {
        holder.setImageRes(R.id.item_user_image, item.getResourceId());
        // Fires once per tap, on the up event that ends it.
        holder.setOnTouchListener(R.id.rl_item_root, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Down and move events are ignored here; only the up action calls back, with the
                // position and item captured when the row was bound.
                if (onItemClickListener != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onItemClickListener.onItemClick(v, position, item);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after this callback.
                return false;
            }
        });
    }

    /////////click event
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        // Replaces any earlier listener; passing null stops callbacks.
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserImageModel item);
    }

}
