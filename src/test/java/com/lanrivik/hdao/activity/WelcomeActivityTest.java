/*
 * Runs the splash screen under Robolectric with native graphics, stepping the main looper until
 * its animation requests permissions. It then answers that request with every permission granted
 * or every one denied, and checks whether the main screen starts and whether the splash finishes.
 * A second test stores a background choice through Hawk under one key and reads back the colour
 * the splash image shows. The choices are no entry, a bundled resource and a PNG file in the cache
 * directory.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.model.BgWelcome;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The splash shows its background, and its animation's end asks for the permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    /** Starts the splash as the launcher does and plays the animation until it asks for permissions. */
    private static WelcomeActivity startAndAsk() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each poll advances the looper by 200 ms so the animation's delayed callbacks run; the
        // wait ends once any permission request has been recorded.
        TestSupport.await("the permission request", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(welcome).getLastRequestedPermission() != null;
        });
        return welcome;
    }

    private static void answer(WelcomeActivity welcome, int result) {
        PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // Every requested permission gets the same result, so one call covers grant-all or
        // deny-all; idling afterwards runs anything the result handler posts.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedOpensMainAndFinishes_refusedShowsPermissionDialog() {
        WelcomeActivity welcome = startAndAsk();
        assertTrue(Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        answer(welcome, PackageManager.PERMISSION_GRANTED);
        assertNotNull(MainActivityTest.started(welcome, MainActivity.class));
        assertTrue(welcome.isFinishing());

        // A fresh splash is built for the refusal case because the first one is already finishing.
        WelcomeActivity refused = startAndAsk();
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertNull(MainActivityTest.started(refused, MainActivity.class));
        assertFalse(refused.isFinishing());
        // A refusal keeps the splash open and shows a dialog whose texts include the help string.
        assertTrue(MainActivityTest.dialog().contains(refused.getString(R.string.string_help_text)));
    }

    @Test
    public void showsStoredBackgroundOrDefault() throws Exception {
        Hawk.delete("BG_WELCOME_PATH_KEY");
        assertEquals(MainActivityTest.colour(R.mipmap.bg_welcome), shown());
        // A stored entry carrying a resource id must show that bundled image instead of the
        // default one.
        Hawk.put("BG_WELCOME_PATH_KEY", new BgWelcome(R.mipmap.bg_welcome_2, "local_pci" + R.mipmap.bg_welcome_2));
        assertEquals(MainActivityTest.colour(R.mipmap.bg_welcome_2), shown());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash-test.png");
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // This opaque green, written to an 8 by 8 PNG, is the value shown() must read back when
        // the stored entry has id 0 and a file path; PNG is lossless, so the colour comes back
        // exactly.
        green.eraseColor(0xFF00AA00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Hawk.put("BG_WELCOME_PATH_KEY", new BgWelcome(0, file.getPath()));
        assertEquals(0xFF00AA00, shown());
        // Removing the key last stops the file background from reaching other tests that start the
        // splash.
        Hawk.delete("BG_WELCOME_PATH_KEY");
    }

    /** The colour the splash image shows once Glide has loaded it. */
    private static int shown() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView splash = welcome.findViewById(R.id.iv_splash);
        // The image arrives after setup returns, so the drawable is polled for rather than read at
        // once.
        TestSupport.await("the splash image", () -> splash.getDrawable() != null);
        return MainActivityTest.colour(splash.getDrawable());
    }
}
