/*
 * Contract for page-drawn objects: paint draws onto a canvas, and clear drops held drawing state.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;

/**
 * Something the html view paints on the page canvas.
 */
public interface GraphicsObject {

	void paint(float density, float offset, Canvas canvas);

	/**
	 * Drops what the object holds for painting.
	 */
	void clear();
}
