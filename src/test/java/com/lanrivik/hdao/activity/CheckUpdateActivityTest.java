/*
 * Checks the update screen against ForumServer's update endpoint. The first test sees a newer
 * build offered and follows the button to the download page. The second starts another server on
 * an edited copy of the data, whose build number equals this build, and expects the no-update
 * toast. It then removes the network and expects the offline toast.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ForumServer;

/** The version shown; the check against the stand-in's update info; no network. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {
    private CheckUpdateActivity screen;
    private TextView tips;
    private TextView button;

    @Before
    public void setUp() {
        // Started before the activity is built, so AppConfig.UPDATE_URL already points at the
        // local server.
        TestSupport.server();
        screen = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        tips = screen.findViewById(R.id.tv_update_tips);
        button = screen.findViewById(R.id.sb_check_update);
    }

    @Test
    public void newerBuildOffersTheUpdate() {
        assertEquals("HDao1.3.0", ((TextView) screen.findViewById(R.id.tv_version_name)).getText().toString());
        button.performClick();
        TestSupport.await("the update info", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.have_update), tips.getText().toString());
        assertEquals(screen.getString(R.string.go_to_update), button.getText().toString());

        // The second tap, with the label changed, opens the download page through a view intent
        // instead of checking again.
        button.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.pgyer.com/APP_SHORT_KEY", page.getDataString());
    }

    @Test
    public void sameBuildOrNoNetworkGiveAToast() throws Exception {
        // A stand-in naming build 130, this build.
        File data = File.createTempFile("forum-data", ".json");
        // Build number 131 in the data becomes 130, the number this build reports; the rest of the
        // file is kept as it is.
        Files.write(data.toPath(), new String(Files.readAllBytes(new File(ForumServer.DATA_FILE).toPath()), StandardCharsets.UTF_8)
                .replace("\"buildVersionNo\":\"131\"", "\"buildVersionNo\":\"130\"").getBytes(StandardCharsets.UTF_8));
        // The property is set only for the start call and cleared right after, so other servers
        // keep the normal data.
        System.setProperty("forum.data", data.getPath());
        ForumServer same = ForumServer.start(0);
        System.clearProperty("forum.data");
        String updateUrl = AppConfig.UPDATE_URL;
        AppConfig.UPDATE_URL = same.url() + "/update/check";
        try {
            button.performClick();
            String noUpdate = screen.getString(R.string.have_no_update);
            TestSupport.await("the answer", () -> noUpdate.equals(Dialogs.toast()));
            assertEquals(View.INVISIBLE, tips.getVisibility());
        } finally {
            AppConfig.UPDATE_URL = updateUrl;
            same.stop();
            data.delete();
        }

        // With no active network, the toast is read without waiting: the screen is expected to
        // answer before making any request.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(screen.getString(R.string.check_update_no_network), Dialogs.toast());
        assertEquals(screen.getString(R.string.btn_check_update), button.getText().toString());
    }
}
