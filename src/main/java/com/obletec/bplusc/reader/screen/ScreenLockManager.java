/*
 * A process-wide singleton holding one screen-dim wake lock, created on the first lock call and
 * acquired at most once.
 */
package com.obletec.bplusc.reader.screen;

import android.content.Context;
import android.os.PowerManager;

import com.obletec.bplusc.util.ContextUtil;

/**
 * Keeps the screen on while reading in the dark theme (lock), until unlock.
 */
public class ScreenLockManager {

    private static ScreenLockManager instance;

    private PowerManager.WakeLock wakeLock;

    public static synchronized ScreenLockManager getInstance() {
        if (instance == null) {
            instance = new ScreenLockManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void lock() {
        if (wakeLock == null) {
            PowerManager power = (PowerManager) ContextUtil.getContext().getSystemService(Context.POWER_SERVICE);
            // Created once and reused for every later lock call.
            wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "reader:screen");
        }
        // Wake locks are reference counted by default, so acquiring only when not held lets the
        // single release in unlock undo any number of lock calls.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void unlock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
