/*
 * Turns a count of seconds into zero-padded clock text, and adds an hour field only when there is
 * at least one full hour.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

/**
 * Formats play times given in seconds.
 */
public class DurationFormatter {

	/**
	 * 125 gives "02:05", 3725 gives "01:02:05". Negative values count as 0.
	 */
	public static String format(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// 59 gives "00:59"; 3600 gives 1 hour, 0 minutes and 0 seconds, so "01:00:00".
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}

	/**
	 * The context is not used; the result is the same as format(seconds).
	 */
	public static String format(Context context, long seconds) {
		return format(seconds);
	}
}
