package com.neusoft.html.elements.support.border;

/**
 * Looks raised from the page: the opposite shading of GrooveBorder.
 */
public class RidgeBorder extends BorderImpl {

	public RidgeBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.RIDGE;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(isTopLeft() ? mPath : mShadePath, 0, 0.5f);
		addBand(isTopLeft() ? mShadePath : mPath, 0.5f, 1);
	}
}
