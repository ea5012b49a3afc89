/*
 * End-to-end test of exporting a thread. It creates a thread with 25 replies through
 * PostDetailActivityTest's helpers, opens it, and loads page 2 so that both pages are held. It
 * then triggers the export menu item and checks the file under CACHE_LOCAL_POST_PATH. Next it
 * finds the thread's row in PostExportActivity by title and opens PostExportDetailActivity from
 * the started intent to check the merged rows and the title.
 */
package com.lanrivik.hdao.activity;

import static com.lanrivik.hdao.activity.PostDetailActivityTest.list;
import static com.lanrivik.hdao.activity.PostDetailActivityTest.row;
import static com.lanrivik.hdao.activity.PostDetailActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A thread saved from its detail screen, listed by PostExportActivity and opened offline. */
@RunWith(RobolectricTestRunner.class)
public class PostExportDetailActivityTest {

    @Test
    public void savedPagesAreListedMergedAndOpenOffline() throws Exception {
        // 25 replies give a first page of topic plus 20 and a second page of 5, so 26 rows are
        // awaited after load-more.
        String tid = PostDetailActivityTest.newThread(4, 25);
        PostDetailActivity detail = PostDetailActivityTest.open(4, tid);
        // The title is kept to find the saved row and to check the offline toolbar.
        String title = ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString();
        PostDetailActivityTest.loadMore(detail);
        TestSupport.await("page 2", () -> rows(detail) == 26);
        ShadowToast.reset();
        // Export happens only after page 2 has arrived, so the file holds both pages.
        shadowOf(detail).clickMenuItem(R.id.action_export_post);
        TestSupport.await("the offline file", () -> "离线保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file name is fid, an underscore, then tid.
        File file = new File(AppConfig.CACHE_LOCAL_POST_PATH + "4_" + tid);
        assertTrue(file.isFile());

        // the drawer opens the offline list with a plain intent
        PostExportActivity saved = Robolectric.buildActivity(PostExportActivity.class,
                new Intent(detail, PostExportActivity.class)).setup().get();
        // no load-more footer on these two lists: rows are the items after the refresh header
        TestSupport.await("the saved posts", () -> list(saved).getAdapter().getItemCount() > 1);
        // Other saved files may be listed too, so rows from position 1 on are scanned for a
        // matching subject; if none matches, savedRow stays null and the click below throws.
        View savedRow = null;
        for (int i = 1; savedRow == null && i < list(saved).getAdapter().getItemCount(); i++) {
            View candidate = row(saved, i);
            if (title.equals(((TextView) candidate.findViewById(R.id.tv_subject)).getText().toString())) {
                savedRow = candidate;
            }
        }
        savedRow.findViewById(R.id.rl_item_root).performClick();

        PostExportDetailActivity offline = Robolectric.buildActivity(PostExportDetailActivity.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();
        // topic plus the 25 replies of both pages
        assertEquals(26, list(offline).getAdapter().getItemCount() - 1);
        assertEquals(title, ((Toolbar) offline.findViewById(R.id.toolbar)).getTitle());
        // Position 2 is the first reply after the header and the topic; offline, its reply view
        // holds empty text.
        assertEquals("", ((TextView) row(offline, 2).findViewById(R.id.tv_post_detail_replay)).getText().toString());
        file.delete();
    }
}
