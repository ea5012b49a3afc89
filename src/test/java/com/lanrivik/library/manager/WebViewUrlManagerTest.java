/*
 * Feeds WebViewUrlManager a series of URLs and checks what dealUrl returns and whether an activity
 * was started. Null, empty, and links whose path ends in a file type such as pdf or zip return
 * true without starting anything, in any letter case and with a query. A file type that appears
 * only inside the query returns false, as does a plain page. A mailto link returns true and opens
 * a view intent, even when no app can take it.
 */
package com.lanrivik.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which URLs the WebView leaves alone, which it keeps from loading, and which go outside. */
@RunWith(RobolectricTestRunner.class)
public class WebViewUrlManagerTest {

    @Test
    public void urlRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(activity);
        assertTrue(new WebViewUrlManager(web, null).dealUrl());
        assertTrue(new WebViewUrlManager(web, "").dealUrl());
        assertTrue(new WebViewUrlManager(web, "http://localhost/files/a.PDF").dealUrl());
        assertTrue(new WebViewUrlManager(web, "http://localhost/a.zip?x=1").dealUrl());
        assertFalse(new WebViewUrlManager(web, "http://localhost/view?f=a.doc&p=1").dealUrl());
        assertFalse(new WebViewUrlManager(web, "http://localhost/post/1").dealUrl());
        // This is checked once, after all six calls, because none of them should have queued an
        // activity start.
        assertNull("nothing is opened for those", shadowOf(activity).getNextStartedActivity());

        assertTrue(new WebViewUrlManager(web, "mailto:dev@mail.example").dealUrl());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:dev@mail.example", mail.getDataString());

        // A device with no mail app: the link is still kept from the WebView.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(new WebViewUrlManager(web, "mailto:dev@mail.example").dealUrl());
    }
}
