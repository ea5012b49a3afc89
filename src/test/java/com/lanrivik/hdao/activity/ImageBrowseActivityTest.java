/*
 * Opens ImageBrowseActivity with three images from the test server, tagged with floors 2, 5 and 9,
 * then checks the pager's counter, the go-to-floor event sent on RxBus, and the save and share
 * buttons through toasts and the image cache folder. open builds the intent with the "images" and
 * "position" extras and runs the full lifecycle with setup().
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.model.PostImageModel;
import com.lanrivik.library.rxbus.ParamsBean;
import com.lanrivik.library.rxbus.RxBus;
import com.lanrivik.library.utils.SDCardUtils;
import com.lanrivik.library.views.ViewPagerFixed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/** The image browser as PostDetailActivity opens it (extras "images" and "position"). */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

    private static ImageBrowseActivity open(int position) {
        ArrayList<PostImageModel> images = new ArrayList<>();
        // The floors differ from page positions, so the event for page 2 must carry floor 9 and
        // not an index.
        for (int floor : new int[]{2, 5, 9}) {
            images.add(new PostImageModel(floor, TestSupport.server().url() + "/img/browse-" + floor + ".png"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putExtra("images", images).putExtra("position", position);
        return Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
    }

    @Test
    public void pagerCountsAndGoesToTheImagesFloor() {
        ImageBrowseActivity activity = open(1);
        ViewPagerFixed pager = activity.findViewById(R.id.viewPagerFix);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: position 1 of three images reads "2/3".
        assertTrue(UiFinder.texts(activity.getWindow().getDecorView()).contains("2/3"));
        pager.setCurrentItem(2);
        assertTrue(UiFinder.texts(activity.getWindow().getDecorView()).contains("3/3"));

        List<ParamsBean> events = new ArrayList<>();
        // Subscribing just before the click and unsubscribing right after collects only the event
        // this click posts, so the size check proves exactly one was sent.
        Subscription subscription = RxBus.getDefault().toObservable(ParamsBean.class).subscribe(events::add);
        activity.findViewById(R.id.go_floor).performClick();
        subscription.unsubscribe();
        assertEquals(1, events.size());
        assertEquals("SKIP_TO_FLOOR_IN_PICTURE", events.get(0).getDealType());
        assertEquals(9, events.get(0).getHandleResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesTheImageAndSharesIt() {
        ImageBrowseActivity activity = open(0);
        File folder = new File(SDCardUtils.IMAGE_CACHE_IN_FOLDER);
        // Two seconds of slack allow for coarse file times, while older files already in the
        // folder stay excluded.
        long start = System.currentTimeMillis() - 2000;
        ShadowToast.reset();
        activity.findViewById(R.id.photo_save).performClick();
        TestSupport.await("the saved image", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Counts only PNG files written since the test began, so leftovers from earlier runs
        // cannot satisfy the check.
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".png") && new File(dir, name).lastModified() >= start);
        assertTrue(saved.length > 0);

        // Sharing saves the image too, then hands it to WeChat, which is not installed here.
        ShadowToast.reset();
        // Sharing saves the image first; the chosen app is not installed under Robolectric, so the
        // toast shows the app's install prompt string.
        activity.findViewById(R.id.rl_share_picture).performClick();
        UiFinder.clickInDialog("微信");
        TestSupport.await("the share", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
