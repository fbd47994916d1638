/*
 * Keeps the main activity's title-bar listening animation in step with audiobook playback events.
 * onStateChanged stores the latest player state in activity.listeningState, and the other handlers
 * branch on whether it equals 1. Stop and completion always switch the animation off. Start and
 * info updates either switch it on or follow isPlaying, depending on that state. Seek-bar,
 * prepare, pause, error and progress events are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.SeekBar;

import com.obletec.bplusc.reader.listeningbook.BookItem;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PlaybackCallback;

class ListeningBookStateListener implements PlaybackCallback {
	final LocalMainActivity activity;
	
	ListeningBookStateListener(LocalMainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
	
	@Override
	public void onPrepared(BookItem book) {
	}
	
	@Override
	public void onPlayStopped() {
		// In state 1, the chapter number is copied from the open listening activity, or reset to 0
		// when none exists, before the animation stops.
		if(activity.listeningState == 1){
			if (ListeningBookActivity.getInstance() != null) {
				activity.chapterNum = ListeningBookActivity.getInstance().chapterNum;
			} else {
				activity.chapterNum = 0;
			}
			activity.setTitleBarListeningStopAnimation();
		} else {
			activity.setTitleBarListeningStopAnimation();
		}
	}
	
	@Override
	public void onPlayPaused() {
	}
	
	@Override
	public boolean onPlayStarted() {
		// In state 1 the player's real playing flag decides. In any other state, a start event is
		// taken to mean playing.
		if(activity.listeningState == 1){
			if (activity.getListeningPlayer().isPlaying()) {
				activity.setTitleBarListeningStartAnimation();
			} else {
				activity.setTitleBarListeningStopAnimation();
			}
		} else {
			activity.setTitleBarListeningStartAnimation();
		}	
		// The method returns true whichever branch ran.
		return true;
	}
	
	@Override
	public void onPlayCompleted() {
		if(activity.listeningState == 1){
			activity.setTitleBarListeningStopAnimation();
		} else {
			activity.setTitleBarListeningStopAnimation();
		}
	}
	
	@Override
	public void onPlayInfoUpdated(BookItem book) {
		// Info updates are acted on only in state 1. The cover is refreshed first. Non-local books
		// turn the animation on without checking isPlaying.
		if(activity.listeningState == 1){
			activity.refreshFengmianAPI(book);
			if(!book.isLocal()) {
				activity.setTitleBarListeningStartAnimation();
			} else {
				if (activity.getListeningPlayer().isPlaying()) {
					activity.setTitleBarListeningStartAnimation();
				} else {
					activity.setTitleBarListeningStopAnimation();
				}
			}
		}
	}
	
	@Override
	public void onError(int errorCode, BookItem book) {
	}
	
	@Override
	public void onProgressUpdated(int progress) {
	}
	
	@Override
	public void onStateChanged(int state) {
		// This field is the single source for the state checks in every other handler here.
		activity.listeningState = state;
	}
}
