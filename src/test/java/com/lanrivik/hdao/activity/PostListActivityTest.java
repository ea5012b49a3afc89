/*
 * Tests PostListActivity for board 1. setUp starts the server and removes the Hawk keys the screen
 * reads and writes. open() passes a board entity as PASS_DATA and waits for rows, and rows()
 * subtracts the header and footer. The tests cover paging with rollback after an empty page and
 * refresh, keyword filtering with per-keyword hit counts, adding a favourite twice, the navigation
 * buttons, and the thread, jump-by-id, send and search launches, each read back through started().
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.SendPostModel;
import com.lanrivik.hdao.model.Subject;
import com.lanrivik.library.views.superrecycleview.recycleview.SuperRecyclerView;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A board's thread list (PASS_DATA = the board, as FirstFragment passes it); board 1 has over a page. */
@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest {
    private PostListActivity activity;
    private SuperRecyclerView list;

    @Before
    public void setUp() {
        // The server must be running before any activity sends its first request.
        TestSupport.server();
        // Each test starts with no keyword filter, no favourites, no cached list for board 1 and
        // no keyword hit counts.
        Hawk.delete("HAWK_KEY_WORD_FILTER");
        Hawk.delete("HAWK_CACHE_THIRD_FRAGMENT");
        Hawk.delete("HAWK_CACHE_POST_LIST_BY_ID1");
        Hawk.delete("HAWK_KEY_WORD_COUNT_FILTER_早安");
        Hawk.delete("HAWK_KEY_WORD_COUNT_FILTER_健身");
    }

    private void open() {
        Island.ForumsEntity board = new Island.ForumsEntity();
        board.setId(1);
        board.setName("综合版1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class).putExtra("PASS_DATA", board);
        activity = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recycler_view_base);
        // Returns only once the first page is bound, so callers can read rows at once.
        TestSupport.await("the first page", () -> rows() > 0);
    }

    private int rows() {
        // Minus 2 for the refresh header at position 0 and the load-more footer after the last
        // thread.
        return list.getAdapter().getItemCount() - 2;
    }

    private Intent started(Class<?> screen) {
        // getNextStartedActivity consumes the intent it returns, so successive calls check
        // launches in the order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pagesLoadMoreRollBackAndRefresh() throws Exception {
        open();
        // The first page holds 20 threads.
        assertEquals(20, rows());
        int page = 1;
        // Each load-more asks for the next page (page = the one asked for), until one comes back empty.
        for (int before = 0; before != rows(); page++) {
            before = rows();
            int count = before;
            UiFinder.loadMore(list);
            // count is a fresh copy each pass because the lambda needs an effectively final value.
            TestSupport.await("a page", () -> ShadowToast.shownToastCount() > 0 || rows() > count);
        }
        // The empty page past the end is rolled back, so the next load-more asks for it again.
        assertTrue(page >= 3);
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // currPage is read by reflection; page - 1 is the last page that had threads, so the empty
        // request was undone.
        assertEquals(page - 1, UiFinder.intField(activity, "currPage"));
        // The Hawk cache for board 1 keeps only the first page's 20 threads, not the appended
        // pages.
        assertEquals(20, Hawk.<List<?>>get("HAWK_CACHE_POST_LIST_BY_ID1").size());

        activity.findViewById(R.id.iv_refresh).performClick();
        // Refresh replaces the appended rows with page 1's 20 and resets currPage to 1.
        TestSupport.await("the refresh", () -> rows() == 20);
        assertEquals(1, UiFinder.intField(activity, "currPage"));
    }

    @Test
    public void keywordFilterHidesThreadsAndCountsHits() {
        // An empty keyword sits in the list; since 18 of 20 threads survive below, it does not
        // hide every title.
        Hawk.put("HAWK_KEY_WORD_FILTER", new java.util.ArrayList<>(Arrays.asList("", "早安", "健身")));
        open();
        List<Subject.DataEntity> cached = Hawk.get("HAWK_CACHE_POST_LIST_BY_ID1");
        // 20 fetched minus one match for each of the two words leaves 18 cached.
        assertEquals(18, cached.size());
        for (Subject.DataEntity entity : cached) {
            assertFalse(entity.getTitle(), entity.getTitle().contains("早安") || entity.getTitle().contains("健身"));
        }
        // Each word hit one thread, so each counter is 1; the default 0 covers an absent key.
        assertEquals(1, (int) Hawk.get("HAWK_KEY_WORD_COUNT_FILTER_早安", 0));
        assertEquals(1, (int) Hawk.get("HAWK_KEY_WORD_COUNT_FILTER_健身", 0));
        assertFalse(UiFinder.texts(list).contains("早安"));
    }

    @Test
    public void longPressAddsFavouriteOnce() {
        open();
        View row = UiFinder.row(list, "早安");
        // The first confirmed press adds the thread and the second gets the failure text since it
        // is already stored, so one favourite remains.
        for (String expected : new String[]{"添加收藏成功", "添加收藏失败，估计收藏已存在"}) {
            ShadowToast.reset();
            row.performLongClick();
            UiFinder.clickInDialog("好的");
            TestSupport.await("the favourite", () -> ShadowToast.shownToastCount() > 0);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        List<Subject.DataEntity> favourites = Hawk.get("HAWK_CACHE_THIRD_FRAGMENT");
        assertEquals(1, favourites.size());
        assertEquals("1022", favourites.get(0).getTid());
    }

    @Test
    public void jumpsAndNavigation() {
        open();
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        // At the top a plain up click only toasts; long presses jump to either end, and a plain
        // down click scrolls further.
        activity.findViewById(R.id.iv_navigation_up).performClick();
        assertEquals("已经不能再往上了", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_navigation_down).performLongClick();
        UiFinder.layout(list);
        // Adapter positions run header 0, threads 1 to rows(), footer rows() + 1, so this means
        // the last thread is in view.
        assertTrue(manager.findLastVisibleItemPosition() >= rows());
        activity.findViewById(R.id.iv_navigation_up).performLongClick();
        UiFinder.layout(list);
        // First visible at most 1 means the header or the first thread is on screen.
        assertTrue(manager.findFirstVisibleItemPosition() <= 1);
        int last = manager.findLastVisibleItemPosition();
        activity.findViewById(R.id.iv_navigation_down).performClick();
        UiFinder.layout(list);
        assertTrue(manager.findLastVisibleItemPosition() > last);

        UiFinder.row(list, "早安").performClick();
        Subject.DataEntity thread = (Subject.DataEntity) started(PostDetailActivity.class).getSerializableExtra("PASS_DATA");
        assertEquals("1022", thread.getTid());
        assertTrue(thread.isExit());

        // Menu "send by id": an empty id does nothing; an id opens that thread of this board.
        shadowOf(activity).clickMenuItem(R.id.action_send_by_id);
        // Confirming with no id typed starts no activity.
        UiFinder.clickInDialog("确定");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.action_send_by_id);
        ((EditText) UiFinder.inDialog("")).setText("2005");
        UiFinder.clickInDialog("确定");
        thread = (Subject.DataEntity) started(PostDetailActivity.class).getSerializableExtra("PASS_DATA");
        // The typed id opens tid 2005 with this board's fid 1.
        assertEquals(1, thread.getFid());
        assertEquals("2005", thread.getTid());

        activity.findViewById(R.id.iv_send_post).performClick();
        // The send button passes a SendPostModel for board 1 as a new thread, not a reply.
        SendPostModel model = (SendPostModel) started(SendPostActivity.class).getSerializableExtra("PASS_DATA");
        assertEquals(1, model.getFid());
        assertFalse(model.isReply());
        activity.findViewById(R.id.rl_search).performClick();
        // 1 is boxed to Integer, so the extra must be an Integer equal to the board id for equals
        // to hold.
        assertEquals(1, started(SearchResultActivity.class).getSerializableExtra("PASS_DATA"));
    }
}
