package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.widget.PageChangeListener;

/**
 * Handles page navigation events from the reader widget. Progress reports move the gallery and
 * refresh the slider, the progress view and the page info. The previous, next and reset actions
 * step the gallery selection or restore it, and every path ends by updating the progress.
 */
class GalleryNavigationListener implements PageChangeListener {
	final PDFMainActivity activity;

	GalleryNavigationListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageProgress(int totalPages, int progress) {
		// totalPages is used as a 1-based page number: page 5 selects gallery position 4 and sets
		// the slider to 5.
		activity.gallery.setSelection(totalPages - 1);
		activity.pageSliderModel.setCurrentPage(totalPages);
		activity.updateProgressView();
		activity.updatePageInfo();
		activity.updateProgress();

		if (activity.readerMenu != null) {
			activity.readerMenu.updatePageButtons();
		}
	}

	@Override
	public void onActionSelected(ChapterLoadResult action) {
		int postion = activity.gallery.getSelectedItemPosition();
		switch (action) {
		case PREBUTTON:
			if (postion > 0) {
				activity.gallery.setSelection(postion - 1);
				activity.onPreviousPage();
			}
			if (activity.readerMenu != null) {
				activity.readerMenu.updatePageButtons();
			}
			break;
		case NEXTBUTTON:
			// The bounds keep the selection within 0 to count-1; at either end only the page
			// buttons and the progress are refreshed.
			if (postion < activity.gallery.getCount() - 1) {
				activity.gallery.setSelection(postion + 1);
				activity.onNextPage();
			}
			if (activity.readerMenu != null) {
				activity.readerMenu.updatePageButtons();
			}
			break;
		case RESETBUTTON:
			activity.resetPosition();
			// resetPosition runs first so that currentPage, which is 1-based, holds the page to
			// return to before it is turned into a gallery position.
			activity.gallery.setSelection(activity.currentPage - 1);
			break;
		default:
			break;
		}

		activity.updateProgress();
	}

	@Override
	public void onPageSelected(int progress) {
		// not used
	}
}
