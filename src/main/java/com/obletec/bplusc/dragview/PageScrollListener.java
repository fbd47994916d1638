/*
 * Receives scroll progress as page, fraction and pixels, plus changes of scroll state.
 */
package com.obletec.bplusc.dragview;

public interface PageScrollListener {
	public void onScrollStateChanged(int state);
	public void onPageScrolled(int position, float offset, int offsetPixels);
}
