/*
 * A FrameLayout that lays a status panel over its content and switches it between a loading
 * animation, an empty or error tip with an optional retry button, and the loaded content. The
 * constructor inflates the panel and adds it as the first child. onFinishInflate then records
 * every child by index. Each state method first calls showOrHideChilds and then sets the panel's
 * tip and loading zones. Content is either the XML children after the panel (wrap mode) or a view
 * passed to bindDataView. The scroll checks forward to whichever content is visible.
 */
package com.lanrivik.library.views.loadingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrivik.library.R;

/**
 * 自带加载状态装饰的控件
 */

public class AppLoadLayout extends FrameLayout {

    /**
     * Cleared in onFinishInflate when the panel is the only child, or by bindDataView. It decides
     * whether showOrHideChilds and the scroll checks use viewArray or dataView.
     */
    private boolean isWrap = true;                         //是否是组合视图
    /**
     * Keys are child indexes 0..n-1, so get(i) matches getChildAt(i); key 0 is the status panel,
     * which is why every loop over this array starts at 1.
     */
    private SparseArray<View> viewArray = new SparseArray<>();//添加的子视图列表
    /**
     * Only its visibility is toggled here; bindDataView does not add it to this layout.
     */
    private View dataView;                                 //需要绑定的视图,动画加载完成后显示

    private View contentView;                              //提示加载内容的视图
    private Button btnRetry;                                  //加载失败时才出现的按钮
    private ImageView ivTip;                               //提示ImageView
    private TextView tvTip;                                //提示TextView
    private RelativeLayout rlTipZone;   //提示加载内容的区域
    private RelativeLayout rlLoadingZone; //提示加载动画的区域
    private LottieAnimationView lavLoading;
    private RelativeLayout rlLoadRoot;


    public AppLoadLayout(Context context) {
        this(context, null);
    }

    public AppLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 该状态下面控件具有的触摸事件等会被拦截
     * 此widget必须有一个子view位于内部进行渲染
     */
    public AppLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //layoutParams
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppLoadLayout, 0, 0);

        //装载加载view
        int resourceId = ta.getResourceId(R.styleable.AppLoadLayout_load_layout, R.layout.view_load_content);
        contentView = View.inflate(context, resourceId, null);
        btnRetry = contentView.findViewById(R.id.btn_retry);
        ivTip = contentView.findViewById(R.id.iv_tip);
        tvTip = contentView.findViewById(R.id.tv_tip);
        rlTipZone = contentView.findViewById(R.id.rl_tip_zone);
        rlLoadingZone = contentView.findViewById(R.id.rl_loading_zone);
        lavLoading = contentView.findViewById(R.id.lav_loading);
        rlLoadRoot = contentView.findViewById(R.id.rl_load_root);

        // Returning true consumes every touch on the panel, so while it is visible taps on its
        // area never reach views underneath.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });//拦截事件


        // Added during construction, before the inflater attaches the XML children, so the panel
        // is child 0.
        addView(contentView, layoutParams);

        ta.recycle();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In wrap mode, report scrollable if any visible content child (index 1 and up) can scroll
        // that way; e.g. children [panel, list] checks only the list.
        if (isWrap) {//直接作为基类
            if (viewArray != null && viewArray.size() > 0) {
                for (int i = 1; i < viewArray.size(); i++) {
                    if (viewArray.get(i).getVisibility() == VISIBLE && viewArray.get(i).canScrollVertically(direction)) {
                        return true;
                    }
                }
            }
            return super.canScrollVertically(direction);
        }
        //如果装饰了一个合法dataView，返回dataView
        if (dataView != null && dataView.getVisibility() == VISIBLE) {
            return dataView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isWrap) {
            if (viewArray != null && viewArray.size() > 0) {
                for (int i = 1; i < viewArray.size(); i++) {
                    if (viewArray.get(i).getVisibility() == VISIBLE && viewArray.get(i).canScrollHorizontally(direction)) {
                        return true;
                    }
                }
            }
            return super.canScrollHorizontally(direction);
        }

        if (dataView != null && dataView.getVisibility() == VISIBLE) {
            return dataView.canScrollHorizontally(direction);
        }
        return super.canScrollHorizontally(direction);
    }


    /**
     * 不可手动调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so the count includes the panel plus every
        // declared child.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = getChildAt(i);
            viewArray.append(i, childAt);
        }
        //只装载了一个view，根据情况看.需要绑定
        if (childCount <= 1) {
            isWrap = false;
        }
        initLoading();
        // Every inflated instance starts in the loading state with its content hidden.
        showLoading();//显示加载动画
    }


    /**
     * 校验数据
     */
    private static boolean checkNotNull(String str) {
        // False for null, empty or whitespace-only text; e.g. "  " trims to length 0.
        return str != null && str.length() != 0 && str.trim().length() != 0;
    }


    /**
     * 初始化
     */
    private void initLoading() {
        LottieAnimationView loading = lavLoading;
    }


    /**
     * 隐藏或显示加载的处理内容
     */
    private void showOrHideChilds(boolean show) {
        // In wrap mode only the content children change; the panel itself stays visible and
        // callers toggle its zones.
        if (isWrap) {
            if (viewArray != null && viewArray.size() > 1) {
                for (int i = 1; i < viewArray.size(); i++) {
                    // When show is true the children become VISIBLE. showSuccess passes true and
                    // the other states pass false, so children show only on success.
                    viewArray.get(i).setVisibility(show ? VISIBLE : GONE);
                }
            }
        } else {
            // With no bound view nothing changes here, and the panel keeps its current visibility.
            if (dataView != null) {
                dataView.setVisibility(show ? VISIBLE : GONE);
                if (contentView != null) {
                    contentView.setVisibility(show ? GONE : VISIBLE);
                }
            }
        }
    }


    /**
     * 为组合关系的视图设置一个需要绑定的view
     */
    public void bindDataView(View dataView) {

        // Switches to bound mode even when XML children exist, so they are no longer hidden or
        // consulted for scrolling.
        this.dataView = dataView;
        isWrap = false;
    }


    public void setRetryListener(View.OnClickListener retryListener) {
        if (btnRetry != null) {
            btnRetry.setOnClickListener(retryListener);
        }
    }

    /**
     * Replaces any earlier click listener on the button; a null listener leaves a click that does
     * nothing.
     */
    public void setRetryListener(RetryListener listener) {
        if (btnRetry != null) {

            btnRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.retry();
                    }
                }
            });
        }
    }

    public TextView getTipView() {
        return tvTip;
    }

    public ImageView getTipImageView() {
        return ivTip;
    }

    public Button getRetryBtn() {
        return btnRetry;
    }


    /**
     * 显示加载完成信息
     */
    public void showEmptyOrError(String tip, int tipResId, String retryTxt) {
        // Content is hidden before the tip is filled in, so empty and error share one layout.
        showOrHideChilds(false);

        //相关tip
        if (tvTip != null && checkNotNull(tip)) {
            tvTip.setText(tip);
        }

        //tip图标
        if (ivTip != null) {
            // A resource id of 0 or less means no icon, so the image is hidden.
            if (tipResId > 0) {
                ivTip.setImageResource(tipResId);
                ivTip.setVisibility(VISIBLE);
            } else {
                ivTip.setVisibility(GONE);
            }
        }

        //相关retry按钮
        if (btnRetry != null) {
            // The retry button appears only with non-blank text; e.g. "" from the short overloads
            // hides it.
            if (checkNotNull(retryTxt)) {
                btnRetry.setText(retryTxt);
                btnRetry.setVisibility(VISIBLE);
            } else {
                btnRetry.setVisibility(GONE);
            }
        }


        if (rlTipZone != null) {
            rlTipZone.setVisibility(View.VISIBLE);
        }

        if (rlLoadingZone != null && lavLoading != null) {
            rlLoadingZone.setVisibility(GONE);
            //释放下资源
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lavLoading != null && rlLoadingZone.getVisibility() != VISIBLE) {
                        lavLoading.cancelAnimation();
                    }
                }
            }, 500);
        }
    }

    /**
     * 显示加载中信息
     */
    public void showLoading() {
        showOrHideChilds(false);

        if (rlTipZone != null) {
            rlTipZone.setVisibility(View.GONE);
        }
        if (rlLoadingZone != null && lavLoading != null) {
            rlLoadingZone.setVisibility(VISIBLE);
            // The zone is shown before playing so the animation is visible from its first frame.
            lavLoading.playAnimation();
        }
    }

    /**
     * 显示加载完成信息
     */
    public void showSuccess() {
        showOrHideChilds(true);

        if (rlTipZone != null) {
            rlTipZone.setVisibility(View.GONE);
        }

        if (rlLoadingZone != null && lavLoading != null) {
            rlLoadingZone.setVisibility(GONE);
            lavLoading.cancelAnimation();//释放内存
        }
    }


    public void handleWihtStatus(AppLoadStatus status) {
        // An empty tip keeps the current tip text.
        handleWihtStatus(status, "");
    }

    public void handleWihtStatus(AppLoadStatus status, String warnTip) {
        // Icon id 0 and empty retry text hide both the icon and the retry button in the empty and
        // error states.
        handleWihtStatus(status, warnTip, 0, "");
    }

    /**
     * 根据状态构造加载完成的view
     *
     * @param status   状态
     * @param warnTip  小tip
     * @param resId    图标
     * @param retryTip 重新加载提示
     */
    public void handleWihtStatus(AppLoadStatus status, String warnTip, int resId, String retryTip) {

        // A null status leaves the current state unchanged.
        if (status == null) {
            return;
        }

        switch (status) {
            // EMPTY and ERROR produce the same view; only the arguments tell them apart.
            case EMPTY:
                showEmptyOrError(warnTip, resId, retryTip);
                break;
            case LOADING:
                showLoading();
                break;
            case ERROR:
                showEmptyOrError(warnTip, resId, retryTip);
                break;
            case SUCCESS:
                showSuccess();
                break;
        }
    }

    public void setRlLoadingZoneBackground(int resId) {
        // Backgrounds are set on all three areas or on none.
        if (rlLoadRoot == null || rlTipZone == null || rlLoadingZone == null) {
            return;
        }
        rlLoadRoot.setBackgroundResource(resId);
        rlLoadingZone.setBackgroundResource(resId);
        rlTipZone.setBackgroundResource(resId);
    }


    /**
     * 重新加载的Listener
     */
    public interface RetryListener {
        void retry();
    }
}
