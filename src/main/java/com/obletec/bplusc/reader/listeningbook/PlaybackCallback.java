/*
 * Declares playback events where only onPlayStarted and onPlayPaused must be written, and the rest
 * default to nothing. onStop and onChapterChanged forward to onPlayStopped and onPlayInfoUpdated,
 * so overriding those two also covers the aliases. The inherited seek-bar methods must be
 * implemented too.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

/**
 * Playback events of the listening-book player and the radio, sent through PlayerManager. Each
 * screen overrides the events it shows; the others do nothing.
 */
public interface PlaybackCallback extends SeekBar.OnSeekBarChangeListener {

	/** Returns true when the callback handled the start. */
	boolean onPlayStarted();

	void onPlayPaused();

	default void onPlayStopped() {
	}

	default void onStop() {
		onPlayStopped();
	}

	default void onPlayCompleted() {
	}

	default void onPrepared(BookItem book) {
	}

	/** The chapter being played changed or its information was updated. */
	default void onPlayInfoUpdated(BookItem book) {
	}

	default void onChapterChanged(BookItem book) {
		onPlayInfoUpdated(book);
	}

	default void onProgressUpdated(int progress) {
	}

	default void onError(int errorCode, BookItem book) {
	}

	/** 1: a listening book plays, 2: the radio plays. */
	default void onStateChanged(int state) {
	}
}
