/*
 * Posted to the UI handler by ThumbnailCropper. It records the gallery's selected view on the
 * activity as a PdfPageView, switches that view to crop mode and rebuilds its crop overlay. It
 * then wires in the root container and the crop listener, and selects the overlay when it is the
 * only one.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.crop.CropOverlay;
import com.obletec.bplusc.reader.pdf.gallery.PdfPageView;

/**
 * Runnable to refresh the selected page view and put a crop overlay on it.
 */
class SelectedViewRefresher implements Runnable {
	final ThumbnailCropper cropper;

	SelectedViewRefresher(ThumbnailCropper cropper) {
		this.cropper = cropper;
	}

	@Override
	public void run() {
		cropper.activity.selectedPageView = (PdfPageView) cropper.activity.gallery.getSelectedView();
		// With no selected view, crop mode and overlays stay untouched.
		if (cropper.activity.selectedPageView == null) {
			return;
		}
		cropper.activity.selectedPageView.setCropMode(true);
		cropper.updateCropBitmap();
		cropper.activity.selectedPageView.setContainer(cropper.activity.rootLayout);
		cropper.activity.selectedPageView.setCropListener(cropper.activity.cropListener);
		cropper.activity.selectedPageView.invalidate();
		if (cropper.activity.selectedPageView.overlays.size() == 1) {
			((CropOverlay) (cropper.activity.selectedPageView.overlays.get(0))).setSelected(true);
		}
	}
}
