/*
 * Logs each message's what and then always calls notifyChange with the same EXCEPTION action, so
 * the type in what appears only in the log.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * Takes the streaming player's error reports (what is the type: 1 no connection, 2 connection
 * lost while buffering, 5 the buffer cannot be played, 7 a seek needs the network) to the main
 * thread and broadcasts them as "...listeningbook.EXCEPTION".
 */
class EventHandler extends Handler {
	final OnlinePlayer onlinePlayer;

	EventHandler(OnlinePlayer onlinePlayer) {
		// Bound to the main looper, so messages sent from the download thread are handled on the
		// main thread.
		super(Looper.getMainLooper());
		this.onlinePlayer = onlinePlayer;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.info("StreamingMediaPlayer", "event " + msg.what);
		onlinePlayer.notifyChange("com.solraren.client.listeningbook.EXCEPTION");
	}
}
