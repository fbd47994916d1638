/*
 * A border side whose style is always INSET; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class InsetBorder extends BorderImpl {

	public InsetBorder(int color, float width) {
		super(color, width, BorderStyle.INSET);
	}
}
