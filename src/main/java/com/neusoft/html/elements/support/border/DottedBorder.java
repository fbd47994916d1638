package com.neusoft.html.elements.support.border;

/**
 * Round dots as wide as the border, spaced so that a whole number of them fills the side.
 */
public class DottedBorder extends BorderImpl {

	public DottedBorder(int color, float width) {
		super(color, width);
	}

	@Override
	public BorderStyle getStyle() {
		return BorderStyle.DOTTED;
	}

	@Override
	public boolean isPixelModel() {
		return true;
	}

	@Override
	protected void drawSegment(float startLength, float endLength) {
		// One dot every two widths, stretched so the side ends on a whole period.
		float period = 2 * mWidth;
		if (mLength > period) {
			period = mLength / Math.round(mLength / period);
		}
		float center = (float) Math.floor(startLength / period) * period + period / 2;
		for (; center < endLength; center += period) {
			if (center >= startLength) {
				addDot(mPath, (center - startLength) / (endLength - startLength));
			}
		}
	}
}
