/*
 * A border side whose style is always GROOVE; colour and width pass through.
 */
package com.neusoft.html.elements.support.border;

public class GrooveBorder extends BorderImpl {

	public GrooveBorder(int color, float width) {
		super(color, width, BorderStyle.GROOVE);
	}
}
