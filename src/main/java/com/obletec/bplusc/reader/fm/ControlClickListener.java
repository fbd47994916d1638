/*
 * Routes taps on the player's controls to the activity's RadioFMListener, using the ListenControl
 * tag set on each view to choose the action; the timer tag instead opens the popup on the owning
 * FmPlayerView.
 */
package com.obletec.bplusc.reader.fm;

import android.view.View;

class ControlClickListener implements android.view.View.OnClickListener {

	ControlClickListener(FmPlayerView fmplayerview) {
		owner = fmplayerview;
	}

	public void onClick(View view) {

		// Taps are dropped while the activity singleton or its listener is absent.
		if (RadioFMActivity.getInstance() != null && RadioFMActivity.getInstance().getListener() != null
				&& view != null) {

			if ((ListenControl) view.getTag() == ListenControl.timer) {
				owner.showTimerPopup();
			} else if ((ListenControl) view.getTag() == ListenControl.favor) {
				// A favor tap requests the opposite of the view's current favorited flag; the flag
				// itself changes only when setFavorite is later called.
				if (owner.favorited) {
					RadioFMActivity.getInstance().getListener()
							.onControlToggled(ListenControl.favor, false);
				} else {
					RadioFMActivity.getInstance().getListener()
							.onControlToggled(ListenControl.favor, true);
				}
			} else {
				RadioFMActivity.getInstance().getListener()
						.onControlClicked((ListenControl) view.getTag());
			}
		}
	}

	final FmPlayerView owner;

}
