/*
 * Forwards the start-reading button's click to startReading, which the activity also calls after a
 * left swipe on the last page.
 */
package com.obletec.bplusc.httpservice.block;

import android.view.View;

class StartReadingClickListener implements View.OnClickListener {
	final NewFunctionRemindPageActivity activity;
	StartReadingClickListener(NewFunctionRemindPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startReading();
	}
}
