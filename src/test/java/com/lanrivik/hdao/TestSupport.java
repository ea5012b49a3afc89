package com.lanrivik.hdao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.library.views.pickimage.UploadHelper;

import java.util.concurrent.Callable;

import stubs.server.ForumServer;

/** Test helpers: the stand-in server with the app's settings pointed at it, and waiting on the main looper. */
public final class TestSupport {
    /**
     * One server is shared by every test in the JVM.
     */
    private static ForumServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once and points every service address of the app at it. */
    public static synchronized ForumServer server() {
        if (server == null) {
            try {
                server = ForumServer.start(0);
            } catch (java.io.IOException e) {
                // Wrapped so callers need no checked exception and the test fails with the cause.
                throw new AssertionError(e);
            }
            // Set only after the start, so every address carries the port the server actually got.
            AppConfig.BASE_URL = server.url() + "/api/";
            AppConfig.UPDATE_URL = server.url() + "/update/check";
            AppConfig.AD_URL = server.url() + "/ad.html";
            UploadHelper.UPLOAD_PICTURE_URL = server.url() + "/upload";
        }
        return server;
    }

    /** Runs the main looper until the condition holds (background work may post to it), or fails after 15 s. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            // The condition is checked before idling, so a condition that already holds costs one
            // final idle only.
            while (!condition.call()) {
                // Runs whatever background threads have posted; the sleep below gives those
                // threads time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Drains what was posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
