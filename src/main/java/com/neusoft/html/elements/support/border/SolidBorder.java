/*
 * A border side whose style is always SOLID; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class SolidBorder extends BorderImpl {

	public SolidBorder(int color, float width) {
		super(color, width, BorderStyle.SOLID);
	}
}
