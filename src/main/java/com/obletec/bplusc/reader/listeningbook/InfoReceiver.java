/*
 * Maps the player's broadcasts onto the mini player: a start shows pause, either completion action
 * shows play, a stop-seek re-reads the play state, and any other action refreshes the whole view.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the mini player in step with the player's broadcasts.
 */
class InfoReceiver extends BroadcastReceiver {
	final MiniPlayerView view;

	InfoReceiver(MiniPlayerView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive after release() are ignored.
		if (view.rootView == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.solraren.client.listeningbook.beginplay".equals(action)) {
			view.updatePlayButton(true);
		} else if ("com.solraren.client.listeningbook.servicepalyedcomplete".equals(action)
				|| "com.solraren.client.listeningbook.palyedcomplete".equals(action)) {
			// Both completion actions are treated alike and show the play state.
			view.updatePlayButton(false);
		} else if ("com.solraren.client.listeningbook.playerstopseek".equals(action)) {
			view.refreshPlayState();
		} else {
			// Every action not named above takes this full refresh.
			view.refreshView();
		}
	}
}
