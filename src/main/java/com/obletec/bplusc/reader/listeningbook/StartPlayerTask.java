/*
 * Posted runnable that builds the first player once 40960 bytes are buffered.
 */
package com.obletec.bplusc.reader.listeningbook;

class StartPlayerTask implements Runnable{
	final OnlinePlayer onlinePlayer;
	StartPlayerTask(OnlinePlayer onlinePlayer){
		this.onlinePlayer = onlinePlayer;
	}
	public void run(){
		onlinePlayer.startMediaPlayer();
	}
}
