/*
 * Drives the main screen's three tabs under Robolectric against the test server, reading rows
 * through UiFinder and checking both what is drawn and what Hawk holds afterwards. setUp clears
 * the boards cache and the favourite id list, so each test begins from the server's five boards.
 * Tests that need a cached state write it into Hawk before MainActivityTest.start(), because the
 * screen reads storage as it starts. The tab helper finds a tab's view by its fragment class, and
 * awaitBoards polls until the "#"-prefixed texts match an exact order. The history and favourites
 * tabs run one shared scenario, storedThreadsTab, given the tab index, fragment class, Hawk key
 * and two toast texts.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppBaseFragment;
import com.lanrivik.hdao.fragment.FirstFragment;
import com.lanrivik.hdao.fragment.SecondFragment;
import com.lanrivik.hdao.fragment.ThirdFragment;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.Subject;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Boards, history and favourites: the three tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {

    @Before
    public void setUp() {
        // Makes sure the test server is running before any activity sends a request.
        TestSupport.server();
        // Without these deletes, a cache or favourites left by an earlier test would change the
        // board order that every test expects.
        Hawk.delete("HAWK_CACHE_FIRST_FRAGMENT");
        Hawk.delete("HAWK_CACHE_FIRST_FRAGMENT_FAVOURITE_ID");
    }

    /**
     * Returns the view of the first attached fragment of the given type; the failure message
     * carries the class's simple name, so a missing tab is named in the report.
     */
    private static View tab(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Waits until the boards tab lists these board numbers, in this order. */
    private static void awaitBoards(View tab, String... numbers) {
        // Only texts starting with "#" count, so titles and other labels are ignored; list
        // equality means both count and order must match, so a screen showing #3 before #1 fails a
        // wait for "#1", "#3".
        TestSupport.await("boards " + Arrays.toString(numbers), () -> {
            List<String> shown = UiFinder.texts(tab);
            shown.removeIf(text -> !text.startsWith("#"));
            return shown.equals(Arrays.asList(numbers));
        });
    }

    @Test
    public void boardsComeFromTheServerAfterTheCacheAndAreCached() {
        // With both caches cleared, the server order 1 to 5 is shown, and those same five boards
        // are then written to the cache.
        awaitBoards(tab(MainActivityTest.start(), FirstFragment.class), "#1", "#2", "#3", "#4", "#5");
        assertEquals(5, Hawk.<List<?>>get("HAWK_CACHE_FIRST_FRAGMENT").size());

        // A cached list that names favourites out of their rank order: the server's list follows it.
        Hawk.put("HAWK_CACHE_FIRST_FRAGMENT_FAVOURITE_ID", new ArrayList<>(Arrays.asList(5, 3)));
        // Only boards 5 and 3 are cached, and the favourites are stored as 5 then 3; the expected
        // "#3", "#5", then the rest shows favourites pinned in rank order, and the size check
        // shows the cache replaced by the server's five.
        Hawk.put("HAWK_CACHE_FIRST_FRAGMENT", new ArrayList<>(Arrays.asList(board(5), board(3))));
        MainActivity main = MainActivityTest.start();
        View boards = tab(main, FirstFragment.class);
        awaitBoards(boards, "#3", "#5", "#1", "#2", "#4");
        assertEquals(5, Hawk.<List<?>>get("HAWK_CACHE_FIRST_FRAGMENT").size());
        // A refresh must give the same order, so pinning is applied again to freshly loaded
        // boards.
        main.findViewById(R.id.fab_refresh).performClick();
        awaitBoards(boards, "#3", "#5", "#1", "#2", "#4");

        // Drains the activities started so far, so the next started() call sees only what the row
        // click opens.
        MainActivityTest.started(main, Object.class);
        UiFinder.row(boards, "技术宅").performClick();
        // The clicked row's board travels as the serialized "PASS_DATA" extra; id 2 ties that
        // row's label to the second board.
        assertEquals(2, ((Island.ForumsEntity) MainActivityTest.started(main, PostListActivity.class).getSerializableExtra("PASS_DATA")).getId());
    }

    @Test
    public void favouriteToggleAsksAndPinsFavouritesAtTheTop() {
        View boards = tab(MainActivityTest.start(), FirstFragment.class);
        awaitBoards(boards, "#1", "#2", "#3", "#4", "#5");
        // Confirming the prompt moves board 3 from third place to the top.
        heart(boards, "动画", "是否关注动画", "好的");
        awaitBoards(boards, "#3", "#1", "#2", "#4", "#5");
        // The heart icon sits in the row's parent, not in the text view; it is compared by centre
        // pixel colour with the red heart image.
        ImageView icon = ((View) UiFinder.row(boards, "动画").getParent()).findViewById(R.id.iv_partition);
        assertEquals(MainActivityTest.colour(R.mipmap.icon_heart_red), MainActivityTest.colour(icon.getDrawable()));
        // A second favourite, board 5, goes below 3 because pinned boards keep rank order.
        heart(boards, "都市怪谈", "是否关注都市怪谈", "好的");
        awaitBoards(boards, "#3", "#5", "#1", "#2", "#4");
        // Unfavouriting 3 returns it to its rank place among the others, leaving only 5 pinned.
        heart(boards, "动画", "是否取消关注动画", "好的");
        awaitBoards(boards, "#5", "#1", "#2", "#3", "#4");
        // Declining leaves the favourites as they were, so only board 5 remains stored.
        heart(boards, "技术宅", "是否关注技术宅", "我不");
        assertEquals(Arrays.asList(5), Hawk.get("HAWK_CACHE_FIRST_FRAGMENT_FAVOURITE_ID"));
    }

    private static Island.ForumsEntity board(int id) {
        Island.ForumsEntity board = new Island.ForumsEntity();
        board.setId(id);
        return board;
    }

    /**
     * Clicks the heart area in the named row's parent, checks that the dialog asks the expected
     * question, and then answers it.
     */
    private static void heart(View boards, String board, String question, String answer) {
        ((View) UiFinder.row(boards, board).getParent()).findViewById(R.id.rl_partition_heart).performClick();
        assertTrue(MainActivityTest.dialog().contains(question));
        UiFinder.clickInDialog(answer);
    }

    @Test
    public void historyTab() throws InterruptedException {
        // Tab index 1 is the history tab.
        storedThreadsTab(1, SecondFragment.class, "HAWK_CACHE_SECOND_FRAGMENT", "删除历史记录成功", "删除历史记录失败，估计历史记录不存在");
    }

    @Test
    public void favouritesTab() throws InterruptedException {
        // Tab index 2 is the favourites tab.
        storedThreadsTab(2, ThirdFragment.class, "HAWK_CACHE_THIRD_FRAGMENT", "取消收藏成功", "取消收藏失败，估计收藏不存在");
    }

    /** A tab of threads stored in Hawk: open one, search the list, remove after a confirm, refresh. */
    private static void storedThreadsTab(int page, Class<?> type, String key, String removed, String notStored) throws InterruptedException {
        // Two threads are stored before the screen starts, so the tab shows them on its first
        // load.
        Hawk.put(key, new ArrayList<>(Arrays.asList(thread(1023, "新人报道"), thread(1002, "今天天气不错"))));
        MainActivity main = MainActivityTest.start();
        ((TabLayout) main.findViewById(R.id.tab_layout_home)).getTabAt(page).select();
        View list = tab(main, type);
        TestSupport.await("the stored threads", () -> UiFinder.texts(list).containsAll(Arrays.asList("新人报道", "今天天气不错")));

        // A reload without clearing (the favourites tab's setup load) replaces the list, and only on the UI thread.
        RecyclerView rows = list.findViewById(R.id.recycler_view_base);
        // The count is taken before the reload so it can be compared both while the reload runs
        // and after it.
        int shown = rows.getAdapter().getItemCount();
        ((AppBaseFragment) main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get()).refreshData(true, false, false);
        // The fixed sleep lets the background storage read finish; the count must still be
        // unchanged, because the new list is only applied on the UI thread, which has not run yet.
        Thread.sleep(300); // the storage read is done
        assertEquals(shown, rows.getAdapter().getItemCount());
        // Once the list is shown again, the count must still equal the earlier one, which shows
        // the list was replaced rather than appended to.
        TestSupport.await("the reload", rows::isShown);
        assertEquals(shown, rows.getAdapter().getItemCount());

        // Drains earlier starts so the detail screen opened by the click is the one found.
        MainActivityTest.started(main, Object.class);
        UiFinder.row(list, "今天天气不错").performClick();
        // The tid "1002" comes from the thread helper, which uses the id as the tid.
        assertEquals("1002", ((Subject.DataEntity) MainActivityTest.started(main, PostDetailActivity.class).getSerializableExtra("PASS_DATA")).getTid());
        main.findViewById(R.id.rl_direct_url).performClick();
        // On this tab the direct-url button opens the search results; the extra's size of 2
        // matches the two threads stored at this point.
        assertEquals(2, ((List<?>) MainActivityTest.started(main, SearchResultActivity.class).getSerializableExtra("PASS_DATA")).size());

        // A long click asks for confirmation, and "好的" accepts it.
        UiFinder.row(list, "今天天气不错").performLongClick();
        UiFinder.clickInDialog("好的");
        TestSupport.await("the removal", () -> removed.equals(Dialogs.toast()));
        assertNull(UiFinder.find(list, "今天天气不错"));
        // The stored list drops from two threads to one, so the removal reached storage as well as
        // the screen.
        assertEquals(1, Hawk.<List<?>>get(key).size());

        // The refresh button reads the stored list again.
        Hawk.put(key, new ArrayList<>(Arrays.asList(thread(1005, "周末去哪玩"))));
        main.findViewById(R.id.fab_refresh).performClick();
        TestSupport.await("the refreshed list", () -> UiFinder.texts(list).contains("周末去哪玩"));

        // Removing what is no longer stored says so and keeps the row.
        Hawk.delete(key);
        // The key was deleted just before, so the removal finds nothing stored, shows the refusal
        // toast and keeps the row.
        UiFinder.row(list, "周末去哪玩").performLongClick();
        UiFinder.clickInDialog("好的");
        TestSupport.await("the refusal", () -> notStored.equals(Dialogs.toast()));
        assertNotNull(UiFinder.find(list, "周末去哪玩"));
    }

    /**
     * Builds a thread in board 1 whose id and tid carry the same number.
     */
    private static Subject.DataEntity thread(int id, String title) {
        Subject.DataEntity thread = new Subject.DataEntity();
        thread.setId(id);
        thread.setFid(1);
        thread.setTid(String.valueOf(id));
        thread.setTitle(title);
        return thread;
    }
}
