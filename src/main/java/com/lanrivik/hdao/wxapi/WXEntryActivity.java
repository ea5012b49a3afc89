/*
 * Receives callbacks from the WeChat SDK: the launching intent is passed to the SDK, which calls
 * back with requests or responses. Each response becomes a toast naming the share outcome, after
 * which the activity finishes itself.
 */
package com.lanrivik.hdao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.lanrivik.hdao.R;
import com.lanrivik.library.share.WxShareManager;
import com.lanrivik.library.views.CustomToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is handed to the share manager, which calls back into onReq/onResp below for
        // requests and responses.
        WxShareManager.getInstance(this,"YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Type 3 closes the screen straight away; type 4 is cast to ShowMessageFromWX.Req before it is handled, and
        // any other type leaves the activity open.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                finishActivity();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                handleShowMessage((ShowMessageFromWX.Req)req);
                break;
            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // Every response from WeChat is treated as a share result.
        dealShareResp(resp);
    }

    /**
     * 分享到微信时返回码的处理
     *
     * @param baseResp
     */
    private void dealShareResp(com.tencent.mm.opensdk.modelbase.BaseResp baseResp) {
        // Each case assigns result, so the initial 0 is never shown. Example: ERR_USER_CANCEL
        // shows share_cancel, and any code not listed shows share_unknown.
        int result = 0;
        Logger.e("dealShareResp resp is " + baseResp.errCode + ",errStr is " + baseResp.errStr);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.share_ok;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.share_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.share_denied;
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                result = R.string.share_failed;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.share_unsupport;
                break;
            case BaseResp.ErrCode.ERR_COMM:
                result = R.string.share_err;
                break;
            default:
                result = R.string.share_unknown;
                break;
        }
        // The toast is shown before finishing, with this activity as context; the screen then
        // closes whatever the outcome.
        CustomToast.showShortToastCenter(this,result);
        finishActivity();
    }

    /**
     * Single place the request and response paths use to close the screen.
     */
    private void finishActivity() {
        finish();
    }

    /**
     * Closes the screen; the cast at the start throws ClassCastException if the message's media
     * object is not a WXAppExtendObject.
     */
    private void handleShowMessage(ShowMessageFromWX.Req req) {
        com.tencent.mm.opensdk.modelmsg.WXAppExtendObject wxMessage = (com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) req.message.mediaObject;
        finish();
    }
}
