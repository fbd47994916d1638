/*
 * Pauses PlayerService's player when the audio output is unplugged.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the listening book when the headset is unplugged.
 */
class HeadsetReceiver extends BroadcastReceiver {
	final PlayerService service;

	HeadsetReceiver(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unplugged means the noisy-audio broadcast, or a headset-plug broadcast whose state extra
		// is 0; a missing extra also reads as 0.
		boolean unplugged = "android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())
				|| (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", 0) == 0);
		ListenPlayer player = service.getPlayer();
		// A null player means there is no playback to pause.
		if (unplugged && player != null && player.isPlaying()) {
			player.pause();
		}
	}
}
