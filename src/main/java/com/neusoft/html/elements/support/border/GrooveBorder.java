package com.neusoft.html.elements.support.border;

/**
 * Looks carved into the page: the outer half of the left and top sides is dark and the inner half
 * light, the other way round on the right and bottom sides.
 */
public class GrooveBorder extends BorderImpl {

	public GrooveBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.GROOVE;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		addBand(isTopLeft() ? mShadePath : mPath, 0, 0.5f);
		addBand(isTopLeft() ? mPath : mShadePath, 0.5f, 1);
	}
}
