/*
 * Tests PostExportActivity's offline list using files written straight into
 * AppConfig.CACHE_LOCAL_POST_PATH. save() writes a two-page JSON array for one thread. The test
 * builds the activity and waits for both titles. It then checks that a click passes the pages
 * merged into one PostDetailModel, and that a confirmed long press deletes only that thread's
 * file. tearDown removes both files whatever the outcome.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Offline posts, one file per thread as PostDetailActivity exports it (a JSON list of its pages). */
@RunWith(RobolectricTestRunner.class)
public class PostExportActivityTest {
    private PostExportActivity activity;

    /** A thread saved with two pages: floors 1-2, then floor 3. */
    private static File save(String tid, String title) throws Exception {
        // The id is spliced in twice: unquoted as the numeric id and quoted as the tid string.
        // Both pages repeat the same topic and a reply total of 3.
        String topic = "\"topic\":{\"id\":" + tid + ",\"fid\":9,\"tid\":\"" + tid + "\",\"title\":\"" + title + "\"}";
        String json = "[{" + topic + ",\"reply\":{\"total\":3,\"data\":[{\"floor\":1,\"content\":\"一楼\"},{\"floor\":2,\"content\":\"二楼\"}]}},"
                + "{" + topic + ",\"reply\":{\"total\":3,\"data\":[{\"floor\":3,\"content\":\"三楼\"}]}}]";
        // The file name is fid, an underscore, then tid, matching the fid 9 written into the
        // topic.
        File file = new File(AppConfig.CACHE_LOCAL_POST_PATH + "9_" + tid);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @After
    public void tearDown() {
        // Deletes by the same fixed names save() used; delete() just returns false if the test
        // already removed a file.
        new File(AppConfig.CACHE_LOCAL_POST_PATH + "9_901").delete();
        new File(AppConfig.CACHE_LOCAL_POST_PATH + "9_902").delete();
    }

    @Test
    public void listsMergedPagesOpensOneAndDeletesTheChosenOne() throws Exception {
        File first = save("901", "离线一");
        File second = save("902", "离线二");
        activity = Robolectric.buildActivity(PostExportActivity.class).setup().get();
        SuperRecyclerView list = activity.findViewById(R.id.recycler_view_base);
        // Both conditions are needed: the list must be shown and both titles bound before a row
        // can be found by its text.
        TestSupport.await("the offline list", () -> list.isShown() && UiFinder.texts(list).containsAll(Arrays.asList("离线一", "离线二")));

        UiFinder.row(list, "离线一").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostExportDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The three floors from the two pages arrive as one reply list, so index 2 is floor 3 from
        // the second page.
        PostDetailModel model = (PostDetailModel) intent.getSerializableExtra("PASS_DATA");
        assertEquals("901", model.getTopic().getTid());
        assertEquals(3, model.getReply().getData().size());
        assertEquals("三楼", model.getReply().getData().get(2).getContent());

        // A first long press is cancelled; the second, on another row, deletes that row's post.
        UiFinder.row(list, "离线一").performLongClick();
        UiFinder.clickInDialog("不是");
        UiFinder.row(list, "离线二").performLongClick();
        UiFinder.clickInDialog("是的");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(second.exists());
        assertTrue(first.exists());
        // Lays the list out again so the deleted row is gone from the views that find and texts
        // search.
        UiFinder.layout(list);
        assertNull(UiFinder.find(list, "离线二"));
        assertTrue(UiFinder.texts(list).contains("离线一"));
    }
}
