/*
 * Switches the mini player to a selected radio program, storing it on the shared MiniPlayerView as
 * play mode 2 before redrawing.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.reader.fm.OnProgramSelectedListener;

/**
 * Shows the radio program that was selected (play mode 2).
 */
class FmListenerImpl implements OnProgramSelectedListener {
	final MiniPlayerView view;

	FmListenerImpl(MiniPlayerView view) {
		this.view = view;
	}

	public void onProgramSelected(RadioInfo radioInfo) {
		// A null program or a released view (rootView null) leaves the mini player untouched.
		if (radioInfo == null || view.rootView == null) {
			return;
		}
		view.playMode = 2;
		view.radioInfo = radioInfo;
		view.hasChapter = true;
		MiniPlayerView.miniVisible = true;
		view.rootView.setVisibility(View.VISIBLE);
		view.progressBar.setVisibility(View.INVISIBLE);
		view.nextButton.setVisibility(View.GONE);
		view.initUI();
		view.refreshControls();
	}
}
