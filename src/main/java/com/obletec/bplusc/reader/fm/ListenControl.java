/*
 * Identifies each player control; views carry these values as tags so one click listener can
 * dispatch them.
 */
package com.obletec.bplusc.reader.fm;

public enum ListenControl {
	firstin,
	close,
	pre,
	play,
	next,
	timer,
	favor,
	program,
	frommini,
}
