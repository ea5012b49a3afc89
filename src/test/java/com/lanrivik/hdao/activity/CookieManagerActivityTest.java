/*
 * Walks the cookie screen through fetching a cookie from ForumServer, entering one by hand and
 * clearing it. Each step checks the stored Hawk value, the tips text and the toast. An empty
 * string in COOKIES_KEY means no cookie, so the waits compare against it.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.api.CookieRequest;
import com.lanrivik.library.rxnetwork.RetrofitServiceManager;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fetch a cookie from the stand-in, type and verify one, clear it. */
@RunWith(RobolectricTestRunner.class)
public class CookieManagerActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Stored as an empty string rather than deleted, to match the empty-means-none checks
        // below.
        Hawk.put("COOKIES_KEY", "");
    }

    @Test
    public void fetchVerifyAndClear() throws Exception {
        CookieManagerActivity screen = Robolectric.buildActivity(CookieManagerActivity.class).setup().get();
        TextView tips = screen.findViewById(R.id.tv_tips);
        assertTrue(tips.getText().toString().contains("本地没有饼干"));

        screen.findViewById(R.id.tv_one).performClick();
        TestSupport.await("a cookie from the stand-in", () -> !"".equals(Hawk.get("COOKIES_KEY", "")));
        String cookie = Hawk.get("COOKIES_KEY");
        assertTrue(tips.getText().toString().contains(cookie));
        assertTrue(Dialogs.toast().startsWith("获取饼干成功"));

        // Typed: empty refused, unknown refused by the server, the issued one stored.
        Hawk.put("COOKIES_KEY", "");
        screen.findViewById(R.id.tv_two).performClick();
        Dialogs.confirm("");
        // Read at once: an empty entry is refused without any request.
        assertEquals("饼干不能为空", Dialogs.toast());
        screen.findViewById(R.id.tv_two).performClick();
        Dialogs.confirm("no-such-cookie");
        TestSupport.await("the refusal", () -> "饼干不存在".equals(Dialogs.toast()));
        // A refused cookie leaves the stored value empty.
        assertEquals("", Hawk.get("COOKIES_KEY"));
        screen.findViewById(R.id.tv_two).performClick();
        Dialogs.confirm(cookie);
        TestSupport.await("the check", () -> cookie.equals(Hawk.get("COOKIES_KEY")));
        assertTrue(tips.getText().toString().contains("饼干校验成功：" + cookie));

        // A request built now hands the stored cookie to the service manager as its "userid" header.
        new CookieRequest();
        // userId is a private static field, so it is read by reflection with a null receiver.
        Field userId = RetrofitServiceManager.class.getDeclaredField("userId");
        userId.setAccessible(true);
        assertEquals(cookie, userId.get(null));

        screen.findViewById(R.id.tv_three).performClick();
        // The third button empties the value, shows a toast and finishes the screen.
        assertEquals("", Hawk.get("COOKIES_KEY"));
        assertEquals("清空饼干成功", Dialogs.toast());
        assertTrue(screen.isFinishing());
    }
}
