/*
 * Broadcast receiver that registers itself in its constructor for headset-plug and
 * audio-becoming-noisy broadcasts, turns each into a boolean for HeadSetCallback, and unregisters
 * in release. unregister is only another name for release.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the headset: plugging it in or pulling it out is told to the callback. Registered on
 * construction until release (or unregister).
 */
public class HeadSetPlugListenner extends BroadcastReceiver {

    private Context context;

    private HeadSetCallback callback;

    public HeadSetPlugListenner(Context context, HeadSetCallback callback) {
        this.context = context;
        this.callback = callback;
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registration happens at construction, so a listener starts reporting as soon as it is
        // built.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (callback == null) {
            return;
        }
        // Becoming noisy is reported as unplugged, whatever the headset state.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            callback.onHeadSetPlugged(false);
        } else if (!isInitialStickyBroadcast()) {
            callback.onHeadSetPlugged(intent.getIntExtra("state", 0) == 1);
        }
    }

    /**
     * Clearing the callback makes onReceive return early if a broadcast still arrives.
     */
    public void release() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
        context = null;
        callback = null;
    }

    public void unregister() {
        release();
    }
}
