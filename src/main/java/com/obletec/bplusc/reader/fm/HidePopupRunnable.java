/*
 * Closes the timer popup of the FmPlayerView reached through the touch listener and restores the
 * timer icon; it does nothing if the popup is absent or already closed by then.
 */
package com.obletec.bplusc.reader.fm;

import com.solraren.client.R;

class HidePopupRunnable implements Runnable {

	HidePopupRunnable(ViewTouchListener viewtouchlistener) {
		owner = viewtouchlistener;
	}

	public void run() {
		if (owner.owner.timerPopup == null
				|| !owner.owner.timerPopup.isShowing()) {
			return;
		} else {
			owner.owner.timerIcon.setBackgroundDrawable(owner.owner
					.getResources().getDrawable(
							R.drawable.radio_timer_background));
			owner.owner.timerPopup.dismiss();
			return;
		}
	}

	final ViewTouchListener owner;

}
