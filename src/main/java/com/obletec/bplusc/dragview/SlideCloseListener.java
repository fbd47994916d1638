/*
 * Called when a slide animation ends with the content moved fully off screen.
 */
package com.obletec.bplusc.dragview;

public interface SlideCloseListener {
	public void onSlideClosed();
}
