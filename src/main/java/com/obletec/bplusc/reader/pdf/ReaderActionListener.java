package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ReaderActionCallback;

/**
 * Reacts to reader action IDs. Only ID 1 has an effect: it dismisses the menu popup when a menu
 * exists and its popup is showing. Cancel is ignored.
 */
class ReaderActionListener implements ReaderActionCallback {
	final PDFMainActivity activity;

	ReaderActionListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		// not used
	}

	@Override
	public void onAction(int actionID) {
		switch (actionID) {
		case 1:
			if (activity.readerMenu != null && activity.readerMenu.isPopupShowing()) {
				activity.readerMenu.dismissPopup();
			}
			break;
		default:
			break;
		}
	}
}
