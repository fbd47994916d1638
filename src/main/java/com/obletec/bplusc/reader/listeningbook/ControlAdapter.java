/*
 * Turns player events into notification updates for PlayerService. A start shows the pause image
 * on the notification's play button and a pause shows the play image. A state change to 1 calls
 * updateListenerFlag(true). The SeekBar methods do nothing.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.solraren.client.R;

/**
 * PlayerService's callback on its player: the notification's play button follows the playback,
 * and state 1 (a listening book starts) takes the audio focus from the radio.
 */
class ControlAdapter implements PlaybackCallback {
	final PlayerService service;

	ControlAdapter(PlayerService service) {
		this.service = service;
	}

	public boolean onPlayStarted() {
		showPlayButton(false);
		return true;
	}

	public void onPlayPaused() {
		showPlayButton(true);
	}

	@Override
	public void onStateChanged(int state) {
		if (state == 1) {
			service.updateListenerFlag(true);
		}
	}

	/**
	 * play true shows the play image, which is the paused look; false shows the pause image.
	 */
	private void showPlayButton(boolean play) {
		// Before the service has built its notification views, nothing is updated.
		if (service.statusBarViews != null && service.notification != null) {
			service.statusBarViews.setImageViewResource(R.id.status_bar_play,
					play ? R.drawable.listenbook_play_notification : R.drawable.listenbook_pause_notification);
			// The edited views are assigned back before updateNotification, so the reposted
			// notification carries the new image.
			service.notification.contentView = service.statusBarViews;
			service.updateNotification();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
