/*
 * Touch interceptor for the timer popup, which closes it when the user touches outside it.
 */
package com.obletec.bplusc.reader.fm;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements android.view.View.OnTouchListener {

	ViewTouchListener(FmPlayerView fmplayerview) {
		owner = fmplayerview;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == MotionEvent.ACTION_OUTSIDE) {
			Handler handler = new Handler();
			// The outside touch is consumed and the popup closes 200 ms later. Other touches
			// return false, so the popup handles them normally. new Handler() binds to the calling
			// thread's looper.
			handler.postDelayed(new HidePopupRunnable(this), 200L);
			return true;
		} else {
			return false;
		}
	}

	final FmPlayerView owner;

}
