/*
 * Drives the unlock screen through two commits, one with the key field empty and one filled, and
 * checks the latest toast and the key stored through Hawk after each.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.lanrivik.hdao.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The unlock screen (drawer item nav_eight) only stores the key; the server's check decides. */
@RunWith(RobolectricTestRunner.class)
public class UnLockGalleryActivityTest {

    @Test
    public void refusesAnEmptyKeyAndStoresAGivenOneTrimmed() {
        // Deleting the key first means the later contains check proves the empty commit stored
        // nothing, rather than finding a value left by another test.
        Hawk.delete("VIP_USER_NUMBER_KEY");
        UnLockGalleryActivity activity = Robolectric.buildActivity(UnLockGalleryActivity.class).setup().get();

        activity.findViewById(R.id.sb_commit).performClick();
        assertEquals("请先输入自定义密钥", ShadowToast.getTextOfLatestToast());
        assertFalse(Hawk.contains("VIP_USER_NUMBER_KEY"));

        ((EditText) activity.findViewById(R.id.et_unlock_key)).setText("  unlock-key-1 ");
        activity.findViewById(R.id.sb_commit).performClick();
        assertEquals("密钥写入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("unlock-key-1", Hawk.get("VIP_USER_NUMBER_KEY"));
    }
}
