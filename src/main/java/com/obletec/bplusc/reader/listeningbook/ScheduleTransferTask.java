/*
 * Runnable wrapper that lets OnlinePlayer.transferBufferToMediaPlayer be posted and run later, on
 * whatever thread it is posted to.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Moves the completed download into a new media player at the current position.
 */
class ScheduleTransferTask implements Runnable {
	final OnlinePlayer onlinePlayer;

	ScheduleTransferTask(OnlinePlayer onlinePlayer) {
		this.onlinePlayer = onlinePlayer;
	}

	public void run() {
		onlinePlayer.transferBufferToMediaPlayer();
	}
}
