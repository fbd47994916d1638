/*
 * A border side whose style is always DOTTED; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class DottedBorder extends BorderImpl {

	public DottedBorder(int color, float width) {
		super(color, width, BorderStyle.DOTTED);
	}
}
