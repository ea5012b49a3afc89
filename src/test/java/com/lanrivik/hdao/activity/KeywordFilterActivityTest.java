/*
 * Opens KeywordFilterActivity over two stored keywords and checks the rows with their filtered
 * counts, three refused additions, one accepted addition and a confirmed delete, verifying each
 * step in Hawk as well as on screen. Keywords live as a list under one Hawk key, and each
 * keyword's count lives under that key's prefix plus the keyword.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.ViewIds.Id;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter keywords with their counts; add (refusals), delete after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class KeywordFilterActivityTest {
    private static final String KEYWORDS = "HAWK_KEY_WORD_FILTER";
    /**
     * The string has 24 characters: it is accepted, while the same text plus one character (25) is
     * refused.
     */
    private static final String LONGEST = "一二三四五六七八九十一二三四五六七八九十一二三四";

    @Before
    public void setUp() {
        Hawk.put(KEYWORDS, new ArrayList<>(Arrays.asList("abc", "ab")));
        // Gives "abc" a count of 3; the count for "ab" is deleted, so its row must show 0.
        Hawk.put("HAWK_KEY_WORD_COUNT_FILTER_abc", 3);
        Hawk.delete("HAWK_KEY_WORD_COUNT_FILTER_ab");
    }

    @Test
    public void listAddAndDelete() {
        KeywordFilterActivity screen = Robolectric.buildActivity(KeywordFilterActivity.class).setup().get();
        ViewGroup list = screen.findViewById(Id.recycler_view_base);
        TestSupport.await("the keywords", () -> Dialogs.texts(list).contains("abc"));
        // Row texts are read in list order, so this also checks that "abc" comes before "ab".
        assertTrue(Dialogs.texts(list).contains("abc\n已过滤数：3\nab\n已过滤数：0\n"));

        // Whitespace only counts as empty.
        add(screen, "  ");
        assertEquals("关键字不能为空", Dialogs.toast());
        add(screen, LONGEST + "五");
        assertEquals("关键字长度不能超过25", Dialogs.toast());
        add(screen, "abc");
        assertEquals("关键字已存在", Dialogs.toast());
        add(screen, LONGEST);
        // An accepted keyword is appended at the end of the stored list.
        assertEquals(Arrays.asList("abc", "ab", LONGEST), Hawk.get(KEYWORDS));

        // Deleting "ab" removes that row, not the first row containing it ("abc").
        row(list, "ab").performClick();
        Dialogs.confirm(null);
        // Runs the main looper's pending work, so the list update posted by the delete is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("abc", LONGEST), Hawk.get(KEYWORDS));
        String shown = Dialogs.texts(list);
        assertTrue(shown.contains("abc\n"));
        // The check looks for "\nab\n" rather than "ab", since "abc" contains "ab".
        assertFalse(shown.contains("\nab\n"));
    }

    private static void add(KeywordFilterActivity screen, String keyword) {
        screen.findViewById(Id.rl_add_key).performClick();
        Dialogs.confirm(keyword);
    }

    /** The row (a direct child of the list) whose keyword is {@code keyword}. */
    private static View row(ViewGroup list, String keyword) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_keyword);
            if (text != null && keyword.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + keyword);
    }
}
