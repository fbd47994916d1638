/*
 * Prepares cropping of the selected page. run flips its scale and posts a SelectedViewRefresher,
 * which calls updateCropBitmap to replace the activity's crop overlay with a new, centred one.
 */
package com.obletec.bplusc.reader.pdf;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obletec.bplusc.reader.pdf.crop.CropOverlay;

class ThumbnailCropper implements Runnable {
	final PDFMainActivity activity;
	float scale;

	ThumbnailCropper(PDFMainActivity activity) {
		this.activity = activity;
		scale = 1.0f;
	}

	final void updateCropBitmap() {
		if (activity.cropOverlay != null) {
			activity.selectedPageView.removeOverlay(activity.cropOverlay);
		}
		activity.cropOverlay = new CropOverlay(activity.selectedPageView);
		int width = activity.selectedPageView.getPageWidth();
		int height = activity.selectedPageView.getPageHeight();
		Rect viewSize = new Rect(0, 0, width, height);
		// Width is four fifths of the shorter side and height four fifths of the height, centred:
		// a 1000x1500 page gives an 800x1200 box at (100,150).
		int cropBoxWidth = Math.min(width, height) * 4 / 5;
		int cropBoxHeight = height * 4 / 5;
		int cropBoxX = (width - cropBoxWidth) / 2;
		int cropBoxY = (height - cropBoxHeight) / 2;
		RectF cropBox = new RectF(cropBoxX, cropBoxY, cropBoxX + cropBoxWidth, cropBoxY + cropBoxHeight);
		activity.cropOverlay.setup(activity.getPageBitmap(), viewSize, cropBox, false);
		activity.selectedPageView.addOverlay(activity.cropOverlay);
	}

	@Override
	public void run() {
		// Each run inverts scale, so from 1.0 it stays 1.0.
		scale = 1.0f / scale;
		activity.uiHandler.post(new SelectedViewRefresher(this));
	}
}
