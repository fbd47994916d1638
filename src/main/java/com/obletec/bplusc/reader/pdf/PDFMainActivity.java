/*
 * Hosts the PDF reader screen. onCreate builds a frame with the page gallery, a loading spinner
 * and the toolbar menu, then registers a global-layout listener. Page state lives in currentPage,
 * which is 1-based, while gallery positions are 0-based, so every navigation path converts by one.
 * Each path pushes the page into pageSliderModel, refreshes progressView and, through
 * updateProgress, saves the 0-based position per file path in the "pdf_progress" preferences.
 * onDestroy closes the document and detaches it from the shared static pageRenderer.
 */
package com.obletec.bplusc.reader.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.foxit.service.FoxitDoc;
import com.foxit.service.WrapPDFFunc;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.pdf.crop.CropListener;
import com.obletec.bplusc.reader.pdf.crop.CropOverlay;
import com.obletec.bplusc.reader.pdf.gallery.PageRenderer;
import com.obletec.bplusc.reader.pdf.gallery.PdfGallery;
import com.obletec.bplusc.reader.pdf.gallery.PdfPageAdapter;
import com.obletec.bplusc.reader.pdf.gallery.PdfPageView;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderMenu;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.obletec.bplusc.reader.pdf.toolbar.PageSliderModel;
import com.obletec.bplusc.reader.widget.PageChangeListener;

import java.util.concurrent.CountDownLatch;

/**
 * PDF阅读：打开PATH附加项指定的文件(通过Foxit接口，在后台线程中)，逐页横向滑动显示。点击页面左侧、右侧翻页，
 * 中间显示菜单：目录(书签列表)、书签、退出、页码进度、亮度、日夜间、裁边、放大、横竖屏。上次读到的页保存在偏好设置中。
 */
public class PDFMainActivity extends SupportActivity {

	/** 把页面画成位图，所有页面共用 */
	public static PageRenderer pageRenderer = new PageRenderer();

	Context context;

	DisplayMetrics displayMetrics;

	String filePath;

	WrapPDFFunc pdfFunc;

	FoxitDoc pdfDoc;

	/**
	 * getStartPosition clamps the saved position with it; it stays 0 until assigned.
	 */
	int pageCount;

	/** 当前页，从1开始 */
	int currentPage = 1;

	/** 打开菜单时的页，进度弹出框的“返回”回到这一页 */
	private int resetPage = 1;

	FrameLayout rootLayout;

	public PdfGallery gallery;

	PdfPageAdapter pageAdapter;

	PdfPageView selectedPageView;

	CropOverlay cropOverlay;

	PageLoadingView loadingIndicator;

	public PDFReaderMenu readerMenu;

	public PDFReaderProgressView progressView;

	BrightSettingView brightSettingView;

	public PageItemList bookmarkManager;

	PageItemList catalogView;

	Context pageSliderContext;

	PageSliderModel pageSliderModel;

	boolean isDayMode = true;

	/**
	 * Screen brightness on a 0–255 scale, loaded from AppConfig and kept at 30 or more by the seek
	 * bar listener.
	 */
	int brightness;

	float zoomScale = 1.0f;

	boolean isCropped = false;

	int exitFlag = 0;

	ViewMode viewMode = ViewMode.GALLERY;

	Handler uiHandler = new Handler();

	Handler openHandler = new DocumentOpenHandler(this);

	/** 放大状态复原后执行的任务 */
	Runnable afterResetTask;

	CropListener cropListener = new CropCallbackListener(this);

	TouchActionListener adapterListener = new ToolbarEventListener(this);

	PageChangeListener progressListener = new GalleryNavigationListener(this);

	private ReaderActionListener actionListener = new ReaderActionListener(this);

	SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// The floor keeps window brightness at or above 30/255 ≈ 0.12; e.g. progress 128
				// gives 128/255 ≈ 0.50, which is also saved to AppConfig.
				brightness = Math.max(30, progress);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = brightness / 255.0f;
				getWindow().setAttributes(lp);
				AppConfig.setBrightness(brightness);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		pageSliderContext = this;
		displayMetrics = getResources().getDisplayMetrics();
		filePath = getIntent().getStringExtra("PATH");
		brightness = AppConfig.getBrightness();
		// Only resets zoomScale to 1 and does not touch the gallery view.
		afterResetTask = new Runnable() {
			@Override
			public void run() {
				zoomScale = 1.0f;
			}
		};

		rootLayout = new FrameLayout(this);
		gallery = new PdfGallery(this);
		rootLayout.addView(gallery, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadingIndicator = new PageLoadingView(this);
		rootLayout.addView(loadingIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		readerMenu = new PDFReaderMenu(this, rootLayout, new ToolbarButtonListener(this));
		readerMenu.setLandscape(AppConfig.isLandscape());
		setContentView(rootLayout);

		bookmarkManager = new PageItemList(this, filePath);
		// The catalog and the bookmarks are the same PageItemList, so the catalog lists the
		// bookmarks.
		catalogView = bookmarkManager;
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
	}

	/**
	 * 上次读到的页(从0开始的位置)
	 */
	final int getStartPosition() {
		int position = getSharedPreferences("pdf_progress", MODE_PRIVATE).getInt(String.valueOf(filePath), 0);
		// The saved value is 0-based. With pageCount 10, a stored 15 becomes 9 and a missing entry
		// gives 0. With pageCount 0, the min gives -1 and the max lifts it back to 0.
		return Math.max(0, Math.min(position, pageCount - 1));
	}

	final float getCurrentScale() {
		return zoomScale;
	}

	final void setViewMode(ViewMode mode) {
		viewMode = mode;
	}

	/**
	 * 滚动阅读：复原放大
	 */
	final void onScrollMode() {
		zoomScale = 1.0f;
		readerMenu.setZoomed(false);
		// The latch is a throwaway: setZoomMode counts it down and nothing here waits on it.
		gallery.setZoomMode(false, new CountDownLatch(1));
	}

	/**
	 * 进入裁边：在当前页上放一个裁边框
	 */
	final void enterCropMode() {
		new ThumbnailCropper(this).run();
	}

	final void exitCropMode() {
		if (selectedPageView != null) {
			selectedPageView.setCropMode(false);
		}
		// setCropMode(false) has already cleared the page view's overlays, so only this reference
		// is left to drop.
		cropOverlay = null;
		setViewMode(ViewMode.GALLERY);
	}

	/**
	 * 当前页的位图，裁边框在它上面选取范围
	 */
	final android.graphics.Bitmap getPageBitmap() {
		return selectedPageView == null ? null : selectedPageView.getBitmap();
	}

	/**
	 * 打开菜单时记下当前页
	 */
	public void onMenuShow() {
		// Gallery positions are 0-based, so position 4 is recorded as page 5.
		resetPage = gallery.getSelectedItemPosition() + 1;
	}

	final void onMenuHide() {
		readerMenu.dismissPopup();
	}

	/**
	 * Restores the page recorded by onMenuShow into the model and the progress view; it does not
	 * move the gallery.
	 */
	final void resetPosition() {
		currentPage = resetPage;
		if (pageSliderModel != null) {
			pageSliderModel.setCurrentPage(currentPage);
		}
		updateProgressView();
		updatePageInfo();
	}

	/**
	 * 当前页跟随列表，并保存为上次读到的页
	 */
	final void updateProgress() {
		currentPage = gallery.getSelectedItemPosition() + 1;
		// commit writes synchronously on the calling thread. The stored value is 0-based to match
		// getStartPosition.
		getSharedPreferences("pdf_progress", MODE_PRIVATE).edit()
				.putInt(String.valueOf(filePath), currentPage - 1).commit();
	}

	final void updateProgressView() {
		if (progressView != null && pageSliderModel != null) {
			progressView.setProgress(pageSliderModel.getCurrentPage());
		}
	}

	final void updatePageInfo() {
		if (progressView != null && pageSliderModel != null) {
			progressView.setPageInfo(pageSliderModel.getCurrentPage());
		}
	}

	/**
	 * Despite the name, it only syncs currentPage, the slider model and the progress bar with the
	 * gallery's current selection, which is why onNextPage can share it.
	 */
	final void onPreviousPage() {
		currentPage = gallery.getSelectedItemPosition() + 1;
		if (pageSliderModel != null) {
			pageSliderModel.setCurrentPage(currentPage);
		}
		updateProgressView();
	}

	final void onNextPage() {
		onPreviousPage();
	}

	final void showPreviousPage() {
		int position = gallery.getSelectedItemPosition();
		// No-op on the first page; showNextPage likewise stops at count - 1, so setSelection stays
		// in range.
		if (position > 0) {
			gallery.setSelection(position - 1);
			onPreviousPage();
			updateProgress();
		}
	}

	final void showNextPage() {
		int position = gallery.getSelectedItemPosition();
		if (position < gallery.getCount() - 1) {
			gallery.setSelection(position + 1);
			onNextPage();
			updateProgress();
		}
	}

	/**
	 * 跳到page页(从1开始)
	 */
	static void seekToPage(PDFMainActivity activity, int page) {
		// Out-of-range pages such as 0 or count + 1, and a gallery that is not built yet, are
		// ignored.
		if (activity.gallery == null || page < 1 || page > activity.gallery.getCount()) {
			return;
		}
		activity.gallery.setSelection(page - 1);
		if (activity.pageSliderModel != null) {
			activity.pageSliderModel.setCurrentPage(page);
		}
		// updateProgress reads the new selection back, so it must follow setSelection.
		activity.updateProgress();
		activity.updateProgressView();
	}

	final void refreshBrightness() {
		if (brightSettingView != null) {
			brightSettingView.setBrightness(brightness);
		}
	}

	/**
	 * 在后台线程中执行task，期间显示进度框，完成后经handler关闭
	 */
	final void runWithProgress(Activity activity, String title, String message, Runnable task, Handler handler) {
		// The last two arguments make the dialog indeterminate and not cancelable, so it stays up
		// until it is dismissed.
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new DialogDismissingRunnable(activity, task, dialog, handler)).start();
	}

	/**
	 * 在界面线程中执行底栏按钮的动作
	 */
	final void handleToolbarAction(ChapterLoadResult action) {
		// Posting queues the action on the UI thread, so it runs after the current event finishes
		// even when called from there.
		uiHandler.post(new ButtonActionRunnable(this, action));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back while a popup is showing is consumed and passed to actionListener as code 1 instead
		// of reaching the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && readerMenu.isPopupShowing()) {
			actionListener.onAction(1);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (pdfDoc != null) {
			pdfDoc.CloseDoc();
			pdfDoc = null;
		}
		// Clearing the static renderer makes later renderPage calls return null instead of using
		// the closed document.
		pageRenderer.setDocument(null);
		super.onDestroy();
	}
}
