/*
 * Completion handler on the media player that plays the fully downloaded buffer. It logs which
 * player finished, then hands over to OnlinePlayer.onPlaybackComplete.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * The player of the complete download reached its end: the chapter is over.
 */
class TransferCompletionListener implements MediaPlayer.OnCompletionListener {
	final OnlinePlayer onlinePlayer;

	TransferCompletionListener(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.debug("ListeningBook", onlinePlayer.describePlayer(mp) + " completed");
		onlinePlayer.onPlaybackComplete();
	}
}
