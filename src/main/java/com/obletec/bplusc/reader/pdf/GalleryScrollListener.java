package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.widget.PageChangeListener;

/**
 * Passes on only progress reports, handing the progress value to the activity's static seekToPage;
 * the selection and action callbacks do nothing.
 */
class GalleryScrollListener implements PageChangeListener {
	final PDFMainActivity activity;

	GalleryScrollListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int progress) {
		// not used.
	}

	@Override
	public void onPageProgress(int totalPages, int progress) {
		PDFMainActivity.seekToPage(activity, progress);
	}

	@Override
	public void onActionSelected(ChapterLoadResult result) {
		// not used
	}
}
