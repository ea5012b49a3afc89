/*
 * Checks the backup screen's export and import of three Hawk lists: keyword filters, history and
 * favourites. Each test removes the three export files and the stored lists, then builds the
 * screen. run() taps a button, accepts the dialog and waits for the result toast. The import keeps
 * the entries stored now and appends exported ones that are not already present.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.model.Subject.DataEntity;
import com.lanrivik.library.utils.SDCardUtils;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Export the filter keys, history and favourites to files; import merges them into what is stored. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerActivityTest {
    private static final String FILTER = "HAWK_KEY_WORD_FILTER";
    private static final String HISTORY = "HAWK_CACHE_SECOND_FRAGMENT";
    private static final String FAVOURITES = "HAWK_CACHE_THIRD_FRAGMENT";

    private CacheManagerActivity screen;

    @Before
    public void setUp() {
        // Deleted so an export from an earlier test cannot be imported here.
        for (String name : new String[]{"filterKey", "historyKey", "favourite"}) {
            new File(SDCardUtils.SQL_LITE_CACHE_IN_FOLDER + name).delete();
        }
        Hawk.delete(FILTER);
        Hawk.delete(HISTORY);
        Hawk.delete(FAVOURITES);
        screen = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
    }

    @Test
    public void exportThenImportMerges() {
        Hawk.put(FILTER, new ArrayList<>(Arrays.asList("k1", "k3")));
        Hawk.put(HISTORY, posts(1, 3));
        Hawk.put(FAVOURITES, posts(2));
        run(R.id.tv_cache_export_backup, "导出备份成功");
        assertTrue(new File(SDCardUtils.SQL_LITE_CACHE_IN_FOLDER + "historyKey").length() > 0);

        // Trace: exported filters [k1, k3] and stored [k1, k2] import as [k1, k2, k3]. History ids
        // exported as [1, 3] and stored as [1, 4] become [1, 4, 3], with 1 not repeated.
        // Favourites, deleted, come back as [2].
        Hawk.put(FILTER, new ArrayList<>(Arrays.asList("k1", "k2")));
        Hawk.put(HISTORY, posts(1, 4));
        Hawk.delete(FAVOURITES);
        run(R.id.tv_cache_input_backup, "导入备份成功");
        assertEquals(Arrays.asList("k1", "k2", "k3"), Hawk.get(FILTER));
        assertEquals(Arrays.asList(1, 4, 3), ids(Hawk.get(HISTORY)));
        assertEquals(Arrays.asList(2), ids(Hawk.get(FAVOURITES)));
    }

    @Test
    public void nothingToExportOrImportSaysFailed() {
        run(R.id.tv_cache_export_backup, "导出备份失败");
        run(R.id.tv_cache_input_backup, "导入备份失败");
        // A failed import leaves history empty; the default empty list is returned when the key is
        // absent.
        assertEquals(0, ((List<?>) Hawk.get(HISTORY, new ArrayList<>())).size());
    }

    private void run(int button, String toast) {
        screen.findViewById(button).performClick();
        // A null input types nothing and only taps the dialog's last button.
        Dialogs.confirm(null);
        // The result may arrive after the click returns, so the toast is polled rather than read
        // at once.
        com.lanrivik.hdao.TestSupport.await(toast, () -> toast.equals(Dialogs.toast()));
    }

    private static ArrayList<DataEntity> posts(int... ids) {
        ArrayList<DataEntity> list = new ArrayList<>();
        for (int id : ids) {
            DataEntity post = new DataEntity();
            post.setId(id);
            post.setTitle("post " + id);
            list.add(post);
        }
        return list;
    }

    private static List<Integer> ids(List<DataEntity> posts) {
        List<Integer> ids = new ArrayList<>();
        for (DataEntity post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }
}
