/*
 * Keeps an activity's day/night choice in a private "settings" preferences file and applies the
 * matching theme to the activity and to the views registered with it. initTheme should run first
 * so both theme ids are known, and initThemeConfig registers the layouts, text views and
 * RecyclerView to recolour. changeTheme then snapshots the screen, flips the stored mode and
 * theme, and recolours the registered views from three theme attributes before updating the status
 * bar colour. The last resolved attribute values stay in public fields for callers to read.
 */
package com.lanrivik.library.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivik.library.R;
import com.lanrivik.library.listener.CommonRequestListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DayNightHelper {
    /**
     * Opened in the constructor; every read and write of the mode goes through it.
     */
    private SharedPreferences mSharedPreferences;
    private Activity activity;


    private static final String FILE_NAME = "settings";         //SharedPreferences文件名
    private static final String MODE = "day_night_mode";        //保存白天或夜间模式的Key
    private static final String CURR_MODE = "CURR_MODE";        //同时保存的夜间白天模式
    /**
     * Style resource ids supplied by initTheme; both stay 0 until it is called, and
     * toggleThemeSetting passes them straight to setTheme.
     */
    private int nightTheme;                                     //夜间模式theme
    private int dayTheme;                                       //白天模式theme

    /**
     * Called once for each RelativeLayout item in the RecyclerView during refreshThemeUI, with the
     * item view as the result.
     */
    private CommonRequestListener requestListener;              //额外UI刷新listener

    private List<ViewGroup> mLayoutList = new ArrayList<>();                    //需要更换背景色的layout
    private List<TextView> mTitleTextViewList = new ArrayList<>();              //需要更换字体色的TextView
    private List<TextView> mContentTextViewList = new ArrayList<>();            //需要更换字体色的ContentTextViewList
    private RecyclerView mRecyclerView;                                         //需要应用主题的mRecyclerView
    /**
     * A value of 0 or less, or a null mRecyclerView, makes refreshThemeUI skip the list items
     * entirely.
     */
    private int recycleViewLayoutId;                                            //需要应用主题的RecyclerViewItem布局id，在RelativeLayout下一级

    // 用于保存主题属性值的实例
    public TypedValue background;
    /**
     * Replaced with new instances on every refreshThemeUI call, so they are null until the first
     * refresh and then hold the values resolved from the theme current at that time.
     */
    public TypedValue textTitleColor;
    public TypedValue textContentColor;

    /**
     * 设置和获得当前的模式
     */
    public enum DayNight {
        /**
         * The name string is what gets stored in preferences and compared in isDay and isNight;
         * the code is not read in this class.
         */
        DAY("DAY", 0), NIGHT("NIGHT", 1);
        private String name;
        private int code;

        private DayNight(String name, int code) {
            this.name = name;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 构造方法
     *
     * @param activity
     */
    public DayNightHelper(Activity activity) {
        this.activity = activity;
        mSharedPreferences = activity.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 设置当前的模式
     *
     * @param dayNight 当前的模式是日间还是夜间
     * @return 是否保存成功
     */
    public boolean setMode(DayNight dayNight) {
        // Both keys receive the same name, but only MODE is read back by isDay and isNight. commit
        // writes synchronously and returns whether the write reached storage.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MODE, dayNight.getName());
        editor.putString(CURR_MODE, dayNight.getName());
        return editor.commit();
    }

    /**
     * 是否是夜间模式
     *
     * @return boolean
     */
    public boolean isNight() {
        // With nothing stored, the default "DAY" is used, so a fresh install reports day and this
        // returns false.
        String nightMode = mSharedPreferences.getString(MODE,
                DayNight.DAY.getName());
        if (DayNight.NIGHT.getName().equals(nightMode)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是白天模式
     *
     * @return boolean
     */
    public boolean isDay() {
        String nightMode = mSharedPreferences.getString(MODE,
                DayNight.DAY.getName());
        // Any stored value other than "DAY" makes this false, and initTheme and toggleThemeSetting
        // then take the night branch.
        if (DayNight.DAY.getName().equals(nightMode)) {
            return true;
        }
        return false;
    }


    /**
     * 初始化主题
     *
     * @param dayTheme   白天主题
     * @param nightTheme 夜间主题
     */
    public void initTheme(int dayTheme, int nightTheme) {
        this.dayTheme = dayTheme;
        this.nightTheme = nightTheme;

        // Chooses the theme from the stored mode and records the chosen style id through
        // ThemeModelHelper so other code can read it from Hawk.
        if (isDay()) {
            activity.setTheme(dayTheme);
            ThemeModelHelper.setCurrTheme(dayTheme);
        } else {
            activity.setTheme(nightTheme);
            ThemeModelHelper.setCurrTheme(nightTheme);
        }
    }

    /**
     * 更改模式
     */
    public void changeTheme() {
        // The order matters: the snapshot must be taken while the old colours are still on screen,
        // then the mode is flipped and the theme set, and only after that can refreshThemeUI
        // resolve attributes from the new theme.
        showAnimation();
        toggleThemeSetting();
        refreshThemeUI();
    }

    /**
     * 切换模式并保存设置
     */
    private void toggleThemeSetting() {
        // Writes the opposite mode before setting the theme, so a later isDay call already
        // reflects the switch.
        if (isDay()) {
            setMode(DayNight.NIGHT);
            activity.setTheme(nightTheme);
        } else {
            setMode(DayNight.DAY);
            activity.setTheme(dayTheme);
        }
    }

    /**
     * 显示动画
     */
    private void showAnimation() {
        // The snapshot covers the whole window; if it can't be made, the switch happens without
        // any animation.
        final View decorView = activity.getWindow().getDecorView();

        Bitmap cacheBitmap = getCacheBitmapFromView(decorView);
        if (decorView instanceof ViewGroup && cacheBitmap != null) {
            // An overlay showing the old screen is added on top of the decor view and faded from
            // alpha 1 to 0 over 300 ms so the new colours show through; when the animation ends
            // the overlay removes itself so it doesn't keep covering the window.
            final View view = new View(activity);
            view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), cacheBitmap));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) decorView).addView(view, layoutParams);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((ViewGroup) decorView).removeView(view);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * 获得View Bitmap
     *
     * @param view
     * @return View的缓存Bitmap，获取失败时为null
     */
    private Bitmap getCacheBitmapFromView(View view) {
        // createBitmap copies the cache so the result survives turning the drawing cache off
        // afterwards; when the cache is null the method returns null and showAnimation skips the
        // overlay.
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 刷新模式
     */
    public void refreshThemeUI() {
        // The three attributes are resolved against the activity's current theme, which after
        // toggleThemeSetting is the new one. Only resourceId is used, so each attribute must refer
        // to a resource rather than a literal value.
        background = new TypedValue();
        textTitleColor = new TypedValue();
        textContentColor = new TypedValue();

        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.ASBackground, background, true);
        theme.resolveAttribute(R.attr.ASTitleColor, textTitleColor, true);
        theme.resolveAttribute(R.attr.ASContentColor, textContentColor, true);

        //改变背景色
        for (ViewGroup child : mLayoutList) {
            // Every registered layout takes the resolved background resource.
            child.setBackgroundResource(background.resourceId);
        }

        //改变字体色
        Resources resources = activity.getResources();
        for (TextView child : mTitleTextViewList) {
            // getColor looks up the colour resource by id, so title and content text each take the
            // colour of their own attribute.
            child.setTextColor(resources.getColor(textTitleColor.resourceId));
        }
        for (TextView child : mContentTextViewList) {
            child.setTextColor(resources.getColor(textContentColor.resourceId));
        }

        if (mRecyclerView != null && recycleViewLayoutId > 0) {
            // Only children that are currently attached are walked, and each must be a ViewGroup
            // or the cast throws. Item roots that are RelativeLayouts also get the inner layout
            // recoloured and are passed to requestListener so the caller can recolour the rest of
            // the item.
            int childCount = mRecyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup viewGroup = (ViewGroup) mRecyclerView.getChildAt(i);
                viewGroup.setBackgroundResource(background.resourceId);

                if (viewGroup instanceof RelativeLayout) {
                    View itemLayout = viewGroup.findViewById(recycleViewLayoutId);
                    if (itemLayout != null)
                        itemLayout.setBackgroundResource(background.resourceId);

                    if (requestListener != null) {
                        requestListener.getResult(viewGroup);
                    }
                }
            }
            // Only the attached children are recoloured above. Scrapped and pooled views would
            // come back with the old colours, so both caches are cleared to force those items to
            // be rebound. If the reflection fails, it is only logged and the pool is still cleared.
            try {
                // 通过反射清空RecyclerView的缓存，使复用的Item重新应用主题
                Field mRecycler = RecyclerView.class.getDeclaredField("mRecycler");
                mRecycler.setAccessible(true);
                // Loads Recycler by its class name and calls its private clear method on this
                // RecyclerView's Recycler instance.
                Class<?> recyclerClass = Class.forName(RecyclerView.Recycler.class.getName());
                Method clear = recyclerClass.getDeclaredMethod("clear");
                clear.setAccessible(true);
                clear.invoke(mRecycler.get(mRecyclerView));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Runs after the try block whether or not the reflection succeeded, so pooled views
            // are always discarded.
            mRecyclerView.getRecycledViewPool().clear();
        }

        // The status bar is refreshed last so that it matches the same theme.
        refreshStatusBar();
    }

    /**
     * android5.0以上刷新状态栏
     */
    public void refreshStatusBar() {
        // setStatusBarColor exists only from API 21, so older versions keep their status bar
        // colour; the new colour comes from the theme's colorPrimary resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(typedValue.resourceId));
        }
    }

    /**
     * 设置RecyclerView内数据刷新listener
     *
     * @param requestListener
     */
    public void setRequestListener(CommonRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * 初始化本页面的主题控件
     *
     * @param layoutList       需要更换背景色的layout
     * @param titleTextViews   需要更换字体色的TextView
     * @param contentTextViews 需要更换字体色的ContentTextViewList
     * @param recyclerView     RecyclerView
     * @param layoutId         需要应用主题的RecyclerViewItem布局id，在RelativeLayout下一级
     */
    public void initThemeConfig(List<ViewGroup> layoutList, List<TextView> titleTextViews, List<TextView> contentTextViews, RecyclerView recyclerView, int layoutId) {
        // Each call replaces earlier registrations, and a null list leaves that group empty. The
        // elements are added to internal lists, so later changes to the caller's lists aren't seen
        // here.
        mLayoutList.clear();
        if (layoutList != null) {
            mLayoutList.addAll(layoutList);
        }

        mTitleTextViewList.clear();
        if (titleTextViews != null) {
            mTitleTextViewList.addAll(titleTextViews);
        }

        mContentTextViewList.clear();
        if (contentTextViews != null) {
            mContentTextViewList.addAll(contentTextViews);
        }

        // Passing null or a layoutId of 0 turns off recolouring of list items.
        mRecyclerView = recyclerView;
        recycleViewLayoutId = layoutId;
    }

    /**
     * 判断是否支持android5.0的API
     *
     * @return {@code true} : 支持<br>{@code false} : 不支持
     */
    public static boolean isAndroid5() {
        // The same API 21 check as in refreshStatusBar, exposed for callers.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
