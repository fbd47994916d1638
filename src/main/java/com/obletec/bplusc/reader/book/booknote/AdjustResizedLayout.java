/*
 * Detects the soft keyboard from height changes of this layout and reports them to a
 * BookNoteKeyboardListener. A height change counts only when the width stays the same and the
 * change exceeds a quarter of the display height. On a counted change, the layout calls the
 * listener and then measures again with the sizes it stored in onMeasure. reset detaches the
 * listener and the children.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

/**
 * 在软键盘显示时, 需要调用此辅助类动态调整大小.
 *
 */
public class AdjustResizedLayout extends RelativeLayout {

	/**
	 * 屏幕宽度.
	 */
	private int displayWidth;

	/**
	 * 屏幕高度.
	 */
	private int displayHeight;

	/**
	 * view需要设置的宽度值.
	 */
	private int measuredWidth;

	/**
	 * view需要设置的高度值.
	 */
	private int measuredHeight;

	/**
	 * 键盘是否已显示.
	 */
	private boolean keyboardShown = false;

	/**
	 * 软键盘消息处理.
	 */
	private BookNoteKeyboardListener resizeListener;

	/**
	 * 构造函数.
	 * @param context 上下文
	 * @param attrs dtd属性集
	 */
	public AdjustResizedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating from XML uses this constructor, so the context must be an Activity or the cast
		// throws ClassCastException.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
	}

	/**
	 * 构造函数.
	 * @param context 上下文
	 * @param attrs dtd属性集
	 * @param defStyle 类型
	 */
	public AdjustResizedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// These are the raw measure specs from the parent, not pixel sizes.
		measuredWidth = widthMeasureSpec;
		measuredHeight = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 当view大小改变时.
	 * {@inheritDoc}
	 * 
	 */
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The first layout (old size 0) and width changes are ignored. Example: displayHeight 1280
		// gives a threshold of 320 (integer division). A drop from 1200 to 700 (500) counts as
		// keyboard shown; a drop from 1200 to 1000 (200) returns below.
		if ((w == oldw) && (oldw != 0) && (oldh != 0)) {
			/* 键盘显示出来了 */
			if ((h < oldh)
					&& (Math.abs(h - oldh) > displayHeight * 1 / 4)) {
				keyboardShown = true;
				/* 键盘被收起来了 */
			} else if ((h > oldh)
					&& (Math.abs(h - oldh) > displayHeight * 1 / 4)) {
				keyboardShown = false;
			} else {
				// Changes at or under the threshold return without calling the listener or
				// measuring again.
				return;
			}

			if (resizeListener != null) {
				resizeListener.onKeyboardVisibilityChanged(keyboardShown, w, h);				
			}
			
			measure(measuredWidth - w + getWidth(), measuredHeight - h
					+ getHeight());
		}
	}

	/**
	 * 设置分辨率变化监听函数.
	 * 
	 * @param listener 分辨率监听函数
	 */
	public void setResizeListener(BookNoteKeyboardListener listener) {
		resizeListener = listener;
	}
	
	/**
	 * 重置.
	 */
	public void reset(){
		// After reset, size changes are still detected but no longer reported.
		removeAllViews();
		setBackgroundDrawable(null);
		resizeListener = null;
	}
}
