package com.neusoft.html.elements.support.border;

/**
 * Two solid lines, each a third of the width, with a gap between them.
 */
public class DoubleBorder extends BorderImpl {

	public DoubleBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.DOUBLE;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(mPath, 0, 1 / 3f);
		addBand(mPath, 2 / 3f, 1);
	}
}
