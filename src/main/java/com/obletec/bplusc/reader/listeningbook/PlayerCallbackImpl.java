/*
 * Feeds player events into MiniPlayerView. Start, pause, stop and completion switch the play
 * button, and progress goes to the progress bar. Info updates switch the view to listening-book
 * mode and show it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.SeekBar;

/**
 * The mini player's playback callback: it shows the chapter being played, the play state and the
 * progress.
 */
class PlayerCallbackImpl implements PlaybackCallback {
	final MiniPlayerView view;

	PlayerCallbackImpl(MiniPlayerView view) {
		this.view = view;
	}

	public boolean onPlayStarted() {
		view.updatePlayButton(true);
		return true;
	}

	public void onPlayPaused() {
		view.updatePlayButton(false);
	}

	@Override
	public void onPlayStopped() {
		view.updatePlayButton(false);
	}

	@Override
	public void onPlayCompleted() {
		view.updatePlayButton(false);
	}

	/**
	 * A listening-book chapter is shown (play mode 1).
	 */
	@Override
	public void onPlayInfoUpdated(BookItem book) {
		// Ignored for a null book, or after release, when rootView is null.
		if (book == null || view.rootView == null) {
			return;
		}
		view.playMode = 1;
		view.bindChapterInfo(book);
		view.hasChapter = true;
		MiniPlayerView.miniVisible = true;
		view.rootView.setVisibility(View.VISIBLE);
		// Unlike radio mode, listening-book mode shows the progress bar and the next button.
		view.progressBar.setVisibility(View.VISIBLE);
		view.nextButton.setVisibility(View.VISIBLE);
		view.refreshControls();
	}

	@Override
	public void onProgressUpdated(int progress) {
		if (view.progressBar != null) {
			view.progressBar.setProgress(progress);
		}
	}

	/**
	 * 1: a listening book plays, 2: the radio plays.
	 */
	@Override
	public void onStateChanged(int state) {
		// Only the mode changes; the views are not redrawn until the next refresh.
		view.playMode = state;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
