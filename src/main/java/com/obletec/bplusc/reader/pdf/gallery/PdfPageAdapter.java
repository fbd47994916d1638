/*
 * Supplies one PdfPageView per page for the gallery, rendering each bitmap inside getView through
 * the shared PDFMainActivity.pageRenderer at the gallery width. A crop set by setCropRect is kept
 * as fractions of the page size and applied to every page. renderWidth remembers the last width
 * used, so setCropRect can convert pixels into fractions.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.foxit.service.FoxitDoc;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.pdf.TouchActionListener;

/**
 * 每页一个PdfPageView，页面按列表宽度由PDFMainActivity.pageRenderer画出；设置了裁边范围时每页都按它裁边后放大到列表宽度。
 */
@SuppressWarnings("deprecation")
public class PdfPageAdapter extends BaseAdapter {

	private final Context context;

	private final int pageCount;

	private final TouchActionListener touchListener;

	private final FoxitDoc document;

	/** 最近一次画页面用的宽度 */
	private int renderWidth;

	/** 裁边范围，为页面宽高的比例 */
	private RectF cropRect;

	private boolean orientationChanged;

	public PdfPageAdapter(Context context, FoxitDoc document, int pageCount, TouchActionListener touchListener) {
		this.context = context;
		this.pageCount = pageCount;
		this.touchListener = touchListener;
		this.document = document;
		this.renderWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @param rect 裁边范围，为按列表宽度画出的页面位图中的坐标(按第一页的宽高比换算成比例)
	 */
	public void setCropRect(Rect rect) {
		// Assumes every page has the first page's proportions. With renderWidth 600 and a 600x800
		// page, height is 800, and a rect of 60,80,540,720 becomes 0.1,0.1,0.9,0.9.
		int height = renderWidth * document.GetPageHeight(0) / Math.max(1, document.GetPageWidth(0));
		cropRect = new RectF(rect.left / (float) renderWidth, rect.top / (float) height,
				rect.right / (float) renderWidth, rect.bottom / (float) height);
	}

	public void clearCropRect() {
		cropRect = null;
	}

	/**
	 * 屏幕方向改变后不再复用已有的页面视图
	 */
	public void setOrientationChanged(boolean changed) {
		orientationChanged = changed;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// After a rotation every call builds a fresh view instead of reusing convertView, until
		// the flag is cleared.
		PdfPageView view = (orientationChanged || convertView == null) ? new PdfPageView(context) : (PdfPageView) convertView;
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		view.setTouchListener(touchListener);
		// Before layout the parent width is 0, so the screen width is used instead.
		int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		renderWidth = width;
		Bitmap bitmap = PDFMainActivity.pageRenderer.renderPage(position, width);
		if (bitmap != null && cropRect != null) {
			// 先按放大后的宽度画出整页，再取裁边范围
			int fullWidth = (int) (width / cropRect.width());
			Bitmap full = PDFMainActivity.pageRenderer.renderPage(position, fullWidth);
			int left = (int) (cropRect.left * full.getWidth());
			int top = (int) (cropRect.top * full.getHeight());
			// Height and width are capped at what remains of the full render below top and right
			// of left.
			int height = Math.min((int) (cropRect.height() * full.getHeight()), full.getHeight() - top);
			bitmap.recycle();
			bitmap = Bitmap.createBitmap(full, left, top, Math.min(width, full.getWidth() - left), Math.max(1, height));
		}
		view.setPageBitmap(bitmap);
		return view;
	}
}
