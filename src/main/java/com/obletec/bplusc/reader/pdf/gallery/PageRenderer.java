/*
 * Renders one page of the current document into a new white-backed bitmap. The document and night
 * flag are set from outside and apply to every later call. Returns null when no document is set or
 * the width is not positive.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.foxit.service.FoxitDoc;

/**
 * 把文档的页面画成位图：按给定宽度保持比例，白底；夜间模式时颜色反转。
 */
public class PageRenderer {

	private FoxitDoc document;

	private boolean nightMode;

	public void setDocument(FoxitDoc document) {
		this.document = document;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	/**
	 * @param pageIndex 从0开始的页序号
	 * @param width 位图宽度
	 */
	public Bitmap renderPage(int pageIndex, int width) {
		if (document == null || width <= 0) {
			return null;
		}
		// Integer math keeps the page's aspect ratio; e.g. a 600x800 page at width 300 gives
		// height 400. The max guards against a zero page width.
		int height = width * document.GetPageHeight(pageIndex) / Math.max(1, document.GetPageWidth(pageIndex));
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		document.RenderPage(pageIndex, bitmap);
		if (!nightMode) {
			return bitmap;
		}
		// The matrix maps each colour channel c to 255 - c and keeps alpha. The original bitmap is
		// recycled once it has been copied.
		Bitmap night = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0 })));
		new Canvas(night).drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		return night;
	}
}
