/*
 * Builds the intent the WeChat SDK would deliver for a share response with a given error code,
 * using the SDK's own sender. It starts the entry activity with that intent and checks the toast
 * and that the activity finishes. This runs for six named codes and for one value that matches
 * none of them.
 */
package com.lanrivik.hdao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanrivik.hdao.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat calls back with a share response; each code gives its toast and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat sends back, built by the SDK's own sender. */
    private static Intent shareResponse(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true once it has started an activity; Robolectric records that start
        // instead of running it, so the next started activity is the intent to replay.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class-name check proves the SDK addressed the callback to WXEntryActivity in this
        // package.
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachResponseCodeGivesItsToastAndCloses() {
        // Code 7 matches none of the six constants listed before it, so it exercises the fallback
        // toast.
        int[][] cases = {{ErrCode.ERR_OK, R.string.share_ok}, {ErrCode.ERR_USER_CANCEL, R.string.share_cancel},
                {ErrCode.ERR_AUTH_DENIED, R.string.share_denied}, {ErrCode.ERR_SENT_FAILED, R.string.share_failed},
                {ErrCode.ERR_UNSUPPORT, R.string.share_unsupport}, {ErrCode.ERR_COMM, R.string.share_err},
                {7, R.string.share_unknown}};
        for (int[] c : cases) {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, shareResponse(c[0])).setup().get();
            // The code is put in the assertion message so a failure names its case.
            assertEquals("code " + c[0], activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
            // Each case builds a new activity, and every one must already be finishing right after
            // setup.
            assertTrue(activity.isFinishing());
        }
    }
}
