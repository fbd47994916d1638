/*
 * Runnable that hands one stored action to the activity's reader menu when it runs, and does
 * nothing if the menu is null at that moment.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ChapterLoadResult;

class ButtonActionRunnable implements Runnable {
	final PDFMainActivity activity;
	final ChapterLoadResult action;

	ButtonActionRunnable(PDFMainActivity activity, ChapterLoadResult action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void run() {
		if (activity.readerMenu != null) {
			activity.readerMenu.performAction(action);
		}
	}
}
