/*
 * Links the root view's first layout to document loading by starting the loading indicator and an
 * OpenDocumentTask.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.ViewTreeObserver;

/**
 * Starts opening the document after the layout pass, then unregisters itself.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PDFMainActivity activity;

	LayoutReadyListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (activity.loadingIndicator != null) {
			activity.loadingIndicator.start();
		}

		new OpenDocumentTask(activity).execute();
		// Removing the listener here means only one open task starts; otherwise each later layout
		// pass would start another.
		activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
