/*
 * Lists thread models as rows showing reply count, creation time, author name and title, with
 * placeholder text when the reply or topic part is missing. Taps and long presses on a row go to
 * this adapter's own listener when one is set, otherwise to the item listeners inherited from the
 * base adapter.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.library.views.superrecycleview.adapter.BaseViewHolder;
import com.lanrivik.library.views.superrecycleview.adapter.SuperBaseAdapter;

import java.util.List;

public class PostExportAdapter extends SuperBaseAdapter<PostDetailModel> {
    private PostListAdapterClickListener postListAdapterClickListener;
    private boolean isNight;
    private Context context;

    public PostExportAdapter(Context mContext, List<PostDetailModel> mData, boolean isNight) {
        super(mContext, mData);
        context = mContext;
        this.isNight = isNight;
    }

    @Override
    protected int getItemViewLayoutId(int position, PostDetailModel obj) {
        return R.layout.item_post_list;
    }

    @Override
    protected void convert(BaseViewHolder holder, final PostDetailModel item, final int position) {
        if (item != null) {
            // Reply and topic are checked separately, so a thread with a topic but no reply part
            // shows its title with a reply count of 0.
            PostDetailModel.ReplyEntity replyEntity = item.getReply();
            PostDetailModel.TopicEntity topicEntity = item.getTopic();
            if (replyEntity != null) {
                // Concatenating with an empty string turns the numeric total into text for the
                // view.
                holder.setText(R.id.tv_replies, "" + replyEntity.getTotal());
            } else {
                holder.setText(R.id.tv_replies, "0");
            }

            if (topicEntity != null) {
                holder.setText(R.id.tv_time, topicEntity.getCreated_at());
                holder.setText(R.id.tv_type, topicEntity.getUsername());
                holder.setText(R.id.tv_subject, topicEntity.getTitle());
            } else {
                holder.setText(R.id.tv_time, "0");
                holder.setText(R.id.tv_type, "= =");
                holder.setText(R.id.tv_subject, "暂无");
            }

            holder.setOnClickListener(R.id.rl_item_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter's own listener takes precedence, and the inherited item listener
                    // is called only when it is null, so at most one of them fires per tap.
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
                    // The long press is consumed in every branch, even when neither listener is
                    // set, so no short click follows it.
                    if (postListAdapterClickListener != null) {
                        postListAdapterClickListener.onLongClickEvent(item, position);
                        return true;
                    }
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, item, position);
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Setting this listener diverts taps and long presses away from the inherited item listeners.
     */
    public void setPostListAdapterClickListener(PostListAdapterClickListener postListAdapterClickListener) {
        this.postListAdapterClickListener = postListAdapterClickListener;
    }

    public void setNight(boolean night) {
        isNight = night;
    }

    public interface PostListAdapterClickListener {
        void onClickEvent(PostDetailModel item, int position);

        void onLongClickEvent(PostDetailModel item, int position);
    }

}
