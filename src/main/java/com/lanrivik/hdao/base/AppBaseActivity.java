/*
 * Base for the app's screens. onCreate applies the day or night theme and prepares shared
 * services, and subclasses then call initActivity. initActivity sets the layout, looks up the
 * optional toolbar, load layout and list by id, subscribes to RxBus when asked, and runs
 * initToolBar, initTheme and initViews in that order. Load results flow through refreshData,
 * dealDialogStatus and handleWithStatus, which switch the load layout and stop the list's refresh
 * and load-more indicators. It also adds a left-edge swipe-back gesture and a permission-help
 * dialog, and onDestroy releases the RxBus subscription and dialogs.
 */
package com.lanrivik.hdao.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.library.base.BaseActivity;
import com.lanrivik.library.helper.DayNightHelper;
import com.lanrivik.library.rxbus.ParamsBean;
import com.lanrivik.library.rxbus.RxBus;
import com.lanrivik.library.share.WxShareManager;
import com.lanrivik.library.views.CustomDialog;
import com.lanrivik.library.views.loadingview.AppLoadLayout;
import com.lanrivik.library.views.loadingview.AppLoadStatus;
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 类描述：App 的 Activity 基类。子类在 onCreate 里调用 initActivity(layout)，
 * 依次得到布局、toolbar、主题颜色，然后由 initViews 初始化自己的控件。
 */
public abstract class AppBaseActivity extends BaseActivity {

    /**
     * Both activity and mContext refer to this instance.
     */
    protected Activity activity;
    protected Context mContext;
    protected Toolbar toolbar;
    protected DayNightHelper mDayNightHelper;
    /**
     * 为 true 时在 initActivity 里订阅 RxBus，事件交给 rxBusCallResult / rxBusCallError。
     */
    protected boolean needToRxBus = false;
    /**
     * 页面的列表，加载结束时(dealDialogStatus(false) 或 handleWithStatus)收起它的刷新和加载更多；
     * 默认是布局里 id 为 recycler_view_base 的列表。
     */
    protected SuperRecyclerView recycleViewBase;
    protected WxShareManager wxShareManager;
    protected Dialog wxDialog;
    protected ClipboardManager clipboardManager;
    protected RxPermissions rxPermissions;

    /**
     * Null when the layout has no AppLoadLayout with id app_load_layout. handleWithStatus then
     * only stops the list indicators.
     */
    private AppLoadLayout appLoadLayout;
    /**
     * Created on first show and reused, and cleared in onDestroy.
     */
    private CustomDialog loadingDialog;
    private CustomDialog permissionDialog;
    private Subscription rxBusSubscription;
    /**
     * Built on the first touch while enableSlideFinish returns true.
     */
    private GestureDetector slideFinishDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        mContext = this;
        // 主题要在界面创建前设置
        mDayNightHelper = new DayNightHelper(this);
        mDayNightHelper.initTheme(R.style.AppTheme_Day, R.style.AppTheme_Night);
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        wxShareManager = WxShareManager.getInstance(getApplicationContext(), "YOUR_WECHAT_APP_ID");
    }

    /**
     * 设置布局、toolbar 和主题，再初始化控件
     *
     * @param layoutId 布局
     */
    protected void initActivity(int layoutId) {
        // Each view is looked up by a fixed id. A missing view, or one of another type, leaves its
        // field null, and the helpers below then skip it.
        setContentView(layoutId);
        View toolbarView = findViewById(R.id.toolbar);
        if (toolbarView instanceof Toolbar) {
            toolbar = (Toolbar) toolbarView;
        }
        View loadView = findViewById(R.id.app_load_layout);
        if (loadView instanceof AppLoadLayout) {
            appLoadLayout = (AppLoadLayout) loadView;
        }
        View recyclerView = findViewById(R.id.recycler_view_base);
        if (recyclerView instanceof SuperRecyclerView) {
            recycleViewBase = (SuperRecyclerView) recyclerView;
        }
        // Checked only here, so setting needToRxBus after initActivity has no effect. Events are
        // delivered on the main thread.
        if (needToRxBus) {
            rxBusSubscription = RxBus.getDefault().toObservable(ParamsBean.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ParamsBean>() {
                        @Override
                        public void call(ParamsBean paramsBean) {
                            rxBusCallResult(paramsBean);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            rxBusCallError(throwable);
                        }
                    });
        }
        // Order matters: initToolBar installs the toolbar, initTheme colours it, and then
        // subclasses build their views and may start loading.
        initToolBar();
        initTheme();
        initViews();
    }

    protected void initToolBar() {
        if (toolbar != null) {
            // 先给 toolbar 标题，子类在 initViews 里设的标题才不会被窗口标题覆盖
            toolbar.setTitle(getTitle());
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * 按当前日夜间模式设置 toolbar 和状态栏颜色
     */
    protected void initTheme() {
        boolean night = mDayNightHelper.isNight();
        changeStatusBarColor(night ? R.color.tool_bar_color_night : R.color.tool_bar_color_day);
        changeToolBarColor(night ? R.color.tool_bar_color_night : R.color.tool_bar_color_day);
    }

    protected abstract void initViews();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toolbar 的返回键
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载数据，首次加载时显示 loading 状态；数据由子类自己加载
     */
    public void refreshData(boolean isFirst, boolean isRefresh, boolean isLoadMore, boolean isCache) {
        // Only the first load shows LOADING. Subclasses call this through super before starting
        // their own request.
        if (isFirst) {
            handleWithStatus(AppLoadStatus.LOADING);
        }
    }

    /**
     * 显示或关闭 loading 对话框；关闭时也收起列表的刷新和加载更多
     */
    public void dealDialogStatus(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = CustomDialog.newLoadingInstance(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Closing also stops the list indicators, so a subclass can end any load with this one
            // call.
            completeRecycleView();
        }
    }

    /**
     * 根据状态更改布局里 AppLoadLayout 的显示；布局里没有时什么都不做
     */
    public void handleWithStatus(AppLoadStatus appLoadStatus) {
        // Any status other than LOADING, null included, stops the list indicators, even when the
        // layout has no load layout.
        if (appLoadStatus != AppLoadStatus.LOADING) {
            completeRecycleView();
        }
        if (appLoadLayout == null || appLoadStatus == null) {
            return;
        }
        switch (appLoadStatus) {
            case EMPTY:
                // EMPTY shows no action text, while ERROR below also offers a refresh action
                // label.
                appLoadLayout.showEmptyOrError(getString(R.string.empty_no_data), R.mipmap.bg_empty_no_order, "");
                break;
            case LOADING:
                appLoadLayout.showLoading();
                break;
            case SUCCESS:
                appLoadLayout.showSuccess();
                break;
            case ERROR:
                appLoadLayout.showEmptyOrError(getString(R.string.empty_no_network), R.mipmap.bg_empty_offline, getString(R.string.action_refresh_now));
                break;
        }
    }

    private void completeRecycleView() {
        if (recycleViewBase != null) {
            recycleViewBase.completeRefresh();
            recycleViewBase.completeLoadMore();
        }
    }

    public void rxBusCallResult(ParamsBean paramsBean) {

    }

    public void rxBusCallError(Throwable e) {

    }

    /**
     * 更改状态栏颜色
     *
     * @param colorResId 颜色资源
     */
    public void changeStatusBarColor(int colorResId) {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorResId));
        }
    }

    /**
     * 更改 toolbar 颜色
     *
     * @param colorResId 颜色资源
     */
    public void changeToolBarColor(int colorResId) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(colorResId));
        }
    }

    /**
     * 权限被拒绝时的提示框，确定后打开本应用的系统设置页去授权
     */
    protected void showPermissionDialog() {
        // Built once and reused on later denials.
        if (permissionDialog == null) {
            permissionDialog = CustomDialog.newConfirmInstance(activity);
            permissionDialog.setTitle(R.string.help);
            permissionDialog.setContent(getString(R.string.string_help_text));
            permissionDialog.setConfirmBtnText(getString(R.string.settings));
            permissionDialog.setCancelBtnText(getString(R.string.quit));
            permissionDialog.setBtnCallback(new CustomDialog.ButtonCallback() {
                @Override
                public void onPositive(CustomDialog dialog) {
                    super.onPositive(dialog);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI opens this app's own details page in system settings.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * 是否可以从屏幕左边缘向右滑动关闭页面
     */
    public boolean enableSlideFinish() {
        // Subclasses can return false to turn the edge-swipe gesture off.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableSlideFinish()) {
            if (slideFinishDetector == null) {
                slideFinishDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // 从左边缘开始、横向滑过四分之一屏宽的快速右滑
                        int width = getResources().getDisplayMetrics().widthPixels;
                        // Example on a 1080-pixel-wide screen: the fling must start left of 135
                        // px, travel more than 270 px to the right, and be faster horizontally
                        // than vertically.
                        if (e1 != null && e2 != null && e1.getX() < width / 8f
                                && e2.getX() - e1.getX() > width / 4f && Math.abs(velocityX) > Math.abs(velocityY)) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The detector only watches, so the event is still dispatched normally and children
            // receive every touch.
            slideFinishDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops RxBus from delivering events to the destroyed screen.
        if (rxBusSubscription != null && !rxBusSubscription.isUnsubscribed()) {
            rxBusSubscription.unsubscribe();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (wxDialog != null && wxDialog.isShowing()) {
            wxDialog.dismiss();
        }
    }
}
