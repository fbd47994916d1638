/*
 * Forwards every received broadcast, with its context, to the PlayerService it was built with; all
 * focus handling happens in handleFocusIntent.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the audio focus broadcasts to PlayerService.
 */
class AudioFocusReceiver extends BroadcastReceiver {
	final PlayerService service;

	AudioFocusReceiver(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.handleFocusIntent(context, intent);
	}
}
