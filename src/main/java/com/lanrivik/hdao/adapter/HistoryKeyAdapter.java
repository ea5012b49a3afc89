/*
 * Binds each keyword string unchanged into tv_history_key of an item_history_key row, one row per
 * list entry, with the same layout at every position.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;

import com.lanrivik.hdao.R;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

/**
 * Shows the recent search keywords; a tap is reported through the item click listener.
 */
public class HistoryKeyAdapter extends SuperBaseAdapter<String> {
    public HistoryKeyAdapter(Context mContext, List<String> mData) {
        super(mContext, mData);
    }

    /**
     * One layout for all rows, whatever the position or value.
     */
    @Override
    protected int getItemViewLayoutId(int position, String obj) {
        return R.layout.item_history_key;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item, int position) {
        holder.setText(R.id.tv_history_key, item);
    }
}
