/*
 * Declares the player that the listening-book screens drive. It holds the current chapter and
 * either a local ReaderSession or a streaming OnlinePlayer, created by createLocalPlayer or
 * createOnlinePlayer, and it reports events to a PlaybackCallback. Callers use isPlaying to choose
 * between pause and play, and start to begin the chapter from its progress.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

/**
 * The listening-book player: the chapter being played and the player that plays it, a local
 * file player (ReaderSession) or a streaming player (OnlinePlayer).
 */
public interface ListenPlayer {

	BookItem getCurrentChapter();

	void setCurrentChapter(BookItem chapter);

	BookItem getChapter();

	void setChapter(BookItem chapter);

	BookItem getCurrentItem();

	ReaderSession getReaderSession();

	void setReaderSession(ReaderSession session);

	ReaderSession getLocalPlayer();

	void setLocalPlayer(ReaderSession session);

	OnlinePlayer getMediaPlayer();

	void setMediaPlayer(OnlinePlayer player);

	OnlinePlayer getOnlinePlayer();

	void setOnlinePlayer(OnlinePlayer player);

	void createLocalPlayer(Context context);

	void createOnlinePlayer(Context context);

	void setCallback(PlaybackCallback callback);

	/** Starts the current chapter from its progress. */
	void start();

	/** Resumes after a pause. */
	void play();

	void pause();

	void next();

	void prev();

	void stop();

	boolean isPlaying();
}
