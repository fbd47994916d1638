package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.pdf.TouchActionListener;
import com.obletec.bplusc.reader.pdf.crop.CropListener;
import com.obletec.bplusc.reader.pdf.crop.CropOverlay;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页PDF：居中显示页面位图，可放大；上面可叠加裁边框(overlays)。裁边模式时在容器底部显示清除、确定、取消三个按钮。
 */
public class PdfPageView extends View {

	/** 叠加在页面上的裁边框 */
	public List overlays = new ArrayList();

	private Bitmap bitmap;

	private float zoom = 1.0f;

	private boolean cropMode;

	private ViewGroup container;

	private LinearLayout cropBar;

	private CropListener cropListener;

	private TouchActionListener touchListener;

	public PdfPageView(Context context) {
		super(context);
	}

	public void setPageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** 页面显示的宽度 */
	public int getPageWidth() {
		// Falls back to the view size before any bitmap is set.
		return bitmap == null ? getWidth() : bitmap.getWidth();
	}

	/** 页面显示的高度 */
	public int getPageHeight() {
		return bitmap == null ? getHeight() : bitmap.getHeight();
	}

	public void setTouchListener(TouchActionListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		invalidate();
	}

	/**
	 * 裁边模式中设置容器时显示裁边按钮(SelectedViewRefresher先进入裁边模式再设置容器)
	 */
	public void setContainer(ViewGroup container) {
		this.container = container;
		// Handles the order where crop mode was set first: the bar could not be built without a
		// container, so it is built now.
		if (cropMode) {
			setCropMode(true);
		}
	}

	public void setCropListener(CropListener cropListener) {
		this.cropListener = cropListener;
	}

	public boolean isCropMode() {
		return cropMode;
	}

	/**
	 * 进入或退出裁边模式：显示或移除裁边按钮；退出时去掉裁边框
	 */
	public void setCropMode(boolean cropMode) {
		this.cropMode = cropMode;
		if (cropMode) {
			// The cropBar == null check keeps a repeated setCropMode(true) from adding a second
			// bar.
			if (cropBar == null && container != null) {
				cropBar = new LinearLayout(getContext());
				// The second argument is the code the click listener switches on: 0 clear, 1
				// confirm, and anything else cancel.
				addCropButton(R.string.pdf_crop_clear, 0);
				addCropButton(R.string.button_confirm, 1);
				addCropButton(R.string.button_cancel, 2);
				container.addView(cropBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
		} else {
			if (cropBar != null && container != null) {
				container.removeView(cropBar);
			}
			cropBar = null;
			// Leaving crop mode drops every overlay, so a new crop session must add one again.
			overlays.clear();
		}
		invalidate();
	}

	private void addCropButton(int textResId, final int action) {
		Button button = new Button(getContext());
		button.setText(textResId);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cropListener == null) {
					return;
				}
				if (action == 0) {
					cropListener.onCropCleared();
				} else if (action == 1) {
					cropListener.onCropConfirmed();
				} else {
					cropListener.onCropCancelled();
				}
			}
		});
		cropBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	/**
	 * 去掉页面上的裁边框
	 */
	public void clearCrop() {
		overlays.clear();
		invalidate();
	}

	public void addOverlay(CropOverlay overlay) {
		overlays.add(overlay);
		invalidate();
	}

	public void removeOverlay(CropOverlay overlay) {
		overlays.remove(overlay);
		invalidate();
	}

	/** 页面位图左上角在视图中的位置 */
	float getPageLeft() {
		// Half the spare space: a 600-wide bitmap in a 720-wide view starts at 60, and the value
		// is negative when the bitmap is wider than the view.
		return bitmap == null ? 0 : (getWidth() - bitmap.getWidth()) / 2f;
	}

	float getPageTop() {
		return bitmap == null ? 0 : (getHeight() - bitmap.getHeight()) / 2f;
	}

	/**
	 * 单击：左三分之一为1，右三分之一为2，中间为3
	 */
	void onTap(MotionEvent event) {
		if (touchListener == null) {
			return;
		}
		// The tap arrives in gallery coordinates, so the view's left is subtracted. In a 720-wide
		// view, x below 240 gives 1 and x above 480 gives 2.
		float x = event.getX() - getLeft();
		if (x < getWidth() / 3f) {
			touchListener.onTouchAction(1, event);
		} else if (x > getWidth() * 2 / 3f) {
			touchListener.onTouchAction(2, event);
		} else {
			touchListener.onTouchAction(3, event);
		}
	}

	/**
	 * 裁边模式的触摸，换成页面坐标交给裁边框
	 */
	void onCropTouch(MotionEvent event) {
		// Without an overlay, crop-mode touches are ignored; otherwise only the first overlay
		// receives them.
		if (overlays.isEmpty()) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inverts onDraw's scale about the centre and then removes the page offset; e.g. zoom 2
		// with centre 360 maps x 560 to 460 before subtracting the page left.
		event.setLocation((event.getX() - cx) / zoom + cx - getPageLeft(),
				(event.getY() - cy) / zoom + cy - getPageTop());
		((CropOverlay) overlays.get(0)).onTouch(event);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.save();
		// Scale first, then translate, so the page offset is applied inside the zoom and the
		// overlays share the bitmap's coordinates.
		canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		canvas.translate(getPageLeft(), getPageTop());
		canvas.drawBitmap(bitmap, 0, 0, null);
		for (int i = 0; i < overlays.size(); i++) {
			((CropOverlay) overlays.get(i)).draw(canvas);
		}
		canvas.restore();
	}
}
