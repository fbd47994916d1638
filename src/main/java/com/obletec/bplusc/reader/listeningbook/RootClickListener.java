/*
 * Routes taps on the mini player by its playMode field: mode 2 opens the radio, and any other
 * value opens the listening book.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * A tap on the mini player opens the listening screen or the radio.
 */
class RootClickListener implements View.OnClickListener {
	final MiniPlayerView view;

	RootClickListener(MiniPlayerView view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.playMode == 2) {
			view.openRadioFM();
		} else {
			view.openListeningBook();
		}
	}
}
