package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.PostImageModel;
import com.lanrivik.hdao.model.Subject;
import com.orhanobut.hawk.Hawk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The thread screen from CommonConfig.skipToPostDetail, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    /** Opens a thread as the app does (a link gives just fid and tid) and waits for its first page. */
    static PostDetailActivity open(int fid, String tid) {
        // The server must be up before the screen makes its first request.
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The thread is opened through the app's own entry point. The intent it starts is taken
        // from the host and replayed.
        CommonConfig.skipToPostDetail(host, fid, tid);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The first page arrives asynchronously, so the rows are polled.
        TestSupport.await("the first page", () -> rows(detail) > 0);
        return detail;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view_base);
    }

    /** Data rows: the list less its refresh header and load-more footer. */
    static int rows(Activity activity) {
        // Example: 21 data rows give an item count of 23. An adapter holding only header and
        // footer gives 0.
        return list(activity).getAdapter().getItemCount() - 2;
    }

    /** Scrolls to the end and lets the list ask for the next page, as a user's fling does. */
    static void loadMore(Activity activity) {
        ShadowToast.reset();
        // Position rows + 1 is the footer, the last adapter item: header 0, data 1 to rows.
        list(activity).scrollToPosition(rows(activity) + 1);
        // The condition is always true. The call only gives layout a chance to run before the
        // scroll state is sent.
        TestSupport.await("the list laid out", () -> true);
        // No real fling happens, so the idle state that lets the list ask for more is sent by
        // hand.
        list(activity).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The row view at an adapter position (0 is the refresh header), scrolled into view. */
    static View row(Activity activity, int position) {
        list(activity).scrollToPosition(position);
        // The holder exists only once the list has laid out the scrolled-to position.
        TestSupport.await("row " + position, () -> list(activity).findViewHolderForAdapterPosition(position) != null);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Test data: a new thread on the stand-in with the given number of replies; returns its tid. */
    static String newThread(int fid, int replies) throws Exception {
        // nanoTime makes the title unique, so the lookup below matches only this run's thread.
        String title = "thread-" + System.nanoTime();
        post("newtopic", "fid=" + fid + "&title=" + title + "&content=topic");
        String tid = null;
        // Only page 1 of the board is searched. If the title isn't there, tid stays null.
        for (JsonElement row : new JsonParser().parse(get("topic/list?fid=" + fid + "&page=1"))
                .getAsJsonObject().getAsJsonArray("data")) {
            if (title.equals(row.getAsJsonObject().get("title").getAsString())) {
                tid = row.getAsJsonObject().get("tid").getAsString();
            }
        }
        // Replies are numbered from 1. The text is URL-encoded because it holds a space.
        for (int i = 1; i <= replies; i++) {
            post("comment", "tid=" + tid + "&content=" + URLEncoder.encode("reply " + i, "UTF-8"));
        }
        return tid;
    }

    static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.server().url() + "/api/" + path).openConnection();
        // setDoOutput turns the request into a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test data setup before a screen is opened.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(TestSupport.server().url() + "/api/" + path).openStream()) {
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsTheThreadAndRecordsItInHistory() {
        // Cleared so that this thread becomes the first history entry.
        Hawk.delete("HAWK_CACHE_SECOND_FRAGMENT");
        PostDetailActivity detail = open(1, "1023");
        // the topic as row 0, then the first page of 20 replies
        assertEquals(21, rows(detail));
        assertEquals("新人报道，顺便问问岛上的规矩", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        // History is written after the page shows, so it is polled on its own.
        TestSupport.await("the history entry", () -> Hawk.get("HAWK_CACHE_SECOND_FRAGMENT") != null);
        List<Subject.DataEntity> history = Hawk.get("HAWK_CACHE_SECOND_FRAGMENT");
        assertEquals(1023, history.get(0).getId());
        assertEquals("新人报道，顺便问问岛上的规矩", history.get(0).getTitle());
    }

    @Test
    public void loadMorePastTheLastPageRollsBackAndAsksForThatPageAgain() throws Exception {
        // Exactly 20 replies fill page 1 with none left over, so page 2 comes back empty.
        String tid = newThread(4, 20);
        PostDetailActivity detail = open(4, tid);
        assertEquals(21, rows(detail));
        loadMore(detail);
        // The empty page only toasts. The rows stay at 21.
        TestSupport.await("no more data", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, rows(detail));
        // a 21st reply arrives: page 2 is asked for again, not page 3
        post("comment", "tid=" + tid + "&content=late");
        loadMore(detail);
        // 22 rows means page 2 was fetched again and its one reply added.
        TestSupport.await("page 2", () -> rows(detail) == 22);
    }

    @Test
    public void imageOpensTheBrowserWhoseFloorButtonScrollsBack() {
        PostDetailActivity detail = open(1, "1023");
        // the page's images: the topic's, floor 8's, then floor 12's two; the second of floor 12 is clicked
        row(detail, 13).findViewById(R.id.iv_image_two).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets every image of the loaded page in order, plus the clicked one's index:
        // the fourth, 3.
        List<PostImageModel> images = (List<PostImageModel>) browse.getSerializableExtra("images");
        assertEquals(4, images.size());
        assertEquals(0, images.get(0).getFloor());
        assertEquals(8, images.get(1).getFloor());
        assertEquals(12, images.get(3).getFloor());
        assertEquals(3, browse.getIntExtra("position", -1));

        // Scrolling to the header pushes row 13 off the bottom, so the floor button has to scroll
        // down.
        row(detail, 0);
        LinearLayoutManager layout = (LinearLayoutManager) list(detail).getLayoutManager();
        assertTrue(layout.findLastVisibleItemPosition() < 13);
        // The browser is built from the very intent the detail screen started. Its floor button
        // moves the detail screen's list.
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, browse).setup().get();
        browser.findViewById(R.id.go_floor).performClick();
        // a floor below the screen is scrolled up to its bottom edge
        TestSupport.await("floor 12 in view", () -> layout.findLastVisibleItemPosition() == 13);
    }
}
