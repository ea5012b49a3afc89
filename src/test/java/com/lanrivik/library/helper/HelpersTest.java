/*
 * Runs three checks on the library helpers under Robolectric, sharing one activity built fresh
 * before each test. The day/night test switches a helper from day to night and reads back the
 * colours set on a layout, two text views, the status bar and each list row's inner view. It then
 * shows that a second helper starts in night. The image test saves files served by the shared test
 * server and checks their bytes and the scan broadcast. The analytics test swaps the Umeng agent
 * for a shadow that records each call.
 */
package com.lanrivik.library.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivik.hdao.TestSupport;
import com.lanrivik.library.R;
import com.lanrivik.library.utils.SDCardUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.AbstractMap;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Day/night mode and recolouring, saving a served image, analytics events. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dayNightModeAndRecolouring() {
        // Clearing the settings preferences with commit, which writes synchronously, makes the
        // helper start from its default, which the next assertions show is day.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        DayNightHelper helper = new DayNightHelper(activity);
        helper.initTheme(com.lanrivik.hdao.R.style.AppTheme_Day, com.lanrivik.hdao.R.style.AppTheme_Night);
        assertTrue(helper.isDay() && !helper.isNight());
        assertEquals(com.lanrivik.hdao.R.style.AppTheme_Day, ThemeModelHelper.getCurrTheme());

        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        TextView content = new TextView(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter makes two rows, each a RelativeLayout holding a 10 by 10 view with id
        // rl_item_root, the same id later passed so the helper can find what to recolour in each
        // row.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                RelativeLayout item = new RelativeLayout(activity);
                View inner = new View(activity);
                inner.setId(R.id.rl_item_root);
                item.addView(inner, 10, 10);
                return new RecyclerView.ViewHolder(item) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 2;
            }
        });
        activity.setContentView(list);
        // Idling runs the pending layout pass, so both rows exist as children before the list is
        // handed to the helper.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> refreshed = new ArrayList<>();
        // The listener collects each object the helper reports; the assertions below treat them as
        // row views and expect one per row.
        helper.setRequestListener(refreshed::add);
        helper.initThemeConfig(Collections.singletonList(layout), Collections.singletonList(title),
                Collections.singletonList(content), list, R.id.rl_item_root);

        helper.changeTheme();
        assertTrue(helper.isNight() && !helper.isDay());
        int background = activity.getResources().getColor(R.color.base_soft_bg_night);
        assertEquals(background, ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.global_main_black_night), title.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.global_aux_black_night), content.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.tool_bar_color_night), activity.getWindow().getStatusBarColor());
        assertEquals(2, refreshed.size());
        View inner = ((ViewGroup) refreshed.get(0)).findViewById(R.id.rl_item_root);
        assertEquals(background, ((ColorDrawable) inner.getBackground()).getColor());

        // The choice is stored: a new helper (the next screen) starts in night and records its theme.
        DayNightHelper next = new DayNightHelper(activity);
        next.initTheme(com.lanrivik.hdao.R.style.AppTheme_Day, com.lanrivik.hdao.R.style.AppTheme_Night);
        // getCurrTheme is read after the second initTheme, so a night value here can only come
        // from the choice the first helper stored.
        assertEquals(com.lanrivik.hdao.R.style.AppTheme_Night, ThemeModelHelper.getCurrTheme());
    }

    @Test
    public void savesAServedImage() throws Exception {
        String url = TestSupport.server().url() + "/img/save.png";
        String[] result = new String[1];
        // The callback gets a String path; the one-element array lets the lambda publish it for
        // the test thread to poll.
        new SaveGifTaskHelper(activity, r -> result[0] = (String) r).execute(url);
        TestSupport.await("the image to be saved", () -> result[0] != null);
        // The saved path must sit under the library's image cache folder and keep the link's .png
        // extension.
        assertTrue(result[0], result[0].startsWith(SDCardUtils.IMAGE_CACHE_IN_FOLDER) && result[0].endsWith(".png"));
        try (InputStream served = new URL(url).openStream()) {
            // Comparing with a fresh download of the same URL checks the copy byte for byte
            // without hard-coding the image.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(result[0]).toPath()));
        }
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + result[0], scan.getDataString());

        // The link's last dot part, ".0", is also in the name of Glide's cache file: still copied.
        String[] versioned = new String[1];
        new SaveGifTaskHelper(activity, r -> versioned[0] = (String) r).execute(url + "?v=1.0");
        TestSupport.await("the versioned image to be saved", () -> versioned[0] != null);
        // Only the folder and that a real file exists are checked here, not the file's name.
        assertTrue(versioned[0], versioned[0].startsWith(SDCardUtils.IMAGE_CACHE_IN_FOLDER) && new File(versioned[0]).isFile());

        String[] failed = new String[1];
        // This call alone passes the extra true argument; a link the server cannot serve reports
        // an empty string, not null, so the wait still ends.
        new SaveGifTaskHelper(activity, true, r -> failed[0] = (String) r).execute(TestSupport.server().url() + "/no/such.png");
        TestSupport.await("the failure to be reported", () -> failed[0] != null);
        assertEquals("", failed[0]);
    }

    /** Notes what reaches the analytics agent, in place of sending it. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Robolectric runs these static methods in place of MobclickAgent's, so static fields are
         * where the test can read what arrived.
         */
        static String appKey;
        static final List<Map.Entry<String, Map>> EVENTS = new ArrayList<>();

        @Implementation
        protected static void startWithConfigure(MobclickAgent.UMAnalyticsConfig config) {
            appKey = config.mAppkey;
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> map) {
            EVENTS.add(new AbstractMap.SimpleEntry<String, Map>(eventId, map));
        }

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            // A null map marks the overload without values, so the test can tell the two onEvent
            // forms apart.
            EVENTS.add(new AbstractMap.SimpleEntry<String, Map>(eventId, null));
        }
    }

    /**
     * The Config annotation applies the shadow to this test only; initConfig's key must arrive as
     * the config's app key.
     */
    @Test
    @Config(shadows = ShadowMobclickAgent.class)
    public void analyticsEventsReachTheAgent() {
        UmengHelper.initConfig(activity, "app-key");
        assertEquals("app-key", ShadowMobclickAgent.appKey);
        UmengHelper.onEvent(activity, "share", "wechat");
        HashMap<String, String> values = new HashMap<>();
        values.put("board", "4");
        UmengHelper.onEvent(activity, "open", values);
        UmengHelper.onEvent(activity, "start");
        assertEquals(3, ShadowMobclickAgent.EVENTS.size());
        Map.Entry<String, Map> first = ShadowMobclickAgent.EVENTS.get(0);
        assertEquals("share", first.getKey());
        // The three-argument helper call reaches the agent as a one-entry map from event id to
        // value, so share and wechat become {share=wechat}.
        assertEquals(Collections.singletonMap("share", "wechat"), first.getValue());
        assertEquals(values, ShadowMobclickAgent.EVENTS.get(1).getValue());
        assertEquals("start", ShadowMobclickAgent.EVENTS.get(2).getKey());
    }
}
