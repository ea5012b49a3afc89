/*
 * RecyclerView that wraps any adapter to add a pull-down refresh header at position 0 and, when
 * load-more is on, a loading footer at the last position. The header is a single view whose height
 * follows the finger in onTouchEvent; releasing past refreshHeight starts a refresh and calls the
 * listener. onScrollStateChanged starts load-more when scrolling stops with the last data item
 * visible. dataObserver relays inner adapter notifications shifted by one for the header, and a
 * GridLayoutManager gets a span lookup that makes the header and footer fill a whole row.
 */
package com.lanrivik.library.views.superrecycleview.recycleview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 支持下拉刷新和上拉加载更多的RecyclerView。
 * 位置0是刷新头，数据从位置1开始，开启加载更多时最后一项是加载更多的尾部。
 * 刷新或加载完成后由使用者调用completeRefresh/completeLoadMore收起。
 */
public class SuperRecyclerView extends RecyclerView {

    /**
     * View types for the header and footer; inner adapters must use other values, because
     * onCreateViewHolder decides by view type alone.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_LOAD_MORE_FOOTER = 10001;
    /**
     * Finger travel is halved, so a 100px drag grows the header by 50px.
     */
    private static final float DRAG_RATE = 2f;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * -1 means no gesture in progress; onTouchEvent then takes the current event's Y as the start.
     */
    private float lastY = -1;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;

    private LinearLayout refreshHeader;
    private ProgressBar refreshProgress;
    private TextView refreshText;
    /**
     * Pull height that triggers a refresh on release, and also the height the header is held at
     * while refreshing.
     */
    private int refreshHeight;

    private LinearLayout loadMoreFooter;

    /**
     * Relays inner adapter changes to the wrapper, adding 1 for the header: a change to inner item
     * 0 becomes wrapper position 1.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Depends on density, so 56dp becomes 112px at density 2.0.
        refreshHeight = dp(56);

        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it holds position 0 but shows nothing.
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshProgress = new ProgressBar(context);
        refreshProgress.setVisibility(View.GONE);
        refreshHeader.addView(refreshProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        refreshText = buildTipText(context);
        refreshHeader.addView(refreshText);

        loadMoreFooter = new LinearLayout(context);
        loadMoreFooter.setGravity(Gravity.CENTER);
        loadMoreFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooter.setPadding(0, dp(12), 0, dp(12));
        loadMoreFooter.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView loadMoreText = buildTipText(context);
        loadMoreText.setText("正在加载...");
        loadMoreFooter.addView(loadMoreText);
        // The footer also starts collapsed and is laid out at height 0 until loading starts.
        setFooterShown(false);
    }

    private TextView buildTipText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(13);
        textView.setPadding(dp(8), 0, 0, 0);
        return textView;
    }

    private int dp(float value) {
        // Adds 0.5 to round to the nearest pixel: 5dp at density 1.5 is 7.5, which gives 8 rather
        // than 7.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        // Disabling also collapses a header that is open or refreshing.
        if (!enabled) {
            completeRefresh();
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            completeLoadMore();
        }
        // Turning load-more on or off adds or removes the footer position, so the whole list is
        // re-notified.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新动画的样式编号。本控件只有一种加载动画（系统ProgressBar），任何编号都用它显示。
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * 加载更多动画的样式编号，同setRefreshProgressStyle。
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void completeRefresh() {
        // Clearing the flag lets the next pull start a new refresh.
        isRefreshing = false;
        refreshProgress.setVisibility(View.GONE);
        refreshText.setText("");
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束，隐藏尾部
     */
    public void completeLoadMore() {
        isLoadingMore = false;
        setFooterShown(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous inner adapter so it stops driving the old
        // wrapper.
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(wrapAdapter);
        // Also applied here because the layout manager may have been set before the adapter.
        applyFullSpan(getLayoutManager());
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applyFullSpan(layout);
    }

    /**
     * 网格布局时头尾占满一行
     */
    private void applyFullSpan(LayoutManager layout) {
        if (!(layout instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
        // Leaves an existing FullSpanLookup alone, so calls from both setters do not stack
        // wrappers.
        if (!(gridLayoutManager.getSpanSizeLookup() instanceof FullSpanLookup)) {
            gridLayoutManager.setSpanSizeLookup(new FullSpanLookup(gridLayoutManager));
        }
    }

    /**
     * Gives the header and footer the full span count and asks the original lookup about data
     * items by their inner position.
     */
    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {

        private final GridLayoutManager gridLayoutManager;
        private final GridLayoutManager.SpanSizeLookup inner;

        FullSpanLookup(GridLayoutManager gridLayoutManager) {
            this.gridLayoutManager = gridLayoutManager;
            this.inner = gridLayoutManager.getSpanSizeLookup();
        }

        @Override
        public int getSpanSize(int position) {
            if (wrapAdapter == null) {
                return inner.getSpanSize(position);
            }
            if (wrapAdapter.isHeaderOrFooter(position)) {
                return gridLayoutManager.getSpanCount();
            }
            // The inner lookup sees positions without the header: wrapper position 5 is inner
            // position 4.
            return inner.getSpanSize(position - 1);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        // Clamps at 0, so an upward drag past closed keeps the header closed.
        params.height = Math.max(0, height);
        refreshHeader.setLayoutParams(params);
    }

    /**
     * 头尾不显示时高度为0，仍占着列表的位置
     */
    private void setFooterShown(boolean shown) {
        ViewGroup.LayoutParams params = loadMoreFooter.getLayoutParams();
        params.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        loadMoreFooter.setLayoutParams(params);
    }

    private boolean isOnTop() {
        // The header has a parent only while position 0 is attached to the list, so this is true
        // when the list is scrolled to its top.
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Sets a start point when no ACTION_DOWN reached this method for the current gesture.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (refreshEnabled && !isRefreshing && isOnTop()) {
                    int height = refreshHeader.getLayoutParams().height;
                    // A pull can begin only with a downward move; once the header is open, upward
                    // moves shrink it as well.
                    if (height > 0 || deltaY > 0) {
                        setHeaderHeight(height + (int) (deltaY / DRAG_RATE));
                        // The label switches at refreshHeight: with refreshHeight 112px, a header
                        // at 113px shows the release prompt.
                        refreshText.setText(refreshHeader.getLayoutParams().height > refreshHeight ? "释放立即刷新" : "下拉刷新");
                        if (refreshHeader.getLayoutParams().height > 0) {
                            // Returning false while the header is open skips super, so the drag
                            // does not also scroll the list.
                            return false;
                        }
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and decide whether to refresh.
                lastY = -1;
                if (refreshEnabled && !isRefreshing && isOnTop()) {
                    // Released past refreshHeight: holds the header at refreshHeight, shows
                    // progress and notifies the listener; otherwise the header snaps closed.
                    if (refreshHeader.getLayoutParams().height > refreshHeight) {
                        isRefreshing = true;
                        setHeaderHeight(refreshHeight);
                        refreshProgress.setVisibility(View.VISIBLE);
                        refreshText.setText("正在刷新...");
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only when scrolling stops, and not while a load or a refresh is
        // running.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadMoreEnabled
                || isLoadingMore || isRefreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Needs findLastVisibleItemPosition, which LinearLayoutManager and its subclass
        // GridLayoutManager provide; other managers never trigger load-more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // With 20 data items the wrapper has 22 positions (header, 1 to 20, footer), so a
        // lastVisible of 20 or more passes the check below.
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // 最后一条数据（尾部之前）已显示，且内容超过一屏
        if (lastVisible >= itemCount - 2 && itemCount > layoutManager.getChildCount()) {
            // The flag is set before the callback so later idle events do not start a second load.
            isLoadingMore = true;
            setFooterShown(true);
            loadingListener.onLoadMore();
        }
    }

    /**
     * Places the header at 0 and, when loadMoreEnabled, the footer at the end, around the inner
     * adapter's items.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        boolean isHeaderOrFooter(int position) {
            return position == 0 || (loadMoreEnabled && position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            // Inner count plus the header, plus the footer when enabled: 20 items become 22, or 21
            // without load-more.
            return inner.getItemCount() + (loadMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (loadMoreEnabled && position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER) {
                // 头尾各只有一个View，不进复用池，避免同一View被两个ViewHolder持有
                ViewHolder holder = new SimpleViewHolder(viewType == TYPE_REFRESH_HEADER ? refreshHeader : loadMoreFooter);
                holder.setIsRecyclable(false);
                return holder;
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer have nothing to bind; data positions are shifted down by one for
            // the inner adapter.
            if (!isHeaderOrFooter(position)) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isHeaderOrFooter(position)) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onRefresh follows a pull released past the threshold; onLoadMore follows scrolling stopping
     * at the end of the data.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
