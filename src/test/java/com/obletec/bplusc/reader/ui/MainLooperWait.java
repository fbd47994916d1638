/*
 * Runs Robolectric's paused main looper in a loop. Each pass runs the queued work, checks the
 * condition, and then blocks briefly for new messages. The test fails once twenty seconds pass
 * without the condition holding.
 */
package com.obletec.bplusc.reader.ui;

import static android.os.Looper.getMainLooper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

/**
 * Test support: runs the main looper until a condition holds, waiting (up to 20 s) for the
 * messages that the request queue's and the app's background threads post to it.
 */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        ShadowPausedLooper main = Shadow.extract(getMainLooper());
        // Queued work runs first, so a condition that this work already meets returns without any
        // wait.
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
}
