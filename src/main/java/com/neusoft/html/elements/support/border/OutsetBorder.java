package com.neusoft.html.elements.support.border;

/**
 * Makes the box look raised: light left and top sides, dark right and bottom sides.
 */
public class OutsetBorder extends BorderImpl {

	public OutsetBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.OUTSET;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(isTopLeft() ? mPath : mShadePath, 0, 1);
	}
}
