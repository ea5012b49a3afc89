/*
 * Drives the app from launch under Robolectric with native graphics, against the local
 * ForumServer. It plays the splash screen, follows the intent the splash starts into MainActivity,
 * and waits for content. For each screen it prints the visible texts and saves a PNG under
 * target/screens. Looper time is moved forward by hand throughout, since waiting alone does not
 * advance Robolectric's main-looper clock.
 */
package com.lanrivik.hdao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivik.hdao.activity.MainActivity;
import com.lanrivik.hdao.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app in its host, Robolectric, against the stand-in server.
 * Run with {@code mvn -B test -Dtest=AppStart}; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The first call starts the server and points AppConfig and the upload URL at it, and it
        // must come before any activity is built; the later call for the printout returns the same
        // instance.
        TestSupport.server();
        // Granted up front so the permission request made when the splash ends finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("stand-in server: " + TestSupport.server().url());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash animation runs; its end asks for the permissions and opens the main screen.
        TestSupport.await("the splash to open MainActivity", () -> {
            // await() itself only idles the looper without moving its clock, so each poll also
            // advances 200 ms to let the splash animation progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // peek leaves the intent queued, so it can still be taken once the splash image has
            // been captured.
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        // Glide hands the splash image over shortly after the animation ends; draw it at full alpha.
        TestSupport.await("the splash image", () -> welcome.<ImageView>findViewById(R.id.iv_splash).getDrawable() != null);
        welcome.findViewById(R.id.ll_root).clearAnimation();
        show("WelcomeActivity", welcome);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("splash finished: " + welcome.isFinishing() + ", next: " + next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // texts() ends every entry with a newline, so this holds as soon as any visible TextView
        // has text.
        TestSupport.await("the boards from the stand-in", () -> texts(main.getWindow().getDecorView()).contains("\n"));
        // Twenty rounds give 2 s of looper time (20 × 100 ms) and about 1 s of real time (20 × 50
        // ms), so results from background threads can post and run before the capture.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        show("MainActivity", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " shows:\n" + texts(root));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A decor view that was never laid out has width and height 0; the capture then falls back
        // to 480 × 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is INVISIBLE or GONE drops its whole subtree, so text inside a hidden
        // container is not reported.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
