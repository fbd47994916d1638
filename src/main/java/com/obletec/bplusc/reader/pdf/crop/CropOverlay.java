/*
 * Holds a crop box over one page and edits it from touch events. onTouch picks a drag mode on
 * ACTION_DOWN and applies each move relative to the last touch point. draw shades everything
 * outside the box. Coordinates are page coordinates that PdfPageView converts before calling
 * onTouch, and getCropRect scales the box to bitmap pixels. setup must run before draw, onTouch or
 * getCropRect, since viewSize and cropBox start null.
 */
package com.obletec.bplusc.reader.pdf.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obletec.bplusc.reader.pdf.gallery.PdfPageView;

/**
 * 页面上的裁边框：框外变暗；拖动框的边或角调整大小，拖动框内移动整个框。坐标为页面坐标。
 */
public class CropOverlay {

	/**
	 * Bit flags combined in dragMode, so a corner touch sets one horizontal and one vertical edge,
	 * e.g. LEFT|TOP = 3; MOVE is only ever used alone.
	 */
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;
	private static final int MOVE = 16;

	private final PdfPageView pageView;

	private Bitmap pageBitmap;

	/** 页面在视图中的大小 */
	private Rect viewSize;

	private RectF cropBox;

	private boolean selected;

	private int dragMode;

	private float lastX;

	private float lastY;

	private final Paint shadePaint = new Paint();

	private final Paint borderPaint = new Paint();

	public CropOverlay(PdfPageView pageView) {
		this.pageView = pageView;
		shadePaint.setColor(0x88000000);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
	}

	/**
	 * @param pageBitmap 页面位图
	 * @param viewSize 页面在视图中的范围
	 * @param cropBox 初始裁边框
	 * @param selected 是否已选中
	 */
	public void setup(Bitmap pageBitmap, Rect viewSize, RectF cropBox, boolean selected) {
		this.pageBitmap = pageBitmap;
		this.viewSize = viewSize;
		this.cropBox = cropBox;
		this.selected = selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		pageView.invalidate();
	}

	/**
	 * 裁边框在页面位图中的范围
	 */
	public Rect getCropRect() {
		// Ratio of bitmap pixels to view pixels. A 1200-wide bitmap shown 600 wide gives 2, so a
		// box left of 50 maps to 100. Without a bitmap the box is returned unscaled.
		float scaleX = pageBitmap == null ? 1 : pageBitmap.getWidth() / (float) viewSize.width();
		float scaleY = pageBitmap == null ? 1 : pageBitmap.getHeight() / (float) viewSize.height();
		return new Rect((int) (cropBox.left * scaleX), (int) (cropBox.top * scaleY),
				(int) (cropBox.right * scaleX), (int) (cropBox.bottom * scaleY));
	}

	public void draw(Canvas canvas) {
		// Full-width strips above and below the box, then side strips only between its top and
		// bottom, so no area is darkened twice.
		canvas.drawRect(viewSize.left, viewSize.top, viewSize.right, cropBox.top, shadePaint);
		canvas.drawRect(viewSize.left, cropBox.bottom, viewSize.right, viewSize.bottom, shadePaint);
		canvas.drawRect(viewSize.left, cropBox.top, cropBox.left, cropBox.bottom, shadePaint);
		canvas.drawRect(cropBox.right, cropBox.top, viewSize.right, cropBox.bottom, shadePaint);
		borderPaint.setColor(selected ? Color.rgb(0xFF, 0x99, 0x00) : Color.WHITE);
		canvas.drawRect(cropBox, borderPaint);
	}

	public void onTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch tolerance is a twentieth of the page width, e.g. 30 px for a 600-wide
			// page.
			float slop = viewSize.width() / 20f;
			dragMode = 0;
			// Left is tested before right, so on a box narrower than twice the slop a touch near
			// both picks the left edge; top is likewise preferred over bottom.
			if (Math.abs(x - cropBox.left) < slop) {
				dragMode |= EDGE_LEFT;
			} else if (Math.abs(x - cropBox.right) < slop) {
				dragMode |= EDGE_RIGHT;
			}
			if (Math.abs(y - cropBox.top) < slop) {
				dragMode |= EDGE_TOP;
			} else if (Math.abs(y - cropBox.bottom) < slop) {
				dragMode |= EDGE_BOTTOM;
			}
			// Only a touch inside the box and away from every edge moves the whole box. A touch
			// outside with no edge near leaves dragMode 0, so later moves change nothing.
			if (dragMode == 0 && cropBox.contains(x, y)) {
				dragMode = MOVE;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			if (dragMode == MOVE) {
				// The shift is clamped so the box stays inside viewSize; e.g. with the box left at
				// 10 and viewSize.left 0, a dx of -25 becomes -10.
				dx = Math.max(viewSize.left - cropBox.left, Math.min(dx, viewSize.right - cropBox.right));
				dy = Math.max(viewSize.top - cropBox.top, Math.min(dy, viewSize.bottom - cropBox.bottom));
				cropBox.offset(dx, dy);
			} else {
				if ((dragMode & EDGE_LEFT) != 0) {
					// Each edge stays within viewSize and at least 1 px from its opposite edge, so
					// the box never inverts or collapses.
					cropBox.left = Math.max(viewSize.left, Math.min(cropBox.left + dx, cropBox.right - 1));
				}
				if ((dragMode & EDGE_RIGHT) != 0) {
					cropBox.right = Math.min(viewSize.right, Math.max(cropBox.right + dx, cropBox.left + 1));
				}
				if ((dragMode & EDGE_TOP) != 0) {
					cropBox.top = Math.max(viewSize.top, Math.min(cropBox.top + dy, cropBox.bottom - 1));
				}
				if ((dragMode & EDGE_BOTTOM) != 0) {
					cropBox.bottom = Math.min(viewSize.bottom, Math.max(cropBox.bottom + dy, cropBox.top + 1));
				}
			}
			break;
		default:
			// Up, cancel and every other action end the drag.
			dragMode = 0;
			break;
		}
		// Stored for every event, so the first move after DOWN is measured from the down point.
		lastX = x;
		lastY = y;
	}
}
