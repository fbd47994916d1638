/*
 * Posted runnable that retries rebuilding the player on the grown buffer once enough data lies
 * past the stalled position during continued buffering.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.util.Logger;

class TransferBufferTask implements Runnable{
	final OnlinePlayer onlinePlayer;
	TransferBufferTask(OnlinePlayer onlinePlayer){
		this.onlinePlayer = onlinePlayer;
	}
	public void run(){
		Logger.verbose("StreamingMediaPlayer", "transferBufferToMediaPlayerDuringDownloading  1");
		onlinePlayer.transferBufferToMediaPlayerDuringDownloading();
	}
}
