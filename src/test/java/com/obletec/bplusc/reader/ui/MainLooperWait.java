package com.obletec.bplusc.reader.ui;

import static android.os.Looper.getMainLooper;

import android.os.Handler;

import com.netlib.http.request.HttpRequestQueue;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: runs the main looper until a condition holds, waiting (up to 20 s) for the
 * messages that the request queue's and the app's background threads post to it; or runs the
 * GET request queue and the main looper until neither has work left (before the content server
 * stops, so that no request the test started goes out after it).
 */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        ShadowPausedLooper main = Shadow.extract(getMainLooper());
        main.idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 20 s");
            }
            // Returns as soon as a background thread posts to the main looper.
            main.poll(100);
            main.idle();
        }
    }

    public static void drainRequestQueue() {
        try {
            Field field = HttpRequestQueue.class.getDeclaredField("handler");
            field.setAccessible(true);
            ShadowPausedLooper queue = Shadow.extract(((Handler) field.get(HttpRequestQueue.getInstance())).getLooper());
            ShadowPausedLooper main = Shadow.extract(getMainLooper());
            do {
                main.idle();
                // Waits until the queue's thread has run every request posted so far.
                queue.idle();
            } while (!main.isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
