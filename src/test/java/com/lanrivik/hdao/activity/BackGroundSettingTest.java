/*
 * Exercises the background picker for its two targets. Each test clears both stored choices and
 * refills the screen cache folder. It then opens the screen through CommonConfig the way the app
 * does, taps entries, answers the confirm dialog and reads back what Hawk holds under the target's
 * key. The list is expected to show five built-in backgrounds plus the image files in the folder,
 * with the current choice at position 0.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.BgWelcome;
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The background screen, PASS_DATA 0 (splash) or 1 (post detail) as the drawer's nav_six sheet passes it. */
@RunWith(RobolectricTestRunner.class)
public class BackGroundSettingTest {
    /**
     * Hawk keys under which the screen stores the splash background and the post-detail
     * background.
     */
    private static final String WELCOME = "BG_WELCOME_PATH_KEY";
    private static final String DETAIL = "BG_POST_DETAIL_PATH_KEY";

    @Before
    public void setUp() throws IOException {
        Hawk.delete(WELCOME);
        Hawk.delete(DETAIL);
        File dir = new File(AppConfig.CACHE_SCREEN_PATH);
        dir.mkdirs();
        // Emptied first so pictures left by an earlier test cannot change the count.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // Only the .jpg and .png are expected in the list, which gives the 2 in 5 + 2; the .txt
        // must be skipped.
        for (String name : new String[]{"bg_a.jpg", "bg_b.png", "bg_c.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
    }

    private static BackGroundSetting open(int type) {
        // A bare host activity lets CommonConfig build and start the same intent, extras included,
        // that the app sends; the screen is then built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonConfig.skipToSettingBackground(host, type);
        BackGroundSetting screen = Robolectric.buildActivity(BackGroundSetting.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View list = screen.findViewById(R.id.recycler_view_base);
        TestSupport.await("the backgrounds", () -> list.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static int count(BackGroundSetting screen) {
        // the list's refresh header takes position 0
        return ((SuperRecyclerView) screen.findViewById(R.id.recycler_view_base)).getAdapter().getItemCount() - 1;
    }

    /** Taps the background at index, answers the confirm dialog, and returns what the key then holds. */
    private static BgWelcome choose(BackGroundSetting screen, int index, String answer, String key) {
        SuperRecyclerView list = screen.findViewById(R.id.recycler_view_base);
        // Scrolling first and idling lets the list lay out and bind the row; a position that is
        // off screen has no view holder.
        list.scrollToPosition(index + 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        UiFinder.clickInDialog(answer);
        return Hawk.get(key);
    }

    @Test
    public void splashListsBuiltInsAndPicturesCurrentFirstAndStoresTheChoice() {
        BackGroundSetting screen = open(0);
        assertEquals(5 + 2, count(screen));

        BgWelcome chosen = choose(screen, 0, "好的", WELCOME);
        assertEquals("local_pci" + R.mipmap.bg_welcome, chosen.getLocalPictureUrl());
        assertEquals("设置成功，请关闭后，重新打开应用", ShadowToast.getTextOfLatestToast());
        // Declining the dialog leaves the stored choice as it was.
        assertEquals("local_pci" + R.mipmap.bg_welcome, choose(screen, 5, "我不", WELCOME).getLocalPictureUrl());
        chosen = choose(screen, 6, "好的", WELCOME);
        String path = chosen.getLocalPictureUrl();
        assertTrue(path, path.startsWith(new File(AppConfig.CACHE_SCREEN_PATH).getAbsolutePath())
                && (path.endsWith(".jpg") || path.endsWith(".png")));
        // A picture file is stored by its path, with resource id 0.
        assertEquals(0, chosen.getResId());
        assertFalse(Hawk.contains(DETAIL));

        BackGroundSetting again = open(0);
        // The count stays 7 after a picture becomes current, so listing it first adds no entry.
        assertEquals(5 + 2, count(again));
        assertEquals(path, choose(again, 0, "好的", WELCOME).getLocalPictureUrl());
    }

    @Test
    public void detailShowsItsOwnCurrentFirstAndStoresUnderItsKey() {
        // Presets the detail choice so that position 0 must come from this key rather than from
        // the default.
        Hawk.put(DETAIL, new BgWelcome(R.mipmap.bg_welcome_3, "local_pci" + R.mipmap.bg_welcome_3));
        BackGroundSetting screen = open(1);

        assertEquals("local_pci" + R.mipmap.bg_welcome_3, choose(screen, 0, "好的", DETAIL).getLocalPictureUrl());
        assertEquals("设置成功，请进入帖子详情查看效果", ShadowToast.getTextOfLatestToast());
        assertFalse(Hawk.contains(WELCOME));
    }
}
