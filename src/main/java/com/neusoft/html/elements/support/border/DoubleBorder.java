/*
 * A border side whose style is always DOUBLE; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class DoubleBorder extends BorderImpl {

	public DoubleBorder(int color, float width) {
		super(color, width, BorderStyle.DOUBLE);
	}
}
