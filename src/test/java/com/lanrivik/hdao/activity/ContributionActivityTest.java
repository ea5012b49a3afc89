/*
 * Drives the donate screen's option sheets. choose() taps one of the screen's buttons, requires
 * the latest dialog to be showing, taps the named option and requires the sheet to close. One test
 * saves the QR code to external storage and checks the file, the media-scan broadcast and the
 * refusal when storage is gone. The other copies the account to the clipboard and opens the
 * payment app only once the package manager can resolve its launcher.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanrivik.hdao.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The donate screen's sheet (drawer item nav_seven starts it with a plain intent). */
@RunWith(RobolectricTestRunner.class)
public class ContributionActivityTest {
    /** The payment app the screen checks for and opens. */
    private static final String PAY_APP = "com.eg.android.AlipayGphone";

    private static void choose(ContributionActivity activity, int button, String option) {
        activity.findViewById(button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        UiFinder.clickInDialog(option);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void savesTheQrCodeAsAnImageFileOnlyWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deleted first so the decode below reads the file written by this save.
        File file = new File(Environment.getExternalStorageDirectory(), "picture/qr_code.png");
        file.delete();
        ContributionActivity activity = Robolectric.buildActivity(ContributionActivity.class).setup().get();

        choose(activity, R.id.tv_one, "保存二维码");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Decoding proves the file is a readable image, not merely present.
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked: it must be a media scan naming the saved path.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());

        file.delete();
        // With storage removed, the save is refused and no file is written; the second button's
        // sheet offers the same option.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(activity, R.id.tv_two, "保存二维码");
        assertEquals("找不到sdcard", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }

    @Test
    public void copiesTheAccountAndOpensThePaymentAppOnlyWhenInstalled() {
        ContributionActivity activity = Robolectric.buildActivity(ContributionActivity.class).setup().get();
        choose(activity, R.id.tv_two, "复制支付账号");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("donate@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.tv_one, "跳转支付宝捐赠");
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        // Nothing is started while the payment package is not installed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers the package, a launcher activity and its MAIN/LAUNCHER filter, so a launch
        // intent for the package resolves to that component.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PAY_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PAY_APP;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(PAY_APP, PAY_APP + ".Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        choose(activity, R.id.tv_one, "跳转支付宝捐赠");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        // The third button closes the screen.
        activity.findViewById(R.id.tv_three).performClick();
        assertTrue(activity.isFinishing());
    }
}
