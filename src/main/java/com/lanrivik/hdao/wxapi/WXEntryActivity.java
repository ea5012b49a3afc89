package com.lanrivik.hdao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.a.b.f;
import com.lanrivik.hdao.R;
import com.lanrivik.library.share.WxShareManager;
import com.lanrivik.library.views.CustomToast;
import com.tencent.b.a.b.a;
import com.tencent.b.a.d.e;
import com.tencent.b.a.f.b;

public class WXEntryActivity extends Activity implements b {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is handed to the share manager, which calls back into a(...) below for
        // requests and responses.
        WxShareManager.getInstance(this,"YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void a(a req) {
        // Type 3 closes the screen straight away; type 4 is cast to e.a before it is handled, and
        // any other type leaves the activity open.
        switch (req.a()) {
            case 3:
                finishActivity();
                break;
            case 4:
                handleShowMessage((e.a)req);
                break;
            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void a(com.tencent.b.a.b.b resp) {
        dealShareResp(resp);
    }

    /**
     * 分享到微信时返回码的处理
     *
     * @param baseResp
     */
    private void dealShareResp(com.tencent.b.a.b.b baseResp) {
        int result = 0;
        f.b("dealShareResp resp is " + baseResp.a + ",errStr is " + baseResp.b_3);
        // Every response code ends up as a toast, and codes not listed here show the unknown text.
        switch (baseResp.a) {
            case 0:
                result = R.string.share_ok;
                break;
            case -2:
                result = R.string.share_cancel;
                break;
            case -4:
                result = R.string.share_denied;
                break;
            case -3:
                result = R.string.share_failed;
                break;
            case -5:
                result = R.string.share_unsupport;
                break;
            case -1:
                result = R.string.share_err;
                break;
            default:
                result = R.string.share_unknown;
                break;
        }
        CustomToast.showShortToastCenter(this,result);
        // The activity closes after every share response, so it never stays on screen.
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    private void handleShowMessage(e.a req) {
        // The message object is read here but not used; this path only closes the activity.
        com.tencent.b.a.d.f wxMessage = (com.tencent.b.a.d.f) req.c.e;
        finish();
    }
}
