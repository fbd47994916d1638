/*
 * Called by MediaPlayer when preparation ends: it starts playback, records PLAYING and the started
 * flag on the shared OnlinePlayer, then broadcasts the begin-play action.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * Starts the first media player once the buffer is prepared and tells the screens that playback
 * began.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final OnlinePlayer onlinePlayer;

	PreparedListener(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}

	public void onPrepared(MediaPlayer mp) {
		Logger.debug("ListeningBook", onlinePlayer.describePlayer(mp) + " prepared");
		mp.start();
		onlinePlayer.playerState = PlayerState.PLAYING;
		onlinePlayer.started = true;
		// Sent last, after the state and flag are updated, so anything reacting to the broadcast
		// already sees PLAYING.
		onlinePlayer.notifyChange("com.solraren.client.listeningbook.beginplay");
	}
}
