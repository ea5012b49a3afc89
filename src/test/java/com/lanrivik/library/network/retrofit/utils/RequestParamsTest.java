/*
 * Checks two static settings holders and the token store. The security map and the header map are
 * rebuilt from their static field on each init call, and the entry is dropped when that field is
 * empty. When the token is set to null, the getter falls back to a default.
 */
package com.lanrivik.library.network.retrofit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The common request parameters leave out empty values and are rebuilt on each init; the token has a default. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void paramsAndToken() {
        EncryptUtils.appId = "app-1";
        EncryptUtils.initSecurityParams();
        assertEquals(Collections.singletonMap("app_id", "app-1"), EncryptUtils.getSecurityParams());
        EncryptUtils.appId = "";
        EncryptUtils.initSecurityParams();
        assertTrue(EncryptUtils.getSecurityParams().isEmpty());

        RequestConfigUtils.xClientId = "client-1";
        RequestConfigUtils.initHeaderParams();
        assertEquals(Collections.singletonMap("x-client-id", "client-1"), RequestConfigUtils.getHeaderParams());
        RequestConfigUtils.xClientId = "";
        RequestConfigUtils.initHeaderParams();
        assertTrue(RequestConfigUtils.getHeaderParams().isEmpty());

        // Setting null makes the getter return the default text rather than null.
        TokenUtils.setToken(null);
        assertEquals("YOUR_DEFAULT_TOKEN", TokenUtils.getToken());
        TokenUtils.setToken("t-1");
        assertEquals("t-1", TokenUtils.getToken());
        // The token is static, so without this reset "t-1" would remain for any later test in the
        // same run.
        TokenUtils.setToken("");
    }
}
