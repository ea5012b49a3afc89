/*
 * Shares text, images and web pages to WeChat through its open SDK. A singleton holds an IWXAPI
 * that is registered with the app ID. shareByWeixin sends a ShareContent to one builder method
 * according to its share way. Each builder fills a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req with a timestamped transaction and the chosen scene, and sends it only if
 * checkWeixin passes. Failures show centred toasts. createShareDialog maps action-sheet buttons to
 * scenes, and handleIntent forwards callback intents to the SDK.
 */
package com.lanrivik.library.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.lanrivik.library.R;
import com.lanrivik.library.views.ActionSheetDialogBuilder;
import com.lanrivik.library.views.CustomToast;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public final class WxShareManager {

    /**
     * Compared with the installed WeChat's reported API level in isSupportTimeLine; a lower level
     * blocks timeline sharing.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = Build.TIMELINE_SUPPORTED_SDK_INT;          // 判断朋友圈功能是否支持的api版本

    /**
     * These codes are what ShareContent.getShareWay returns and what shareByWeixin switches on.
     */
    public static final int WEIXIN_SHARE_WAY_TEXT = 1;          //发送文字信息
    public static final int WEIXIN_SHARE_WAY_PIC = 2;           //发送图片
    public static final int WEIXIN_SHARE_WAY_WEBPAGE = 3;       //发送网页
    public static final int WEIXIN_SHARE_WAY_PIC_PATH = 4;      //发送图片

    /**
     * Scene values written into req.scene: SHARE_WEIXIN sends to a chat, SHARE_WEIXIN_CIRCLE posts
     * to the timeline.
     */
    public static final int SHARE_WEIXIN = SendMessageToWX.Req.WXSceneSession;
    public static final int SHARE_WEIXIN_CIRCLE = SendMessageToWX.Req.WXSceneTimeline;
    /**
     * typeModels and typeNames are parallel arrays indexed by button position: 0 is chat, 1 is
     * timeline, and 2 is cancel, where -1 tells the dialog not to call the listener.
     */
    private static int[] typeModels = new int[]{SHARE_WEIXIN, SHARE_WEIXIN_CIRCLE, -1};
    private static String[] typeNames = new String[]{"微信", "朋友圈", "cancel"};
    /**
     * Side length in pixels of the square thumbnail made in sharePicture.
     */
    private static final int THUMB_SIZE = 200;
    public static final String LOG_TAG = "WxShareManager";

    /**
     * Holds the application context, so the static singleton does not keep the caller's Activity
     * reachable.
     */
    private Context mContext;
    private IWXAPI wxApi;
    private static WxShareManager instance;
    /**
     * Static, and set only by the constructor, so it holds the app ID of the first getInstance
     * call.
     */
    private static String weixinAppId;

    /**
     * weixinAppId must be assigned before initWeixinShare runs, because that method reads the
     * static field.
     */
    private WxShareManager(Context context, String appID) {
        this.mContext = context.getApplicationContext();
        weixinAppId = appID;
        initWeixinShare(mContext);
    }

    /**
     * Only the first context's application context and app ID are kept. Later calls return the
     * existing instance and ignore their arguments.
     */
    public static WxShareManager getInstance(Context context, String appID) {
        if (instance == null) {
            instance = new WxShareManager(context, appID);
        }
        return instance;
    }

    /**
     * shareModel is a scene value. An unknown share way falls to default and does nothing, with no
     * toast.
     */
    public void shareByWeixin(ShareContent content, int shareModel) {
        switch (content.getShareWay()) {
            case WEIXIN_SHARE_WAY_TEXT:
                shareText(shareModel, content);
                break;
            case WEIXIN_SHARE_WAY_PIC:
                sharePicture(shareModel, content);
                break;
            case WEIXIN_SHARE_WAY_PIC_PATH:
                sharePicturePath(shareModel, content);
                break;
            case WEIXIN_SHARE_WAY_WEBPAGE:
                shareWebPage(shareModel, content);
                break;
            default:
                break;
        }
    }

    /**
     * The boolean result of registerApp is only logged, so a failed registration does not stop
     * later sends.
     */
    private void initWeixinShare(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, weixinAppId, true);
        Logger.e("registerApp is " + wxApi.registerApp(weixinAppId));
    }

    /**
     * 分享文字
     */
    private void shareText(int shareModel, ShareContent shareContent) {
        final String text = shareContent.getContent();
        // 初始化一个 WXTextObject 对象
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The text is also used as the message description.
        msg.description = text;

        // 构造一个 Req
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare"); // transaction用于唯一标识一个请求
        req.message = msg;
        req.scene = shareModel;

        // The request is built first and the check only gates sendReq; checkWeixin has already
        // shown a toast when it returns false.
        if (!checkWeixin(shareModel)) {
            return;
        }
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 分享图片
     */
    private void sharePicture(int shareModel,
                              ShareContent shareContent) {
        // decodeResource returns null when the resource cannot be decoded as an image, which
        // aborts the share with a toast.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPicResource());
        if (null == bmp) {
            CustomToast.showLongToastCenter(mContext, R.string.share_need_pic);
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail must be created before recycle(), since the scaled copy is taken from bmp.
        // The thumbnail is 200 by 200 regardless of aspect ratio; a bmp of that size is returned
        // itself and is not recycled here.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = WxShareUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = shareModel;

        if (!checkWeixin(shareModel)) {
            return;
        }
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 分享图片路径
     */
    private void sharePicturePath(int shareModel,
                                  ShareContent shareContent) {
        // picPath must not be null, since new File(null) throws NullPointerException.
        final String picPath = shareContent.getPicPath();
        // 判断图片是否存在
        File file = new File(picPath);
        if (!file.exists()) {
            CustomToast.showLongToastCenter(mContext, R.string.share_nead_file);
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        // The image is passed by path rather than as a bitmap; only the thumbnail is decoded here.
        imgObj.setImagePath(picPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        msg.thumbData = WxShareUtil.compressImage2ByteArray(WxShareUtil.getImageThumbnail(picPath, 600), true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = buildTransaction("imgPathshareappdata");
        req.message = msg;
        req.scene = shareModel;

        if (!checkWeixin(shareModel)) {
            return;
        }
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 分享网页
     */
    private void shareWebPage(int shareModel, ShareContent shareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getURL();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // Picks the thumbnail source. A resource id other than -1 comes first, then a non-empty
        // file path, and otherwise no thumbnail is set. For example, the String constructor leaves
        // picResource at -1 and uses the path.
        if (-1 != shareContent.getPicResource()) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPicResource());
            if (null == bmp) {
                CustomToast.showLongToastCenter(mContext, R.string.share_need_pic);
                return;
            }
            // Unlike sharePicture, the resource bitmap is passed without scaling to THUMB_SIZE.
            msg.thumbData = WxShareUtil.bmpToByteArray(bmp, true);

        } else if (!TextUtils.isEmpty(shareContent.getPicPath())) {
            final String picPath = shareContent.getPicPath();
            // 判断图片是否存在
            File file = new File(picPath);
            if (!file.exists()) {
                CustomToast.showLongToastCenter(mContext, R.string.share_nead_file);
                return;
            }
            Bitmap bmp = BitmapFactory.decodeFile(picPath);
            // A file that exists but does not decode still shares the page, just without a
            // thumbnail.
            if (!(null == bmp)) {
                msg.thumbData = WxShareUtil.compressImage2ByteArray(bmp, true); // 设置略缩图
            }
        }
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareModel;

        if (!checkWeixin(shareModel)) {
            return;      //检查
        }
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Static, so it needs no manager instance. The listener receives a scene value, and the cancel
     * button gets no callback.
     */
    public static Dialog createShareDialog(Context context,
                                           final ShareDialogListener shareDialogListener) {
        ActionSheetDialogBuilder builder = new ActionSheetDialogBuilder(context);
        builder.setButtons(typeNames, false, new ActionSheetDialogBuilder.ActionSheetDialogOnClickListener() {
            @Override
            public void onClick(Dialog dialog, int whichButton) {
                // whichButton indexes typeModels, so the buttons must stay in the same order as
                // typeNames.
                int type = typeModels[whichButton];
                if (type != -1) {
                    shareDialogListener.shareByType(type);
                }
            }
        });
        return builder.create();
    }

    /**
     * shareByType receives SHARE_WEIXIN or SHARE_WEIXIN_CIRCLE from the share dialog.
     */
    public interface ShareDialogListener {
        void shareByType(int shareModel);
    }

    /**
     * A non-static inner class with a private constructor, so only classes nested here can extend
     * it. Every instance needs an enclosing manager, for example manager.new
     * ShareContentText("hi").
     */
    public abstract class ShareContent {

        private ShareContent() {
        }

        // 分享文字
        protected abstract String getContent();         // 分享文字

        // 分享图片
        protected abstract String getPicPath();         // 图片路径

        /**
         * Returns -1 when there is no resource, which shareWebPage treats as "use the path
         * instead".
         */
        protected abstract int getPicResource();        // 图片资源

        // 分享网页
        protected abstract String getURL();             // URL

        protected abstract String getTitle();           // 标题

        protected abstract int getShareWay();           // 分享的方式
    }

    /**
     * Carries only text; the other getters return null or -1.
     */
    public class ShareContentText extends ShareContent {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getPicPath() {
            return null;
        }

        @Override
        protected int getPicResource() {
            return -1;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_TEXT;
        }
    }

    /**
     * Carries only a drawable resource id, which sharePicture decodes.
     */
    public class ShareContentPic extends ShareContent {
        private int picResource;

        public ShareContentPic(int picResource) {
            this.picResource = picResource;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getPicPath() {
            return null;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_PIC;
        }

    }

    /**
     * Each constructor sets one thumbnail source. The int form leaves picPath null; the String
     * form leaves picResource at its -1 default. That difference steers shareWebPage's branch.
     */
    public class ShareContentWebpage extends ShareContent {
        private String title;
        private String content;
        private String url;
        private int picResource = -1;
        private String picPath;

        public ShareContentWebpage(String title, String content,
                                   String url, int picResource) {
            super();
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }

        public ShareContentWebpage(String title, String content,
                                   String url, String picPath) {
            super();
            this.title = title;
            this.content = content;
            this.url = url;
            this.picPath = picPath;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected String getPicPath() {
            return picPath;
        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_WEBPAGE;
        }

    }

    /**
     * Carries only a file path, which sharePicturePath checks for existence before sharing.
     */
    public class ShareContentPicPath extends ShareContent {
        private String picPath;

        public ShareContentPicPath(String path) {
            this.picPath = path;
        }

        @Override
        protected String getPicPath() {
            return picPath;
        }

        @Override
        protected int getPicResource() {
            return -1;
        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_PIC_PATH;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }
    }

    /**
     * Appends the current time in milliseconds, so type "webpage" at 1234 ms gives "webpage1234".
     * A null type gives only the digits, and two requests of one type in the same millisecond get
     * equal strings.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the SDK's result of opening the WeChat app.
     */
    public boolean launchWX() {
        return wxApi.openWXApp();
    }

    public boolean isSupportTimeLine() {
        return wxApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * Any exception thrown by the SDK check is treated as not installed.
     */
    public boolean isWXAppInstalled() {
        try {
            return wxApi.isWXAppInstalled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Installation is checked first. Timeline support is checked only for the timeline scene, so a
     * chat share needs only an installed app. Each failure shows its own toast.
     */
    private boolean checkWeixin(int shareModel) {
        if (!isWXAppInstalled()) {
            CustomToast.showLongToastCenter(mContext, R.string.please_install_wechat);
            return false;
        } else if (shareModel == SHARE_WEIXIN_CIRCLE && !isSupportTimeLine()) {
            CustomToast.showLongToastCenter(mContext, R.string.share_upsupport_timeline);
            return false;
        }
        return true;
    }

    /**
     * Passes an incoming intent to the SDK, which reports the parsed request or response to
     * handler; nothing happens while wxApi is null.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (wxApi != null) {
            wxApi.handleIntent(intent, handler);
        }
    }
}
