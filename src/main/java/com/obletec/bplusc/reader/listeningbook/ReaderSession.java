/*
 * Wraps one MediaPlayer for a chapter stored on the device. start prepares it synchronously, seeks
 * to the saved progress and begins playing; on completion the player is released and an end action
 * is broadcast. The prepared flag guards every call into the player, because MediaPlayer queries
 * are only valid after prepare. resume rebuilds through start whenever nothing is prepared, so it
 * also serves after stop or release.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * Plays a downloaded chapter file (BookItem.getLocalPath()) from the chapter's progress. At the
 * end it broadcasts the same "played complete" actions as OnlinePlayer.
 */
public class ReaderSession {
	private Context context;
	private BookItem chapter;
	private MediaPlayer mediaPlayer;
	private boolean prepared;

	public ReaderSession(Context context, BookItem chapter) {
		this.context = context;
		this.chapter = chapter;
	}

	public void start() {
		// Any earlier player is released first, so calling start twice never leaves two players
		// alive.
		release();
		// Without a file there is nothing to play: the session stays empty, getPosition reports -1
		// and getDuration 0.
		if (chapter == null || chapter.getLocalPath() == null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(chapter.getLocalPath());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					onPlaybackComplete();
				}
			});
			// prepare blocks the calling thread until the file is ready; an unreadable file throws
			// and lands in the catch below.
			mediaPlayer.prepare();
			prepared = true;
			// The real length is stored on the chapter as soon as the player knows it.
			chapter.setLocalDuration(mediaPlayer.getDuration());
			// A progress of 0 plays from the beginning without a seek.
			if (chapter.getProgress() > 0) {
				mediaPlayer.seekTo(chapter.getProgress());
			}
			mediaPlayer.start();
			sendAction("com.solraren.client.listeningbook.beginplay");
		} catch (Exception e) {
			// Any failure releases the half-built player, leaving the session as if start had not
			// run.
			Logger.error("ReaderSession", "cannot play " + chapter.getLocalPath(), e);
			release();
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void resume() {
		// After stop, prepared is false, so resume goes through start again and restarts from
		// chapter.getProgress(), not from where playback stopped.
		if (mediaPlayer == null || !prepared) {
			start();
		} else if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	/**
	 * The play position in milliseconds, or -1 when nothing is loaded.
	 */
	public long getPosition() {
		if (mediaPlayer == null || !prepared) {
			return -1;
		}
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * The length in milliseconds, or 0 when nothing is loaded.
	 */
	public int getDuration() {
		if (mediaPlayer == null || !prepared) {
			return 0;
		}
		return mediaPlayer.getDuration();
	}

	public void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
		}
		// Cleared even though the player object remains; the next start releases it before
		// building a new one.
		prepared = false;
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	private void onPlaybackComplete() {
		// Released before the broadcast, so receivers that query this session find isPlaying false
		// and position -1.
		release();
		// Which of the two actions is sent depends only on whether a ListeningBookActivity
		// instance exists at that moment.
		if (ListeningBookActivity.getInstance() != null) {
			sendAction("com.solraren.client.listeningbook.palyedcomplete");
		} else {
			sendAction("com.solraren.client.listeningbook.servicepalyedcomplete");
		}
	}

	private void sendAction(String action) {
		// Without a context the broadcast is skipped silently.
		if (context != null) {
			context.sendBroadcast(new Intent(action));
		}
	}
}
