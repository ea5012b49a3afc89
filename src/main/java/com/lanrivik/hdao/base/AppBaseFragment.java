/*
 * Base fragment that ties together three pieces of UI state: the inherited loading dialog, one
 * pull-to-refresh list and a DayNightHelper for theme switching. onCreate must run before
 * initThemeView or refreshThemeView, because both use the helper it creates. The list given to
 * initRecycleView is kept, so hiding the dialog with dealDialogStatus(false) also ends that list's
 * refresh, and pulling the list calls refreshData.
 */
package com.lanrivik.hdao.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivik.hdao.R;
import com.lanrivik.library.base.BaseFragment;
import com.lanrivik.library.helper.DayNightHelper;
import com.lanrivik.library.listener.CommonRequestListener;
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：App 的 Fragment 基类，处理 loading 对话框、列表和日夜间主题。
 */
public abstract class AppBaseFragment extends BaseFragment {

    /**
     * Set only by initRecycleView and read only by dealDialogStatus; it is null until then, or
     * after initRecycleView is given null.
     */
    private SuperRecyclerView recycleViewBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDayNightHelper = new DayNightHelper(getActivity());
    }

    /**
     * 显示或关闭 loading 对话框；关闭时也收起列表的下拉刷新
     */
    public void dealDialogStatus(boolean isShow) {
        if (customDialog != null) {
            if (isShow) {
                // The isShowing checks make a repeated call with the same flag do nothing, so the
                // dialog is never shown or dismissed twice.
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }
            } else if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        // The refresh is completed even when there is no dialog, so any call with false stops a
        // pull refresh on the registered list.
        if (!isShow && recycleViewBase != null) {
            recycleViewBase.completeRefresh();
        }
    }

    /**
     * 列表：竖直排列，可下拉刷新(不清缓存地重新加载)，没有加载更多
     */
    protected void initRecycleView(SuperRecyclerView recyclerView) {
        recycleViewBase = recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setRefreshEnabled(true);
            recyclerView.setLoadMoreEnabled(false);
            // Only onRefresh does any work; onLoadMore stays empty because load more is switched
            // off just above.
            recyclerView.setLoadingListener(new SuperRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    refreshData(false, true, true);
                }

                @Override
                public void onLoadMore() {

                }
            });
        }
    }

    /**
     * 登记跟随日夜间切换的控件：rootView 换背景，recyclerView 的条目(根布局下 id 为 itemLayoutId 的布局)
     * 换背景并交给 refreshItemTheme
     */
    protected void initThemeView(ViewGroup rootView, RecyclerView recyclerView, int itemLayoutId) {
        List<ViewGroup> layouts = new ArrayList<>();
        // When rootView is null, an empty layout list is passed to the helper.
        if (rootView != null) {
            layouts.add(rootView);
        }
        mDayNightHelper.initThemeConfig(layouts, null, null, recyclerView, itemLayoutId);
        mDayNightHelper.setRequestListener(new CommonRequestListener() {
            @Override
            public void getResult(Object result) {
                // The helper hands each item layout back through this listener, and results that
                // are not a ViewGroup are ignored. The night flag is read from the helper at the
                // time of each callback.
                if (result instanceof ViewGroup) {
                    refreshItemTheme(mDayNightHelper.isNight(), (ViewGroup) result);
                }
            }
        });
    }

    /**
     * 日夜间模式切换后刷新登记的控件
     */
    public void refreshThemeView(boolean isNight) {
        // With no attached activity nothing changes, not even the registered views. Otherwise the
        // activity theme is switched first, and then the helper repaints the views.
        if (activity != null) {
            activity.setTheme(isNight ? R.style.AppTheme_Night : R.style.AppTheme_Day);
            mDayNightHelper.refreshThemeUI();
        }
    }

    /**
     * 刷新列表里一个条目的主题，子类改条目里的文字颜色
     */
    public void refreshItemTheme(boolean isNight, ViewGroup itemView) {

    }

    /**
     * support 28 的 Fragment 没有 requireView
     */
    public final View requireView() {
        View view = getView();
        // getView is null before onCreateView and after the view is destroyed, so this throws
        // IllegalStateException instead of returning null.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
