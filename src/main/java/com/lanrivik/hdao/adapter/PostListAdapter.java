/*
 * Binds Subject.DataEntity rows into item_post_list views, choosing day or night colours from
 * isNight on each bind. Clicks and long clicks on the row root go to the
 * PostListAdapterClickListener when one is set, and otherwise to the base adapter's item
 * listeners; the two never both fire for one tap. isShowExit, fixed at construction, decides
 * whether an entry's isExit flag greys its title.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.Subject;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

/**
 * Shows thread rows (title, author, time, reply count) in day or night colours; in a board's list
 * the threads already opened are shown in the lighter colour.
 */
public class PostListAdapter extends SuperBaseAdapter<Subject.DataEntity> {
    /**
     * When set, it takes precedence over the base class listeners for both click and long click.
     */
    private PostListAdapterClickListener postListAdapterClickListener;
    /**
     * False when the three-argument constructor is used, so those lists never dim titles.
     */
    private boolean isShowExit;
    private boolean isNight;
    private Context context;

    public PostListAdapter(Context mContext, List<Subject.DataEntity> mData, boolean isNight) {
        this(mContext, mData, false, isNight);
    }

    public PostListAdapter(Context mContext, List<Subject.DataEntity> mData, boolean isShowExit, boolean isNight) {
        super(mContext, mData);
        context = mContext;
        this.isShowExit = isShowExit;
        this.isNight = isNight;
    }

    @Override
    protected int getItemViewLayoutId(int position, Subject.DataEntity obj) {
        return R.layout.item_post_list;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Subject.DataEntity item, final int position) {
        // A null entry is not bound, so its view keeps whatever the recycled holder last showed.
        if (item != null) {
            holder.setText(R.id.tv_replies, "" + item.getReplies());
            holder.setText(R.id.tv_time, item.getCreated_at());
            holder.setText(R.id.tv_type, item.getUsername());
            holder.setText(R.id.tv_subject, item.getTitle());

            // Colours are looked up on each bind, which is why setNight affects only rows bound
            // afterwards.
            int auxColor = context.getResources().getColor(isNight ? R.color.global_aux_black_night : R.color.global_aux_black_day);
            int mainColor = context.getResources().getColor(isNight ? R.color.global_main_black_night : R.color.global_main_black_day);
            ((TextView) holder.itemView.findViewById(R.id.tv_replies)).setTextColor(auxColor);
            ((TextView) holder.itemView.findViewById(R.id.tv_time)).setTextColor(auxColor);
            ((TextView) holder.itemView.findViewById(R.id.tv_type)).setTextColor(auxColor);
            // 看过的帖子标题用浅色
            ((TextView) holder.itemView.findViewById(R.id.tv_subject)).setTextColor(isShowExit && item.isExit() ? auxColor : mainColor);

            holder.setOnClickListener(R.id.rl_item_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click goes to exactly one receiver: the custom listener if set, else the
                    // base item listener, else nowhere.
                    if (postListAdapterClickListener != null) {
                        postListAdapterClickListener.onClickEvent(item, position);
                    } else if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, item, position);
                    }
                }
            });

            holder.setOnLongClickListener(R.id.rl_item_root, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (postListAdapterClickListener != null) {
                        postListAdapterClickListener.onLongClickEvent(item, position);
                        return true;
                    }
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, item, position);
                    }
                    // Returns true even when no listener is set, so the long press is always
                    // consumed.
                    return true;
                }
            });
        }
    }

    public void setPostListAdapterClickListener(PostListAdapterClickListener postListAdapterClickListener) {
        this.postListAdapterClickListener = postListAdapterClickListener;
    }

    /**
     * Rows bound after this call use the new colours; rows on screen are recoloured by their page.
     */
    public void setNight(boolean night) {
        isNight = night;
    }

    public interface PostListAdapterClickListener {
        void onClickEvent(Subject.DataEntity item, int position);

        void onLongClickEvent(Subject.DataEntity item, int position);
    }
}
