/*
 * A border side whose style is always RIDGE; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class RidgeBorder extends BorderImpl {

	public RidgeBorder(int color, float width) {
		super(color, width, BorderStyle.RIDGE);
	}
}
