/*
 * Keeps the radio notification's play button in step with playback. On start it shows the pause
 * icon and on pause the play icon, and each time it has the shared RadioNotificationManager repost
 * the notification so the change appears. The other callbacks do nothing.
 */
package com.obletec.bplusc.reader.fm;

import android.widget.SeekBar;

import com.obletec.bplusc.reader.listeningbook.BookItem;
import com.obletec.bplusc.reader.listeningbook.PlaybackCallback;
import com.solraren.client.R;

class PlaybackListener implements PlaybackCallback {

	PlaybackListener(RadioNotificationView radionotificationview) {
		view = radionotificationview;
	}

	public void onItemChanged(BookItem bookitem) {
	}

	public void onItemProgress(int i, BookItem bookitem) {
	}

	public void onBufferingUpdate(int i) {
	}

	public void onPrepared() {
	}

	public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
	}

	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	public void onStopTrackingTouch(SeekBar seekbar) {
	}

	public boolean onPlayStarted() {
		view.setImageViewResource(R.id.status_bar_play,
				R.drawable.listenbook_pause_notification);
		// Editing the RemoteViews does not change a notification already posted; it only shows
		// once the notification is posted again.
		RadioNotificationManager.getInstance(view.context).refreshNotification();
		return false;
	}

	public void onPlayPaused() {
		view.setImageViewResource(R.id.status_bar_play,
				R.drawable.listenbook_play_notification);
		RadioNotificationManager.getInstance(view.context).refreshNotification();
	}

	public void onStopped() {
	}

	public void onItemCompleted(BookItem bookitem) {
	}

	public void onError(int i) {
	}

	final RadioNotificationView view;

}
