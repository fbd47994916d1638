/*
 * A border side whose style is always DASHED; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class DashedBorder extends BorderImpl {

	public DashedBorder(int color, float width) {
		super(color, width, BorderStyle.DASHED);
	}
}
