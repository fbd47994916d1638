/*
 * Dispatches the reader's menu and toolbar buttons to the activity. Menu buttons open the catalog,
 * toggle a bookmark at the selected gallery position or close the reader. Toolbar buttons show the
 * progress or brightness popups, or toggle day mode, crop mode, zoom or orientation. The zoom
 * branch hands a UiSyncRunnable to runWithProgress.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.solraren.client.R;

class ToolbarButtonListener implements ReaderMenuListener {
	final PDFMainActivity activity;

	ToolbarButtonListener(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuButtonClick(ChapterLoadResult id, boolean checked) {
		if (activity.readerMenu != null) {
			activity.readerMenu.dismissPopup();
		}

		switch (id) {
		case CHAPTERANDBOOKMARK:
			activity.catalogView.show();
			break;
		case ADDBOOKMARK:
			if (checked) {
				activity.bookmarkManager.addBookmark(activity.gallery.getSelectedItemPosition());
			} else {
				activity.bookmarkManager.removeBookmark(activity.gallery.getSelectedItemPosition());
			}
			break;
		case LEAVEREADERPAGE:
			activity.finish();
			activity.exitFlag = 1;
			break;
		default:
			break;
		}
	}

	@Override
	public void onToolbarButtonClick(ChapterLoadResult button) {
		switch (button) {
		case PROGRESSBUTTON:
			// The progress view is built once, sized from the slider's maximum page and the screen
			// metrics; with no slider model it stays null.
			if (activity.progressView == null && activity.pageSliderModel != null) {
				activity.progressView = new PDFReaderProgressView(activity, activity.pageSliderModel.getMaxPage());
				activity.progressView.setScreenMetrics(activity.displayMetrics.widthPixels, activity.displayMetrics.density);
				activity.progressView.setListener(activity.progressListener);
			}

			activity.updateProgress();
			// When the progress popup is already open for this button, the slider keeps its place;
			// otherwise it is set to the selected position plus one, so position 9 shows page 10.
			if (!(activity.readerMenu.isPopupShowing() && activity.readerMenu.getActiveButton() == button)) {
				if (activity.pageSliderModel != null) {
					activity.pageSliderModel.setCurrentPage(activity.gallery.getSelectedItemPosition() + 1);
				}

				activity.updateProgressView();
			}

			activity.updatePageInfo();
			activity.readerMenu.showPopup(activity.progressView, button);
			break;
		case BRIGHTBUTTON:
			if (activity.brightSettingView == null) {
				activity.brightSettingView = new BrightSettingView(activity);
				activity.brightSettingView.setListener(activity.brightnessListener);
				activity.refreshBrightness();
			}
			if (!(activity.readerMenu.isPopupShowing() && activity.readerMenu.getActiveButton() == button)) {
				activity.refreshBrightness();
			}
			activity.readerMenu.showPopup(activity.brightSettingView, button);
			break;
		case DAYMODEBUTTON:
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Switching into day mode sets brightness 255 and into night mode 30; the window gets
			// that value over 255, so 30 gives about 0.12.
			if (!activity.isDayMode) {
				activity.brightness = 255;
			} else {
				activity.brightness = 30;
			}

			// The renderer receives the old isDayMode value, which is true when switching into
			// night mode, because the flag is flipped only at the end.
			PDFMainActivity.pageRenderer.setNightMode(activity.isDayMode);
			// The pages shown are drawn again in the new mode.
			activity.pageAdapter.notifyDataSetChanged();
			lp.screenBrightness = activity.brightness / 255.0f;
			activity.getWindow().setAttributes(lp);
			AppConfig.setBrightness(activity.brightness);
			activity.readerMenu.setDayMode(!activity.isDayMode);
			activity.isDayMode = !(activity.isDayMode);
			activity.readerMenu.dismissPopup();
			break;
		case CUTTINGBUTTON:
			// Crop is refused in landscape: a toast appears and the crop steps are skipped.
			if (AppConfig.isLandscape()) {
				activity.readerMenu.dismissPopup();
				Toast.makeText(activity.context, R.string.crop_hor_toast, Toast.LENGTH_SHORT).show();
				break;
			}
			activity.readerMenu.setZoomed(false);
			activity.zoomScale = 1.0f;
			// Cancel an applied crop.
			if (activity.isCropped) {
				activity.pageAdapter.clearCropRect();
				activity.pageAdapter.notifyDataSetChanged();
				activity.isCropped = false;
				activity.readerMenu.hideMenu();
				if (activity.selectedPageView != null) {
					activity.selectedPageView.clearCrop();
				}
			}

			// The button toggles: in crop mode it exits, and in any other mode it enters crop mode
			// and records CROPING.
			switch (activity.viewMode) {
			case CROPING:
				activity.exitCropMode();
				break;
			default:
				activity.enterCropMode();
				activity.setViewMode(ViewMode.CROPING);
				break;
			}

			activity.readerMenu.hideMenu();
			break;
		case ZOOMBUTTON:
			if (activity.getCurrentScale() > 1.0f) {
				activity.zoomScale = 1.0f;
				activity.readerMenu.setZoomed(false);
			} else {
				activity.zoomScale = 5.0f;
				activity.readerMenu.setZoomed(true);
			}

			activity.readerMenu.dismissPopup();
			String str = activity.getResources().getString(R.string.runningFaceDetection);
			// UiSyncRunnable posts the zoom change to uiHandler and waits on a latch, so it has to
			// run on a thread other than that handler's.
			activity.runWithProgress(activity, null, str, new UiSyncRunnable(this), activity.uiHandler);
			break;
		case ORIENTATIONBUTTON:
			activity.zoomScale = 1.0f;
			activity.readerMenu.setZoomed(false);
			// Orientation flips between portrait and landscape and is stored in AppConfig; the
			// zoom is reset to 1.0 first.
			if (AppConfig.isLandscape()) {
				AppConfig.setLandscape(false);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				AppConfig.setLandscape(true);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			activity.pageAdapter.setOrientationChanged(true);
			activity.readerMenu.setLandscape(AppConfig.isLandscape());
			activity.readerMenu.dismissPopup();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAutoPlayChanged(boolean arg0) {
		// Stopping autoplay reopens the progress popup through the activity; starting it dismisses
		// the popup.
		if (!arg0) {
			activity.handleToolbarAction(ChapterLoadResult.PROGRESSBUTTON);
		} else {
			activity.readerMenu.dismissPopup();
		}
	}

	@Override
	public void onTtsStateChanged(boolean isTouched, int position) {
		// not used.
	}
}
