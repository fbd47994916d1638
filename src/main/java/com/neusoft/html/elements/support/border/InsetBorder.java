package com.neusoft.html.elements.support.border;

/**
 * Makes the box look sunk in: dark left and top sides, light right and bottom sides.
 */
public class InsetBorder extends BorderImpl {

	public InsetBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.INSET;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(isTopLeft() ? mShadePath : mPath, 0, 1);
	}
}
