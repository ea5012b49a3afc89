/*
 * Inflates the app's first-tab layout, in which AppLoadLayout wraps recycler_view_base, and checks
 * which parts each status shows among the list, the loading zone and the tip zone. assertStates
 * compares the three visibilities in that fixed order and labels each failure with the state's
 * name. A second test fills the list with 50 fixed-height rows in a 480 by 800 root and scrolls it
 * down. It then checks that the wrapper, like its list, reports that it can scroll back up.
 */
package com.lanrivik.library.views.loadingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivik.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loading overlay's states, wrapping its XML child as the boards tab does. */
@RunWith(RobolectricTestRunner.class)
public class AppLoadLayoutTest {

    @Test
    public void statesShowTheirParts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating the real layout tests the overlay around its XML child rather than around a
        // hand-built one.
        View root = LayoutInflater.from(activity).inflate(com.lanrivik.hdao.R.layout.fragment_first, null);
        AppLoadLayout load = root.findViewById(R.id.app_load_layout);
        View list = load.findViewById(R.id.recycler_view_base);
        View loading = load.findViewById(R.id.rl_loading_zone);
        View tips = load.findViewById(R.id.rl_tip_zone);
        // With no status set yet, the layout shows the loading zone.
        assertStates("starts loading", View.GONE, View.VISIBLE, View.GONE, list, loading, tips);

        load.handleWihtStatus(AppLoadStatus.SUCCESS);
        assertStates("success", View.VISIBLE, View.GONE, View.GONE, list, loading, tips);

        // A one-element array lets the lambda change the count, because lambdas can capture only
        // effectively final locals.
        int[] retries = {0};
        load.setRetryListener(() -> retries[0]++);
        // This form passes the tip text, the tip image resource and the retry text along with the
        // status, and the assertions that follow read each one back.
        load.handleWihtStatus(AppLoadStatus.ERROR, "加载失败", R.mipmap.bg_empty_no_order, "重试");
        assertStates("error", View.GONE, View.GONE, View.VISIBLE, list, loading, tips);
        assertEquals("加载失败", load.getTipView().getText().toString());
        assertEquals(View.VISIBLE, load.getTipImageView().getVisibility());
        assertEquals("重试", load.getRetryBtn().getText().toString());
        // performClick calls the retry listener synchronously, so the count is already 1.
        load.getRetryBtn().performClick();
        assertEquals(1, retries[0]);

        // A blank tip keeps the last text; no icon and no retry text hide both.
        load.handleWihtStatus(AppLoadStatus.EMPTY, " ");
        assertEquals("加载失败", ((TextView) load.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.GONE, load.getTipImageView().getVisibility());
        assertEquals(View.GONE, load.getRetryBtn().getVisibility());
        // LOADING is set first, so the null call's result can be told apart from EMPTY's tip
        // state.
        load.handleWihtStatus(AppLoadStatus.LOADING);
        load.handleWihtStatus(null);
        assertStates("null keeps loading", View.GONE, View.VISIBLE, View.GONE, list, loading, tips);
    }

    @Test
    public void aWrappedListScrolledDownCanScrollUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(com.lanrivik.hdao.R.layout.fragment_first, null);
        AppLoadLayout load = root.findViewById(R.id.app_load_layout);
        RecyclerView list = load.findViewById(R.id.recycler_view_base);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                // Rows are 100 px tall, so 50 rows give 5000 px, far taller than the 800 px root.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 50; }
        });
        // SUCCESS makes the list visible; a list that stayed GONE would not be laid out and could
        // not scroll.
        load.handleWihtStatus(AppLoadStatus.SUCCESS);
        // Measure and layout are called by hand because the inflated root is never attached to a
        // window, so nothing lays it out.
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // A 1000 px scroll moves about ten rows past the top, so the list can scroll back.
        list.scrollBy(0, 1000);
        assertTrue(list.canScrollVertically(-1));
        assertTrue(load.canScrollVertically(-1));
    }

    /**
     * Callers must pass the views in the order list, loading, tips to match the expected values.
     */
    private static void assertStates(String state, int list, int loading, int tips, View... views) {
        assertEquals(state + ": list", list, views[0].getVisibility());
        assertEquals(state + ": loading", loading, views[1].getVisibility());
        assertEquals(state + ": tips", tips, views[2].getVisibility());
    }
}
