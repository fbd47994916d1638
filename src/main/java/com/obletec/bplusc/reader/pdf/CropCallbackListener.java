/*
 * Handles the three outcomes of a crop overlay. Confirming copies the overlay's rectangle into the
 * page adapter and marks the activity cropped. Clearing removes that rectangle and unmarks it.
 * Cancelling only leaves crop mode.
 */
package com.obletec.bplusc.reader.pdf;

import android.graphics.Rect;

import com.obletec.bplusc.reader.pdf.crop.CropListener;
import com.obletec.bplusc.reader.pdf.crop.CropOverlay;

class CropCallbackListener implements CropListener {
	final PDFMainActivity activity;

	CropCallbackListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCropCleared() {
		activity.exitCropMode();
		activity.pageAdapter.clearCropRect();
		activity.pageAdapter.notifyDataSetChanged();
		activity.isCropped = false;
	}

	@Override
	public void onCropConfirmed() {
		CropOverlay cropOverlay = (CropOverlay) activity.selectedPageView.overlays.get(0);
		if (cropOverlay == null) {
			return;
		}
		Rect rect = cropOverlay.getCropRect();
		// The adapter keeps the rectangle, and notifyDataSetChanged redraws the pages that are
		// shown.
		activity.pageAdapter.setCropRect(rect);
		activity.pageAdapter.notifyDataSetChanged();
		activity.exitCropMode();
		activity.isCropped = true;
	}

	@Override
	public void onCropCancelled() {
		activity.exitCropMode();
	}
}
