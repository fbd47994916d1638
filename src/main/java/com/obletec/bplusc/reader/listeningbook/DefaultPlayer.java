/*
 * Controls one chapter through one of two engines, ReaderSession for local files or OnlinePlayer
 * for streams, and reports each event to every callback. Callers set the chapter, create an engine
 * and then call start. If both engines are set, start and prev use the online one, while play,
 * pause and isPlaying use the local one. next delegates to the running PlayerService, and destroy
 * releases both engines but keeps the chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

/**
 * The player PlayerService and PlayerManager use. It tells its own callback and PlayerManager's
 * callbacks about starts, pauses and chapter changes, and broadcasts
 * "action_update_playinfo_b+c..." when a chapter starts.
 */
public class DefaultPlayer implements ListenPlayer {
	private BookItem chapter;
	private ReaderSession localPlayer;
	private OnlinePlayer onlinePlayer;
	private PlaybackCallback callback;

	public BookItem getCurrentChapter() {
		return chapter;
	}

	public void setCurrentChapter(BookItem chapter) {
		this.chapter = chapter;
	}

	public BookItem getChapter() {
		return getCurrentChapter();
	}

	public void setChapter(BookItem chapter) {
		setCurrentChapter(chapter);
	}

	public BookItem getCurrentItem() {
		return getCurrentChapter();
	}

	public ReaderSession getReaderSession() {
		return localPlayer;
	}

	public void setReaderSession(ReaderSession session) {
		this.localPlayer = session;
	}

	public ReaderSession getLocalPlayer() {
		return getReaderSession();
	}

	public void setLocalPlayer(ReaderSession session) {
		setReaderSession(session);
	}

	public OnlinePlayer getMediaPlayer() {
		return onlinePlayer;
	}

	public void setMediaPlayer(OnlinePlayer player) {
		this.onlinePlayer = player;
	}

	public OnlinePlayer getOnlinePlayer() {
		return getMediaPlayer();
	}

	public void setOnlinePlayer(OnlinePlayer player) {
		setMediaPlayer(player);
	}

	public void createLocalPlayer(Context context) {
		// The session is built with the chapter current at this moment, so set the chapter before
		// creating the local player.
		localPlayer = new ReaderSession(context, chapter);
	}

	public void createOnlinePlayer(Context context) {
		onlinePlayer = new OnlinePlayer(context);
	}

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}

	public void start() {
		if (chapter == null) {
			return;
		}
		Logger.d("DefaultPlayer", "start " + chapter.getChapterId());
		if (onlinePlayer != null) {
			// The stream starts at the chapter's saved progress in milliseconds.
			onlinePlayer.startStreaming2(chapter.getChapterUrl(), chapter.getProgress(), chapter);
		} else if (localPlayer != null) {
			localPlayer.start();
		} else {
			// With no engine, start returns before the active flag, the callbacks and the
			// broadcast.
			return;
		}
		// Marks the player active only after an engine was actually started.
		PlayerManager.getInstance().active = true;
		for (PlaybackCallback cb : callbacks()) {
			cb.onPlayInfoUpdated(chapter);
		}
		Context context = DeviceInfo.getContext();
		if (context != null) {
			// Sends the play-info update broadcast only when DeviceInfo has a context.
			context.sendBroadcast(new Intent("action_update_playinfo_b+ccom.solraren.client"));
		}
	}

	public void play() {
		// Returns early when already playing, so onPlayStarted is never sent twice for the same
		// playback.
		if (isPlaying()) {
			return;
		}
		if (localPlayer != null) {
			localPlayer.resume();
		} else if (onlinePlayer != null) {
			// isPlaying was false just above, so this toggle is expected to resume the stream.
			onlinePlayer.togglePlayback();
		} else {
			return;
		}
		for (PlaybackCallback cb : callbacks()) {
			cb.onPlayStarted();
		}
	}

	public void pause() {
		if (localPlayer != null) {
			localPlayer.pause();
		} else if (onlinePlayer != null) {
			onlinePlayer.pause();
		}
		// The callbacks hear onPlayPaused even when no engine is set.
		for (PlaybackCallback cb : callbacks()) {
			cb.onPlayPaused();
		}
	}

	/**
	 * Goes on with the next chapter through the running PlayerService.
	 */
	public void next() {
		if (PlayerService.getInstance() != null) {
			PlayerService.getInstance().playNextChapter();
		}
	}

	/**
	 * Plays the current chapter again from its beginning.
	 */
	public void prev() {
		if (chapter != null) {
			// Progress 0 makes the following start() begin the chapter from its first millisecond.
			chapter.setProgress(0);
			if (onlinePlayer != null) {
				// The engine is reset or stopped first, so start() plays from the beginning
				// instead of continuing.
				onlinePlayer.resetState();
			} else if (localPlayer != null) {
				localPlayer.stop();
			}
			start();
		}
	}

	/**
	 * Stops both players; the current chapter stays.
	 */
	public void stop() {
		if (onlinePlayer != null) {
			onlinePlayer.stop();
			onlinePlayer.pause();
		}
		if (localPlayer != null) {
			localPlayer.stop();
		}
		// onPlayStopped is sent even when neither engine exists.
		for (PlaybackCallback cb : callbacks()) {
			cb.onPlayStopped();
		}
	}

	public boolean isPlaying() {
		// The local engine answers whenever it exists; the stream's state counts only when there
		// is no local engine.
		if (localPlayer != null) {
			return localPlayer.isPlaying();
		}
		return onlinePlayer != null && onlinePlayer.isPlaying();
	}

	/**
	 * Releases both players and drops the callback.
	 */
	public void destroy() {
		if (onlinePlayer != null) {
			onlinePlayer.release();
			onlinePlayer = null;
		}
		if (localPlayer != null) {
			localPlayer.release();
			localPlayer = null;
		}
		// Only this player's own callback is dropped; callbacks registered in PlayerManager stay
		// there.
		callback = null;
	}

	/**
	 * Builds a fresh list for each event: this player's own callback first, then PlayerManager's
	 * list, then its single listener, skipping nulls and entries already present. For own A, list
	 * [A, B, null] and single B, the result is [A, B]. Because dispatch runs over this copy, a
	 * callback may register or unregister during dispatch.
	 */
	private ArrayList<PlaybackCallback> callbacks() {
		ArrayList<PlaybackCallback> list = new ArrayList<PlaybackCallback>();
		if (callback != null) {
			list.add(callback);
		}
		for (PlaybackCallback cb : PlayerManager.getInstance().getPlaybackCallbacks()) {
			if (cb != null && !list.contains(cb)) {
				list.add(cb);
			}
		}
		PlaybackCallback single = PlayerManager.getInstance().getPlaybackListener();
		if (single != null && !list.contains(single)) {
			list.add(single);
		}
		return list;
	}
}
