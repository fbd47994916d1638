/*
 * A gallery of page views with no gaps between them. It forwards single taps, and in crop mode
 * every touch, to the selected page view instead of scrolling.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.concurrent.CountDownLatch;

/**
 * 逐页横向滑动的页面列表；放大模式下当前页放大显示
 */
@SuppressWarnings("deprecation")
public class PdfGallery extends Gallery {

	public PdfGallery(Context context) {
		super(context);
		setSpacing(0);
	}

	/**
	 * 切换放大模式，完成后释放latch(等待它的线程因此继续)
	 */
	public void setZoomMode(boolean zoom, CountDownLatch latch) {
		PdfPageView view = (PdfPageView) getSelectedView();
		if (view != null) {
			// Zoom is either 5x or 1x and applies only to the currently selected view.
			view.setZoom(zoom ? 5.0f : 1.0f);
		}
		// Counted down even when no view is selected, so a thread waiting on the latch is always
		// released.
		latch.countDown();
	}

	/**
	 * 单击交给当前页面，由它按点击位置分出上一页、下一页和菜单
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		PdfPageView view = (PdfPageView) getSelectedView();
		if (view != null) {
			view.onTap(e);
		}
		return true;
	}

	/**
	 * 裁边模式中的触摸交给当前页面调整裁边框，不再滑动翻页
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PdfPageView view = (PdfPageView) getSelectedView();
		if (view != null && view.isCropMode()) {
			// A shifted copy carries child coordinates, leaving the original event unchanged; the
			// copy is recycled after use.
			MotionEvent local = MotionEvent.obtain(event);
			local.offsetLocation(-view.getLeft(), -view.getTop());
			view.onCropTouch(local);
			local.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
