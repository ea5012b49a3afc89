package com.lanrivik.hdao.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: the texts shown, the view showing a text, dialog buttons, list layout and load-more. */
final class UiFinder {
    private UiFinder() {
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown, non-empty TextViews are collected, in depth-first order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        // The search stops at the first depth-first match. It returns null when nothing shown has
        // the text.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The row (its long-clickable parent) showing the text. */
    static View row(View root, String text) {
        View view = find(root, text);
        // The result is null if the text is not found or no ancestor is long-clickable.
        while (view != null && !view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View inDialog(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void clickInDialog(String text) {
        inDialog(text).performClick();
    }

    /**
     * The private int field is read by name. Renaming it in the activity makes this throw
     * NoSuchFieldException.
     */
    static int intField(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }

    /** Runs the list's pending layout (a scroll lands on the next layout pass). */
    static void layout(RecyclerView list) {
        // Exact sizes give the list a fixed 480 by 800 area, so it lays out rows without a parent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Scrolls to the end and lets the list see it, as a user's fling does. */
    static void loadMore(RecyclerView list) {
        // getItemCount() - 1 is the last adapter position. An empty adapter would give -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        // The reset means the caller's wait sees only toasts from this load.
        ShadowToast.reset();
        // No real scroll happens, so the idle callback is called directly, as the end of a fling
        // would.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
