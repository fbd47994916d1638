/*
 * Handles MediaPlayer errors for OnlinePlayer: it logs what and extra, then passes type 6 to
 * reportException.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * A media player error is reported like a broken connection (type 6), so playback reconnects at
 * the current position.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
	final OnlinePlayer onlinePlayer;

	ErrorListener(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info("StreamingMediaPlayer", "media error " + what + "," + extra);
		onlinePlayer.reportException(6);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call its
		// completion listener.
		return true;
	}
}
