/*
 * In radio mode, sends the next command to RadioFMService; otherwise, asks MiniPlayerView to turn
 * to the next chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.fm.ListenControl;
import com.obletec.bplusc.reader.fm.RadioFMService;

/**
 * The mini player's next button: the next chapter, or the next radio program.
 */
class NextClickListener implements View.OnClickListener {
	final MiniPlayerView view;

	NextClickListener(MiniPlayerView view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.playMode == 2) {
			// With no running radio service the tap is ignored, since startService would otherwise
			// create one.
			if (RadioFMService.getInstance() != null) {
				Intent intent = new Intent(view.context, RadioFMService.class);
				intent.putExtra("radioTag", ListenControl.next.ordinal());
				view.context.startService(intent);
			}
		} else {
			view.turnNextChapter();
		}
	}
}
