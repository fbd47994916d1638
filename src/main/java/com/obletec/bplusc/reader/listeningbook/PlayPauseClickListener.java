/*
 * Toggles whichever source the mini player shows. In radio mode it opens the radio screen or sends
 * play to RadioFMService; otherwise it pauses or plays the listening-book player.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.fm.ListenControl;
import com.obletec.bplusc.reader.fm.RadioFMService;

/**
 * The mini player's play/pause button. A chapter that is not loaded yet (after a restart) opens
 * the listening screen, which plays it; the radio is toggled through RadioFMService.
 */
class PlayPauseClickListener implements View.OnClickListener {
	final MiniPlayerView view;

	PlayPauseClickListener(MiniPlayerView view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.playMode == 2) {
			if (RadioFMService.getInstance() == null) {
				view.openRadioFM();
			} else {
				Intent intent = new Intent(view.context, RadioFMService.class);
				intent.putExtra("radioTag", ListenControl.play.ordinal());
				view.context.startService(intent);
			}
			return;
		}
		ListenPlayer player = view.getPlayer();
		// With no current chapter, the listening screen is opened instead of toggling.
		if (player.getCurrentChapter() == null) {
			view.openListeningBook();
		} else if (player.isPlaying()) {
			player.pause();
		} else {
			player.play();
		}
		// The controls are refreshed after every book action, while the radio branch returns
		// before this line.
		view.refreshControls();
	}
}
