/*
 * Base RecyclerView adapter over a List<T> that binds through BaseViewHolder. Subclasses give a
 * layout id per item, which doubles as the view type so onCreateViewHolder can inflate it
 * directly, and fill the holder in convert. onBindViewHolder first installs whole-item click and
 * long-click handlers that forward to the optional listeners, then calls convert.
 */
package com.lanrivik.library.views.superrecycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：子类给出每项的布局id并绑定数据，点击/长按整项回调对应监听
 */
public abstract class SuperBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    /**
     * Held by reference, not copied; changes to the list must be followed by a notify call.
     */
    protected List<T> mData;
    protected OnItemClickListener<? super T> mOnItemClickListener;
    protected OnItemLongClickListener<? super T> mOnItemLongClickListener;

    public SuperBaseAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    protected abstract int getItemViewLayoutId(int position, T item);

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    /**
     * 布局id即为viewType
     */
    @Override
    public int getItemViewType(int position) {
        // Must be a valid layout resource id, since onCreateViewHolder inflates the view type as
        // one; items with the same layout share view holders.
        return getItemViewLayoutId(position, mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final T item = mData.get(position);
        // 整项的点击事件，convert里对根布局设置的监听会覆盖这里
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, item, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press only when a listener is set; without one it returns
                // false and the press is left unhandled.
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, item, position);
                    return true;
                }
                return false;
            }
        });
        convert(holder, item, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener<? super T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<? super T> onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }
}
