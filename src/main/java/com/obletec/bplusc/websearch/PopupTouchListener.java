/*
 * Closes the activity's popup when a touch lands outside it, and clears the reference so other
 * code sees no popup open.
 */
package com.obletec.bplusc.websearch;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final WebSearchActivity activity;

	PopupTouchListener(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (activity.popupWindow != null) {
				activity.popupWindow.dismiss();
			}
			activity.popupWindow = null;
		}
		// Returning false leaves the event unconsumed, so other handlers still get it.
		return false;
	}
}
