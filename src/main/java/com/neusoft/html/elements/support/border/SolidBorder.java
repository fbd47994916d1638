package com.neusoft.html.elements.support.border;

/**
 * One solid band from the outer to the inner edge.
 */
public class SolidBorder extends BorderImpl {

	public SolidBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.SOLID;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(mPath, 0, 1);
	}
}
