/*
 * Builds AboutActivity through its full lifecycle and checks that the thanks text is on screen and
 * contains the developer's contact address.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrivik.hdao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen (menu action_about, plain intent) opens and shows its thanks. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsThanks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView thanks = activity.findViewById(R.id.tv_thanks);
        // isShown() also needs every ancestor to be visible, not just the view itself.
        assertTrue(thanks.isShown());
        assertTrue(thanks.getText().toString().contains("developer@mail.example"));
    }
}
