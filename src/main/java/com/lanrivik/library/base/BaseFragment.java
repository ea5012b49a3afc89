/*
 * Base for fragments that share a loading dialog, a DayNightHelper field and a load-state layout
 * that shows loading, success, empty or error views. Lifecycle and visibility calls are forwarded
 * to a FragmentUserVisibleController, which reports visibility changes back through
 * onVisibleToUserChanged. Subclasses must call setAppLoadLayout before the state methods do
 * anything; until then every layout-related call does nothing or returns null. The loading dialog
 * is created in onCreate and dismissed in onDestroy.
 */
package com.lanrivik.library.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivik.library.R;
import com.lanrivik.library.helper.DayNightHelper;
import com.lanrivik.library.views.CustomDialog;
import com.lanrivik.library.views.FragmentUserVisibleController;
import com.lanrivik.library.views.loadingview.AppLoadLayout;
import com.lanrivik.library.views.loadingview.AppLoadStatus;

public abstract class BaseFragment extends Fragment implements FragmentUserVisibleController.UserVisibleCallback {

    /**
     * Set in onCreate from getActivity, so it is null before that callback.
     */
    protected Activity activity;
    /**
     * Built in onCreate, then dismissed and nulled in onDestroy, so code running after destroy
     * must check for null.
     */
    protected CustomDialog customDialog;
    /**
     * Stays null until setAppLoadLayout is called.
     */
    protected AppLoadLayout appLoadLayout;


    protected View mMainView;
    protected DayNightHelper mDayNightHelper;

    /**
     * Created at construction with this fragment as both arguments, so it can call the callback
     * methods below.
     */
    protected FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        customDialog = CustomDialog.newLoadingInstance(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs only once the view exists, so subclasses may look up child views there.
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userVisibleController.activityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        userVisibleController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisibleController.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    protected abstract void initViews();

    /**
     * Empty by default; subclasses override it to react when the controller reports the fragment
     * shown or hidden.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The superclass hint is set first, then the controller is told of the change.
        userVisibleController.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    @Override
    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    /**
     * Goes straight to Fragment's own setUserVisibleHint, skipping this class's override, so the
     * controller is not notified again.
     */
    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Routes retry button clicks to onNoDataBtnClick; it does nothing if appLoadLayout is not set
     * when it runs.
     */
    private void initNoData() {
        //重试事件
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoDataBtnClick(v);
            }
        });

    }

    protected void onNoDataBtnClick(View v) {

    }

    /**
     * Shows the loading state only when isFirst is true; the other two flags are not read here and
     * are left to subclasses.
     */
    public void refreshData(boolean isFirst, boolean isBackRefresh, boolean isClearData) {
        //首先就是显示loading状态,来自之类自行的实现吧
        if (isFirst) {
            handleWihtStatus(AppLoadStatus.LOADING);
        }

    }

    protected String getNoDataTipString() {
        return getString(R.string.empty_no_data);
    }

    protected int getNoDataTipImgId() {
        return R.mipmap.bg_empty_no_order;
    }

    protected void bindDataView(View view) {
        if (appLoadLayout != null) {
            appLoadLayout.bindDataView(view);
        }
    }

    protected TextView getNoDataTipView() {
        if (appLoadLayout != null) {
            return appLoadLayout.getTipView();
        }

        return null;
    }

    protected ImageView getNoDataImageView() {
        if (appLoadLayout != null) {
            return appLoadLayout.getTipImageView();
        }
        return null;
    }

    protected Button getNoDataRetryBtn() {
        if (appLoadLayout != null) {
            return appLoadLayout.getRetryBtn();
        }
        return null;
    }

    protected void setRetryListener(View.OnClickListener listener) {
        if (appLoadLayout != null) {
            appLoadLayout.setRetryListener(listener);
        }
    }

    /**
     * 处理状态
     *
     * @param appLoadStatus
     */
    public void handleWihtStatus(AppLoadStatus appLoadStatus) {
        // Passes an empty tip, a zero image id and empty button text, which the full overload
        // treats as a request for the defaults.
        handleWihtStatus(appLoadStatus, "", 0, "");
    }

    /**
     * 根据状态更改UI
     *
     * @param appLoadStatus
     * @param tipStr
     * @param resId
     */
    public void handleWihtStatus(AppLoadStatus appLoadStatus, String tipStr, int resId) {
        handleWihtStatus(appLoadStatus, tipStr, resId, "");
    }

    /**
     * 根据状态更改UI
     *
     * @param appLoadStatus
     * @param tipStr
     * @param resId
     * @param btnTip
     */
    public void handleWihtStatus(AppLoadStatus appLoadStatus, String tipStr, int resId, String btnTip) {
        // A null status changes nothing.
        if (appLoadStatus == null) {
            return;
        }
        switch (appLoadStatus) {
            case EMPTY:
                if (appLoadLayout != null) {
                    // Defaults apply only when tip, button text and image id are all unset.
                    // Setting any one of them makes all three caller values be used as given: a
                    // tip with resId 0 shows that tip with image 0 and the given button text.
                    if (TextUtils.isEmpty(tipStr) && TextUtils.isEmpty(btnTip) && resId == 0) {
                        // An override of getNoDataTipString that returns empty falls back to the
                        // built-in empty text and image, though the button text still comes from
                        // getNoDataBtnString.
                        if (TextUtils.isEmpty(getNoDataTipString())) {
                            this.appLoadLayout.showEmptyOrError(getString(R.string.empty_no_data), R.mipmap.bg_empty_no_order, getNoDataBtnString());
                        } else {
                            this.appLoadLayout.showEmptyOrError(getNoDataTipString(), getNoDataTipImgId(), getNoDataBtnString());
                        }
                    } else {
                        this.appLoadLayout.showEmptyOrError(tipStr, resId, btnTip);
                    }
                }
                break;

            case LOADING:
                if (appLoadLayout != null) {
                    this.appLoadLayout.showLoading();
                }
                break;

            case SUCCESS:
                if (appLoadLayout != null) {
                    this.appLoadLayout.showSuccess();
                }
                break;

            case ERROR:
                if (appLoadLayout != null) {
                    // With no caller values the error view shows the no-network text, the offline
                    // image and the refresh-now button text.
                    if (TextUtils.isEmpty(tipStr) && TextUtils.isEmpty(btnTip) && resId == 0) {
                        this.appLoadLayout.showEmptyOrError(getString(R.string.empty_no_network), R.mipmap.bg_empty_offline, getString(R.string.action_refresh_now));
                    } else {
                        this.appLoadLayout.showEmptyOrError(tipStr, resId, btnTip);
                    }
                }
                break;
        }
    }

    public void setAppLoadLayout(AppLoadLayout appLoadLayout) {
        this.appLoadLayout = appLoadLayout;
    }

    /**
     * Empty by default; subclasses override it to give the empty view a button label.
     */
    protected String getNoDataBtnString() {
        return "";
    }
}
