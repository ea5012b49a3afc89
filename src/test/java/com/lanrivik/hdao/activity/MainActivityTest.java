/*
 * Tests the main screen, namely its tabs, drawer header, ad data, update check, direct-link
 * dialog, drawer and options menus, and the events for user info and theme, against the test
 * server. Its static helpers are shared with the other screen tests: start launches the activity,
 * started drains the started-activity queue, colour compares images by a centre pixel, and dialog
 * reads the showing dialog. setUp stores a user with a known nickname before any test starts the
 * screen. The update test swaps the static AppConfig.UPDATE_URL to a second server with edited
 * data and restores it afterwards.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.Subject;
import com.lanrivik.hdao.model.UserImageModel;
import com.lanrivik.library.helper.DayNightHelper;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ForumServer;

/** The main screen, its drawer, its header label, the update check and the events it follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // The user is stored before start, so the header shows this nickname and avatar.
        UserImageModel user = new UserImageModel(R.mipmap.image3, 3);
        user.setNickName("测试猫");
        Hawk.put("USER_IMAGE_INFO_KEY", user);
    }

    /** Starts the main screen by the intent the splash builds. */
    static MainActivity start() {
        // The intent names only the component and carries no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Takes every activity started so far and returns the first of the class, or null. */
    static Intent started(Activity activity, Class<?> cls) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a later call sees only newer starts; intents without a component are skipped, and
        // passing Object.class simply drains the queue.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (found == null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** The colour at the centre of the drawable drawn small (the placeholder images are solid colours). */
    static int colour(Drawable drawable) {
        // Drawing into an 8 by 8 bitmap and reading pixel (4, 4) gives one colour per solid image,
        // so two drawables can be compared whatever their size.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    static int colour(int resId) {
        return colour(RuntimeEnvironment.getApplication().getDrawable(resId));
    }

    /** The texts of the latest dialog while it shows, else null. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is dismissed, so assertNull(dialog()) means
        // nothing is on screen.
        return dialog != null && dialog.isShowing() ? Dialogs.texts(dialog.getWindow().getDecorView()) : null;
    }

    @Test
    public void showsTabsDrawerHeaderAdAndUpdateToast() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tab_layout_home);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(main.getResources().getStringArray(R.array.home_head_items)[i], tabs.getTabAt(i).getText());
        }
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The label is a fixed prefix followed by the nickname stored in setUp.
        assertEquals("昵称 ： 测试猫", ((TextView) header.findViewById(R.id.tv_nick_name)).getText().toString());
        ImageView head = header.findViewById(R.id.iv_head);
        TestSupport.await("the avatar", () -> head.getDrawable() != null);
        assertEquals(colour(R.mipmap.image3), colour(head.getDrawable()));
        // The stand-in's ad page gives the subtitle and the drawer background.
        TextView sub = header.findViewById(R.id.tv_nav_header_sub);
        // Both the subtitle and the drawer background come from the server's ad data, and both
        // must arrive before the wait ends.
        TestSupport.await("the ad", () -> sub.getText().toString().equals("岛上新功能：离线看帖")
                && main.findViewById(R.id.nav_view).getBackground() instanceof BitmapDrawable);
        // The stand-in's build 131 is newer and not forced: a toast, no dialog.
        TestSupport.await("the update toast", () -> "新版本发布了，去更新吧".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
    }

    @Test
    public void updateIsForcedOnlyByItsDescriptionAndOnlyAbove130() throws Exception {
        // Forcing takes both a build above 130 and the forced text in the description: 131 with it
        // shows the dialog, while 130 with it shows nothing.
        ForumServer forced = updateServer("131", "强制更新：修复若干问题");
        ForumServer old = updateServer("130", "强制更新");
        // UPDATE_URL is static and shared by every test, so it is saved here and restored in
        // finally.
        String url = AppConfig.UPDATE_URL;
        try {
            AppConfig.UPDATE_URL = forced.url() + "/update/check";
            MainActivity main = start();
            TestSupport.await("the forced-update dialog", () -> dialog() != null);
            assertTrue(dialog().contains("您的版本过低，请先更新!!"));
            UiFinder.clickInDialog("去更新");
            assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
            // Dismissing the dialog keeps it from being seen by the dialog() check in the second
            // half.
            ShadowDialog.getLatestDialog().dismiss();

            ShadowToast.reset();
            AppConfig.UPDATE_URL = old.url() + "/update/check";
            start();
            // Thirty rounds of 50 ms of looper time plus a real sleep give the request about 1.5
            // seconds; no toast and no dialog then means build 130 is not treated as newer.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals(0, ShadowToast.shownToastCount());
            assertNull(dialog());
        } finally {
            AppConfig.UPDATE_URL = url;
            forced.stop();
            old.stop();
        }
    }

    /** A second stand-in whose data differ from the usual only in the update entry. */
    private static ForumServer updateServer(String build, String description) throws Exception {
        // Reads the server's data file, edits the fields under update.data and writes the result
        // to a temp file for the new server.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(ForumServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("update").getAsJsonObject("data").addProperty("buildVersionNo", build);
        data.getAsJsonObject("update").getAsJsonObject("data").addProperty("buildUpdateDescription", description);
        File file = File.createTempFile("forum-data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property points the new server at the edited file only while it starts; clearing it
        // in finally lets later servers read the usual data.
        System.setProperty("forum.data", file.getPath());
        try {
            return ForumServer.start(0);
        } finally {
            System.clearProperty("forum.data");
        }
    }

    @Test
    public void headerLabelFollowsTheTabAndOpensALinkFromTheClipboard() {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.view_pager_home);
        TextView label = main.findViewById(R.id.tv_direct_url);
        String[] labels = {"直达", "搜索历史", "搜索收藏"};
        // Going back to page 0 at the end checks that the label returns after leaving the first
        // tab.
        for (int page : new int[] {0, 1, 2, 0}) {
            pager.setCurrentItem(page);
            assertEquals(labels[page], label.getText().toString());
        }
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds other text before the link; the dialog check shows only the link is
        // put into the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "看这个 https://www.nmmnm.co/showmsg/forumid/1/tid/1023"));
        main.findViewById(R.id.rl_direct_url).performClick();
        assertTrue(dialog().contains("请输入站内网址\nhttps://www.nmmnm.co/showmsg/forumid/1/tid/1023\n"));
        // Confirming opens the thread detail with fid 1 and tid "1023", both taken from the link's
        // path.
        Dialogs.confirm(null);
        Subject.DataEntity thread = (Subject.DataEntity) started(main, PostDetailActivity.class).getSerializableExtra("PASS_DATA");
        assertEquals(1, thread.getFid());
        assertEquals("1023", thread.getTid());
        // Clipboard text without a link leaves the field empty; input without "http" is refused.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "没有链接"));
        main.findViewById(R.id.rl_direct_url).performClick();
        assertFalse(dialog().contains("没有链接"));
        // Input without "http" is refused with a toast and starts nothing.
        Dialogs.confirm("www.example.org/page");
        assertEquals("连接有误，不能跳转", Dialogs.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Another site goes to the browser.
        main.findViewById(R.id.rl_direct_url).performClick();
        // A link to another site is opened as an intent whose data is that link.
        Dialogs.confirm("https://example.org/page");
        assertEquals("https://example.org/page", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerMenuAndHeaderOpenTheirScreens() {
        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: each menu id must start the screen at the same
        // index.
        int[] items = {R.id.nav_two, R.id.nav_three, R.id.nav_night, R.id.nav_four, R.id.nav_five, R.id.nav_seven, R.id.nav_eight};
        Class<?>[] screens = {CacheManagerActivity.class, ModelManagerActivity.class, CookieManagerActivity.class,
                CheckUpdateActivity.class, KeywordFilterActivity.class, ContributionActivity.class, UnLockGalleryActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertNotNull(screens[i].getSimpleName(), started(main, screens[i]));
        }
        String[] backgrounds = {"开屏设置", "看帖背景设置"};
        for (int i = 0; i < 2; i++) {
            nav.getMenu().performIdentifierAction(R.id.nav_six, 0);
            UiFinder.clickInDialog(backgrounds[i]);
            // The chosen option's index becomes the int "PASS_DATA" extra; the default of -1 would
            // fail both checks.
            assertEquals(i, started(main, BackGroundSetting.class).getIntExtra("PASS_DATA", -1));
        }
        nav.getHeaderView(0).findViewById(R.id.rl_user_info).performClick();
        assertNotNull(started(main, EditUserInfoActivity.class));
        nav.getHeaderView(0).findViewById(R.id.tv_my_collect).performClick();
        assertNotNull(started(main, PostExportActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertNotNull(started(main, AboutActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_share_app);
        assertTrue(dialog().contains("朋友圈"));
    }

    @Test
    public void userInfoAndThemeEventsRefreshHeaderAndColours() {
        MainActivity main = start();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        UserImageModel user = new UserImageModel(R.mipmap.image5, 5);
        user.setNickName("新名字");
        Hawk.put("USER_IMAGE_INFO_KEY", user);
        // The header reads the new user from Hawk only when this event arrives, so Hawk is written
        // before it is sent.
        CommonConfig.sendRxBus("CHANGE_IMAGE_INFO_CODE");
        ImageView head = header.findViewById(R.id.iv_head);
        TestSupport.await("the new avatar", () -> head.getDrawable() != null && colour(head.getDrawable()) == colour(R.mipmap.image5));
        assertEquals("昵称 ： 新名字", ((TextView) header.findViewById(R.id.tv_nick_name)).getText().toString());

        // Night mode is set before the theme event; finally sets day again so later tests start in
        // day mode.
        new DayNightHelper(main).setMode(DayNightHelper.DayNight.NIGHT);
        try {
            CommonConfig.sendRxBus("CHANGE_THEME_CODE");
            TestSupport.await("the theme event", () -> true);
            assertEquals(main.getResources().getColor(R.color.tool_bar_color_night),
                    ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
            assertEquals(main.getResources().getColor(R.color.global_main_black_night),
                    ((TextView) header.findViewById(R.id.tv_nick_name)).getCurrentTextColor());
        } finally {
            new DayNightHelper(main).setMode(DayNightHelper.DayNight.DAY);
        }
    }
}
