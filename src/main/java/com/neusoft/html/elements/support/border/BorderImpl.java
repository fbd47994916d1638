/*
 * Holds the colour, width and style of one border side; every drawing hook here does nothing,
 * needDraw and isPixelModel answer false, and subclasses only fix the style.
 */
package com.neusoft.html.elements.support.border;

import android.graphics.Canvas;

/**
 * One side of a BorderObject in one style: its color, width and style. Nothing creates a
 * BorderObject, so the sides keep their figures only and paint nothing.
 */
public abstract class BorderImpl {

	protected int mColor;
	protected float mWidth;
	/**
	 * Fixed at construction, unlike colour and width, which subclasses can reach and change.
	 */
	private final BorderStyle mStyle;

	public BorderImpl(int color, float width, BorderStyle style) {
		mColor = color;
		mWidth = width;
		mStyle = style;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public BorderStyle getStyle() {
		return mStyle;
	}

	/**
	 * Takes the side's geometry but keeps none of it.
	 */
	public void setup(int side, float radius, float length, float startArc,
			float endArc, float outStartX, float outStartY, float outEndX,
			float outEndY, float inStartX, float inStartY, float inEndX,
			float inEndY) {
	}

	public void recover() {
	}

	public boolean needDraw() {
		return false;
	}

	public boolean isPixelModel() {
		return false;
	}

	public void draw(Canvas canvas, float length, float outX, float outY,
			float inX, float inY) {
	}

	public void commitDraw(Canvas canvas) {
	}
}
