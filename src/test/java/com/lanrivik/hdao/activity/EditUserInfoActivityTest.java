/*
 * Checks the profile screen. Saving needs both a chosen avatar and a non-blank nickname. A valid
 * save stores a UserImageModel in Hawk, posts one CHANGE_IMAGE_INFO_CODE event on the RxBus and
 * finishes. A second test swaps the adapter's click listener by reflection to show that one tap
 * yields exactly one pick. tap() sends raw touch events so the avatar list's own touch handling
 * runs.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.adapter.EditImageAdapter;
import com.lanrivik.hdao.base.MappingConfig;
import com.lanrivik.hdao.model.UserImageModel;
import com.lanrivik.library.rxbus.ParamsBean;
import com.lanrivik.library.rxbus.RxBus;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

/** Avatar and nickname both required; the choice stored and announced. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void setUp() {
        // Removed so the screen starts with no avatar chosen and no stored nickname.
        Hawk.delete("USER_IMAGE_INFO_KEY");
    }

    @Test
    public void avatarAndNicknameStoredAndAnnounced() {
        List<String> events = new ArrayList<>();
        // Subscribed before the screen is built so every event from this session is recorded,
        // keeping each event's deal type.
        Subscription subscription = RxBus.getDefault().toObservable(ParamsBean.class).subscribe(p -> events.add(p.getDealType()));
        EditUserInfoActivity screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        RecyclerView images = screen.findViewById(R.id.recycler_view_base);
        EditText nickName = screen.findViewById(R.id.et_nick_name);
        // Three children means the refresh header plus at least two avatars, enough for the tap on
        // child 2.
        TestSupport.await("the avatars", () -> images.getChildCount() >= 3);

        nickName.setText("小明");
        screen.findViewById(R.id.tv_edit_user_info).performClick();
        assertEquals("请先选择头像", Dialogs.toast());
        tap(images.getChildAt(2)); // child 0 is the list's refresh header: this picks the second avatar
        nickName.setText(" ");
        screen.findViewById(R.id.tv_edit_user_info).performClick();
        // A single space counts as empty, and neither refused save stores anything.
        assertEquals("昵称不可以为空", Dialogs.toast());
        assertFalse(Hawk.contains("USER_IMAGE_INFO_KEY"));

        nickName.setText("小明");
        screen.findViewById(R.id.tv_edit_user_info).performClick();
        subscription.unsubscribe();
        UserImageModel stored = Hawk.get("USER_IMAGE_INFO_KEY");
        assertEquals("小明", stored.getNickName());
        // The second avatar maps to imageIds[1], while its true id is 2, one more than the index.
        assertEquals(MappingConfig.imageIds[1], stored.getResourceId());
        assertEquals(2, stored.getTrueId());
        // Exactly one event: the two refused saves announced nothing.
        assertEquals(1, events.size());
        assertEquals("CHANGE_IMAGE_INFO_CODE", events.get(0));
        assertTrue(screen.isFinishing());

        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        // A new screen reads the stored nickname back into the field.
        TestSupport.await("the stored nickname", () -> "小明".contentEquals(((EditText) again.findViewById(R.id.et_nick_name)).getText()));
    }

    @Test
    public void oneTapPicksOnce() throws Exception {
        EditUserInfoActivity screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        RecyclerView images = screen.findViewById(R.id.recycler_view_base);
        TestSupport.await("the avatars", () -> images.getChildCount() >= 3);
        java.lang.reflect.Field field = EditUserInfoActivity.class.getDeclaredField("imageAdapter");
        field.setAccessible(true);
        List<Integer> picked = new ArrayList<>();
        ((EditImageAdapter) field.get(screen)).setItemClickListener((view, position, item) -> picked.add(position));
        tap(images.getChildAt(2));
        assertEquals(Arrays.asList(1), picked);
    }

    /** A finger's tap: down, a small move, up. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The arguments are down time, event time, action, x, y and meta state; the move
            // shifts y from 1 to 2, and all three events share one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, action == MotionEvent.ACTION_MOVE ? 2 : 1, 0));
        }
    }
}
