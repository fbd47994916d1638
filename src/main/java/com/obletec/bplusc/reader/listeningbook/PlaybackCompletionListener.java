/*
 * Handles a player reaching the end of the data it was prepared with: the state is marked
 * PART_COMPLETE, then either the transfer to the finished file is scheduled or, while downloading
 * continues, the player is rebuilt on the grown buffer.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final OnlinePlayer onlinePlayer;
	PlaybackCompletionListener(OnlinePlayer onlinePlayer){
		this.onlinePlayer = onlinePlayer;
	}
	public void onCompletion(MediaPlayer mp) {
		Logger.debug("ListeningBook", onlinePlayer.describePlayer(mp) + " completeListenerDuringPlaying" + " : mIsDownloaded " + onlinePlayer.downloadComplete);
		int currentPosition = mp.getCurrentPosition();
		int total = mp.getDuration();
		// notifyDownloadedBytes ignores PART_COMPLETE, so progress callbacks arriving meanwhile
		// start nothing.
		onlinePlayer.playerState = PlayerState.PART_COMPLETE;
		if (onlinePlayer.downloadComplete) {
			onlinePlayer.scheduleTransfer();
		}
		/**
		 * 未下载完成，转移下载临时文件，
		 * */
		else {
			Logger.verbose("StreamingMediaPlayer", "transferBufferToMediaPlayerDuringDownloading  2");
			onlinePlayer.transferBufferToMediaPlayerDuringDownloading();
		}
	}}
