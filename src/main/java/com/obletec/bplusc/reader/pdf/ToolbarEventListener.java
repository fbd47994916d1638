/*
 * Maps touch action IDs to reader navigation: 1 shows the previous page, 2 the next page, and 3
 * toggles the reader menu unless the activity is cropping.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.MotionEvent;

class ToolbarEventListener implements TouchActionListener {
	final PDFMainActivity activity;

	ToolbarEventListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchAction(int actionID, MotionEvent event) {
		switch (actionID) {
		case 1:
			activity.showPreviousPage();
			break;
		case 2:
			activity.showNextPage();
			break;
		case 3:
			if (ViewMode.CROPING == activity.viewMode) {
				return;
			}
			if (activity.readerMenu.isMenuShowing()) {
				activity.onMenuHide();
				try {
					// Hiding the menu stores the selected gallery position as a 1-based
					// currentPage, so position 0 becomes page 1.
					activity.currentPage = activity.gallery.getSelectedItemPosition() + 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.readerMenu.hideMenu();
			} else {
				activity.readerMenu.showMenu(event);
			}
			break;
		default:
			break;
		}
	}
}
