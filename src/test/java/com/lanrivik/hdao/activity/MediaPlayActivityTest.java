/*
 * Starts MediaPlayActivity with no extras and checks that the player comes up with a source and
 * the title "test", becomes the current player once started, and handles back presses before the
 * activity does. One back press leaves fullscreen, a second finishes the screen, and pausing
 * clears the current player.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivik.hdao.R;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The video screen, started by its plain intent: the player is set up and takes back first. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {

    @Test
    public void setsUpThePlayerAndLetsItTakeBackFirst() {
        ActivityController<MediaPlayActivity> controller = Robolectric.buildActivity(MediaPlayActivity.class).setup();
        MediaPlayActivity activity = controller.get();
        JzvdStd player = activity.findViewById(R.id.jzVideo);
        // The intent carries no extras, so the source and title come from the activity's own
        // setup.
        assertNotNull(player.jzDataSource.getCurrentUrl());
        assertEquals("test", player.titleTextView.getText().toString());
        assertEquals(Jzvd.STATE_NORMAL, player.state);

        activity.findViewById(R.id.startToRead).performClick();
        assertSame(player, Jzvd.CURRENT_JZVD);
        player.gotoScreenFullscreen();
        // The first back press is taken by the player to leave fullscreen, so the activity keeps
        // running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);

        activity.onBackPressed();
        // With the player back in normal mode, the next back press finishes the activity.
        assertTrue(activity.isFinishing());
        controller.pause();
        // Pausing the activity clears the current player.
        assertNull(Jzvd.CURRENT_JZVD);
    }
}
