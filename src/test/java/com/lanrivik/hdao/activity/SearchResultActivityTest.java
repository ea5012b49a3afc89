/*
 * Tests SearchResultActivity in its two modes. With a board id as PASS_DATA it searches the server
 * by a chosen type with paging, and with a list of threads it filters that list locally. open()
 * builds the screen for a given extra. search() types a key, resets toasts, clicks and waits for
 * results or a toast, and chooseType() picks a type from the dialog. Further tests cover the
 * five-key history and a double search over 20000 threads.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** Search, on the server for a board (PASS_DATA = board id) or over a passed list of threads. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private SearchResultActivity activity;
    private SuperRecyclerView results;

    @Before
    public void setUp() {
        // The server is started and the search history removed, so each test begins with no stored
        // keys.
        TestSupport.server();
        Hawk.delete("SEARCH_HISTORY_KEY");
    }

    private void open(Serializable passData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("PASS_DATA", passData);
        activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        results = activity.findViewById(R.id.recycler_view_search);
    }

    private int rows() {
        // Subtracts 2 when the type label is visible (server mode) and 1 when it is gone (local
        // mode); localSearchOverPassedList checks that the label is gone.
        return results.getAdapter().getItemCount() - (activity.findViewById(R.id.tv_type).getVisibility() == View.VISIBLE ? 2 : 1);
    }

    private void search(String key) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(key);
        // Reset so a toast from an earlier search cannot end the wait early.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_search).performClick();
        // Either the results list shows, or a toast appears for an empty key or no results.
        TestSupport.await("the search for " + key, () -> results.isShown() || ShadowToast.shownToastCount() > 0);
    }

    private void chooseType(String label) {
        activity.findViewById(R.id.tv_type).performClick();
        UiFinder.clickInDialog(label);
        // After the dialog closes, the label shows the chosen type.
        assertEquals(label, ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void serverSearchByTypeWithPaging() throws Exception {
        open(1);
        // The board's threads say 大家怎么看 in their content, never in their title.
        search("大家怎么看");
        // The default type matches titles, and this key appears only in content, so nothing comes
        // back.
        assertEquals(0, rows());
        assertEquals("没有查询到结果", ShadowToast.getTextOfLatestToast());
        // page stays 0 after an empty first page.
        assertEquals(0, UiFinder.intField(activity, "page")); // an empty first page has nothing to roll back
        chooseType("主体贴内容");
        search("大家怎么看");
        // Searching by topic content returns a full first page of 20.
        assertEquals(20, rows());
        int before = rows();
        UiFinder.loadMore(results);
        TestSupport.await("page 2", () -> rows() > before);
        // Past the end: nothing added and the page rolled back, so the next load-more asks for it again.
        int all = rows();
        UiFinder.loadMore(results);
        // page counts from 0 here, so 1 is the second page; the empty request is undone back to it
        // and no rows are added.
        TestSupport.await("the empty page", () -> UiFinder.intField(activity, "page") == 1);
        assertEquals(all, rows());

        chooseType("回复内容");
        search("楼主说得对");
        // Reply search matches some threads but fewer than the content search did, including the
        // one whose title is checked.
        assertTrue(rows() > 0 && rows() < all);
        assertTrue(UiFinder.texts(results).contains("新人报道，顺便问问岛上的规矩"));
    }

    @Test
    public void lastFiveKeysKeptAndEmptyRefused() {
        open(2);
        // An empty key is refused before anything is stored, so the history key stays absent.
        search("");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(Hawk.contains("SEARCH_HISTORY_KEY"));
        // Seven searches: k1 drops out once five newer keys exist, and the repeated k4 leaves the
        // order unchanged instead of adding a duplicate.
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5", "k6", "k4"}) {
            search(key);
        }
        assertEquals(Arrays.asList("k6", "k5", "k4", "k3", "k2"), Hawk.get("SEARCH_HISTORY_KEY"));

        // A new screen reads the stored keys back into the key list in the same order.
        open(2);
        SuperRecyclerView keys = activity.findViewById(R.id.recycler_view_search_key);
        UiFinder.layout(keys);
        assertEquals(Arrays.asList("k6", "k5", "k4", "k3", "k2"), UiFinder.texts(keys));
        // A key runs its search again.
        ShadowToast.reset();
        ((View) UiFinder.find(keys, "k5").getParent()).performClick();
        // Clicking a key's row fills the search box and runs that search, which ends with a toast.
        assertEquals("k5", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        TestSupport.await("the key's search", () -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void localSearchOverPassedList() {
        ArrayList<Subject.DataEntity> threads = new ArrayList<>();
        // The third thread has null content; matching still works on the other threads' titles and
        // content.
        for (String[] t : new String[][]{{"11", "猫的照片", "三只猫"}, {"12", "狗的照片", "一只狗"}, {"13", "鱼", null}}) {
            threads.add(new Subject.DataEntity());
            threads.get(threads.size() - 1).setTid(t[0]);
            threads.get(threads.size() - 1).setTitle(t[1]);
            threads.get(threads.size() - 1).setContent(t[2]);
        }
        open(threads); // as SecondFragment / ThirdFragment pass their stored lists
        // Local mode hides the type label.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_type).getVisibility());

        search("照片");
        // The first key matches two titles, the second only the first thread's content, and the
        // last nothing.
        assertEquals(2, rows());
        search("三只");
        assertEquals(1, rows());
        UiFinder.layout(results);
        UiFinder.row(results, "猫的照片").performClick();
        // The click passes the matched thread, tid 11, on to the next screen.
        Subject.DataEntity opened = (Subject.DataEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("PASS_DATA");
        assertEquals("11", opened.getTid());
        search("兔");
        assertEquals(0, rows());
        assertEquals("没有查询到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localSearchTwiceInARowShowsEachMatchOnce() {
        ArrayList<Subject.DataEntity> threads = new ArrayList<>();
        // 20000 titles all match, so two back-to-back clicks must still end with 20000 rows, not
        // 40000.
        for (int i = 0; i < 20000; i++) {
            threads.add(new Subject.DataEntity());
            threads.get(i).setTitle("猫 " + i);
        }
        open(threads);
        ((EditText) activity.findViewById(R.id.et_search)).setText("猫");
        activity.findViewById(R.id.tv_search).performClick();
        activity.findViewById(R.id.tv_search).performClick();
        TestSupport.await("the matches", () -> rows() >= 20000);
        // After the count reaches 20000, waits a further 300 ms so a late second result would have
        // time to add duplicates before the final check.
        long settled = System.currentTimeMillis() + 300;
        TestSupport.await("both searches", () -> System.currentTimeMillis() > settled);
        assertEquals(20000, rows());
    }
}
