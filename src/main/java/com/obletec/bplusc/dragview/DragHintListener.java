/*
 * Passes drag callbacks to a SupportActivity: a release past the open threshold calls
 * onDraginFinished, and hint changes flip a DragRightView's arrow and call hideMMtitle while past
 * the threshold.
 */
package com.obletec.bplusc.dragview;

import android.view.View;

class DragHintListener implements DragListener {
	final SupportActivity activity;

	DragHintListener(SupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDragFinished() {
		activity.onDraginFinished();
	}

	@Override
	public void onDragHintChanged(View v, boolean isPastOpenThreshold) {
		// Only a DragRightView side view reacts, and hideMMtitle is called on every step past the
		// threshold, not just the first.
		if(v instanceof DragRightView) {
			((DragRightView) v).setSlideUpHint(isPastOpenThreshold);
			if(isPastOpenThreshold)
				activity.hideMMtitle();
		}
	}
}
