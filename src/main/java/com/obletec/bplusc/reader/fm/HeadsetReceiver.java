/*
 * Broadcast receiver that pauses the radio service on an audio-becoming-noisy broadcast, or on a
 * headset-plug broadcast whose state is 0.
 */
package com.obletec.bplusc.reader.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the radio when the headset is unplugged.
 */
class HeadsetReceiver extends BroadcastReceiver {

    final RadioFMService service;

    HeadsetReceiver(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A headset-plug intent without a state extra also counts as unplugged, because the
        // default is 0. Pausing happens only while the service's playing flag is set.
        boolean unplugged = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                || (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", 0) == 0);
        if (unplugged && this.service.playing) {
            this.service.pauseCurrent();
        }
    }

}
