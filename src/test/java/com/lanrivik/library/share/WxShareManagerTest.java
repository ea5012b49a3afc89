/*
 * Drives WxShareManager under Robolectric, where WeChat is absent, and reads each outcome from the
 * latest toast. One test copies a PNG from the test server into the app cache, so that a real file
 * path can serve as the picture. It then shares every content kind and checks that each ends in
 * the install message, while a path that was never written ends in the missing-file message. The
 * other test decodes a resource at a high density to reach the case where the picture already has
 * the thumbnail's size.
 */
package com.lanrivik.library.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrivik.hdao.TestSupport;
import com.lanrivik.library.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Each of the four share kinds, with WeChat not installed, ends in its message; a missing picture file in its own. */
@RunWith(RobolectricTestRunner.class)
public class WxShareManagerTest {

    @Test
    public void shareKindsWithoutWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As AppBaseActivity gets it.
        WxShareManager wx = WxShareManager.getInstance(app, "YOUR_WECHAT_APP_ID");
        // The picture must exist on disk, so the server's PNG is copied into the cache;
        // REPLACE_EXISTING lets a rerun overwrite the earlier copy.
        File picture = new File(app.getCacheDir(), "share.png");
        try (InputStream in = new URL(TestSupport.server().url() + "/img/share.png").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String install = app.getString(R.string.please_install_wechat);

        // Five contents cover the four kinds, and the webpage kind is given once a resource id of
        // -1 and once a file path for its picture.
        WxShareManager.ShareContent[] kinds = {
                wx.new ShareContentText("文字"),
                wx.new ShareContentPic(R.mipmap.icon_load_no_picture),
                wx.new ShareContentPicPath(picture.getPath()),
                wx.new ShareContentWebpage("标题", "描述", "http://localhost/post", -1),
                wx.new ShareContentWebpage("标题", "描述", "http://localhost/post", picture.getPath())};
        for (WxShareManager.ShareContent kind : kinds) {
            // Resetting before each share makes the latest toast belong to this kind alone, and
            // the kind's class name labels any failure.
            ShadowToast.reset();
            wx.shareByWeixin(kind, WxShareManager.SHARE_WEIXIN_CIRCLE);
            assertEquals(kind.getClass().getSimpleName(), install, ShadowToast.getTextOfLatestToast());
        }

        ShadowToast.reset();
        // This path inside the cache is never created, so the share stops at the missing-file
        // message instead of the install one.
        wx.shareByWeixin(wx.new ShareContentPicPath(new File(app.getCacheDir(), "none.png").getPath()), WxShareManager.SHARE_WEIXIN);
        assertEquals(app.getString(R.string.share_nead_file), ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode decodes the bitmap for real, so its pixel size follows the density
     * qualifier.
     */
    @Test
    @Config(qualifiers = "1000dpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureAlreadyOfTheThumbnailSize() {
        Application app = RuntimeEnvironment.getApplication();
        WxShareManager wx = WxShareManager.getInstance(app, "YOUR_WECHAT_APP_ID");
        // At 1000 dpi the 32 px heart decodes to 200 by 200 px, the thumbnail's own size.
        wx.shareByWeixin(wx.new ShareContentPic(R.mipmap.icon_heart_red), WxShareManager.SHARE_WEIXIN);
        // The share still reaches the install check, so a picture already at thumbnail size does
        // not stop it any earlier.
        assertEquals(app.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
