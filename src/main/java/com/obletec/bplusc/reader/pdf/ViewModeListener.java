/*
 * Maps a view mode code to the activity's mode: 0 selects scroll mode and runs onScrollMode, and
 * any other value selects gallery mode unless cropping is active.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.toolbar.ViewModeChangeListener;

class ViewModeListener implements ViewModeChangeListener {
	final PDFMainActivity activity;

	ViewModeListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewModeChanged(int mode) {
		if (mode == 0) {
			activity.setViewMode(ViewMode.SCROLL);
			activity.onScrollMode();
		} else {
			if (ViewMode.CROPING == activity.viewMode) {
				return;
			}
			activity.setViewMode(ViewMode.GALLERY);
		}
	}
}
