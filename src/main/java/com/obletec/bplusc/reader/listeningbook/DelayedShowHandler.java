/*
 * Any message, whatever its what, shows the mini player's button in the playing state. The handler
 * binds to the looper of the thread that creates it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the playing state of the mini player after a delay.
 */
class DelayedShowHandler extends Handler {
	final MiniPlayerView view;

	DelayedShowHandler(MiniPlayerView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.updatePlayButton(true);
	}
}
