/*
 * Prepared handler for the player that takes over a larger buffer. It starts at once and marks the
 * state PLAYING, without the begin-play broadcast PreparedListener sends for the first player.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

/**
 * Goes on playing with the media player that took over the grown buffer.
 */
class TransferPreparedListener implements MediaPlayer.OnPreparedListener {
	final OnlinePlayer onlinePlayer;

	TransferPreparedListener(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
		onlinePlayer.playerState = PlayerState.PLAYING;
	}
}
