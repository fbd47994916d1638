package com.obletec.bplusc.reader.pdf;

/**
 * CROPING blocks menu toggling and switching to gallery mode.
 */
public enum ViewMode {
	/**
	 * Slide View Mode.
	 */
	GALLERY,
	/**
	 * Scroll View Mode .
	 */
	SCROLL,

	/**
	 * Cropping View Mode .
	 */
	CROPING;
}
