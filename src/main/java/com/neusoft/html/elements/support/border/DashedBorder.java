package com.neusoft.html.elements.support.border;

/**
 * Dashes three widths long with gaps of two widths, spaced so that a whole number of them fills
 * the side.
 */
public class DashedBorder extends BorderImpl {

	public DashedBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.DASHED;
	}

	@Override
	public boolean isPixelModel() {
		return true;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		float period = 5 * mWidth;
		if (mLength > period) {
			period = mLength / Math.round(mLength / period);
		}
		float middle = (startLength + endLength) / 2;
		if (middle % period < period * 3 / 5) {
			addBand(mPath, 0, 1);
		}
	}
}
