/*
 * Translates broadcast actions into PlayerService operations on its current player, ignoring all
 * of them while there is no player. Both notification play actions toggle between pause and play.
 * Completion refreshes the track before moving to the next chapter. Begin-play and stop-seek
 * report the current chapter to the service, and a web-view refresh asks ListeningBookManager2 for
 * the current chapter's information again.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

/**
 * PlayerService's receiver for the notification buttons and the players' broadcasts: play/pause,
 * next and previous, a finished chapter goes on with the next one, and errors show the network
 * hint.
 */
class NotificationReceiver extends BroadcastReceiver {
	final PlayerService service;

	NotificationReceiver(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("PlayerService", "receive " + action);
		ListenPlayer player = service.getPlayer();
		// Every action, including the network-error toast, is dropped when the service has no
		// player.
		if (player == null) {
			return;
		}
		if ("action_notifaction_play_b+ccom.solraren.client".equals(action)
				|| "action_notifaction_b+ccom.solraren.client".equals(action)) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.play();
			}
		} else if ("action_notifaction_next_b+ccom.solraren.client".equals(action)) {
			service.playNextChapter();
		} else if ("action_notifaction_pre_b+ccom.solraren.client".equals(action)) {
			// Previous goes straight to the player, while next goes through the service.
			player.prev();
		} else if ("com.solraren.client.listeningbook.servicepalyedcomplete".equals(action)
				|| "com.solraren.client.listeningbook.palyedcomplete".equals(action)) {
			// The finished track is refreshed first, while it is still the current chapter.
			service.refreshCurrentTrack();
			service.playNextChapter();
		} else if ("com.solraren.client.linsteningbook.finishliteningself".equals(action)) {
			service.stopPlayback();
		} else if ("com.solraren.client.listeningbook.EXCEPTION".equals(action)) {
			Toast.makeText(service, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		} else if ("com.solraren.client.listeningbook.beginplay".equals(action)) {
			// The listener flag is set before onTrackChanged reports the chapter that began.
			service.updateListenerFlag(true);
			service.onTrackChanged(player.getCurrentChapter());
		} else if ("com.solraren.client.listeningbook.playerstopseek".equals(action)) {
			service.onTrackChanged(player.getCurrentChapter());
		} else if ("WEB_VIEW_REFRESH_ACTIONcom.solraren.client".equals(action)) {
			// A purchase made in the web page: the chapter is asked for again.
			BookItem chapter = player.getCurrentChapter();
			if (chapter != null) {
				ListeningBookManager2.getInstance().sendGetChapterInfo(chapter, chapter.getChapterId());
			}
		}
	}
}
