/*
 * Posted runnable that builds the first player when the download finishes during initial
 * buffering.
 */
package com.obletec.bplusc.reader.listeningbook;

class RestartPlayerTask implements Runnable{
	final OnlinePlayer onlinePlayer;
	RestartPlayerTask(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}
	public void run() {
		onlinePlayer.startMediaPlayer();
	}
}
