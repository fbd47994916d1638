/*
 * A border side whose style is always OUTSET; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class OutsetBorder extends BorderImpl {

	public OutsetBorder(int color, float width) {
		super(color, width, BorderStyle.OUTSET);
	}
}
