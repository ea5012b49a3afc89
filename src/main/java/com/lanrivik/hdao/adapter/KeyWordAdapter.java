/*
 * Shows each filter keyword, with a label giving how many items it has filtered.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.KeyWordModel;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

public class KeyWordAdapter extends SuperBaseAdapter<KeyWordModel>{
    public KeyWordAdapter(Context mContext, List<KeyWordModel> mData) {
        super(mContext, mData);
    }

    @Override
    protected int getItemViewLayoutId(int position, KeyWordModel obj) {
        return R.layout.item_keyword;
    }

    @Override
    protected void convert(BaseViewHolder holder,final KeyWordModel item, int position) {
        holder.setText(R.id.tv_keyword, item.getKeyword());
        // The label is built before the check, so any count whose text contains "-1", such as -1
        // itself, hides the tips view; a count of 5 shows the label ending in 5.
        String countLabel = "已过滤数："+item.getCount();
        if(countLabel.contains("-1")) {
            holder.setVisible(R.id.tv_keyword_tips,false);
        }else {
            holder.setVisible(R.id.tv_keyword_tips,true);
            holder.setText(R.id.tv_keyword_tips, countLabel);
        }
    }


}
