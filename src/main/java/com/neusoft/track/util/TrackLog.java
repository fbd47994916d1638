/*
 * Wraps android.util.Log with a global on/off switch and null checks, returning Log's result, or 0
 * when a message is suppressed.
 */
package com.neusoft.track.util;

import android.util.Log;

public class TrackLog {

	/**
	 * Shared by all three log methods, so setEnabled changes it for every caller at once.
	 */
	private static boolean enabled = true;

	public static int debug(String tag, String msg) {
		int result = 0;
		if (enabled && tag != null && msg != null) {
			result = Log.d(tag, msg);
		}
		return result;
	}

	public static int info(String tag, String msg) {
		int result = 0;
		if (enabled && tag != null && msg != null) {
			result = Log.i(tag, msg);
		}
		return result;
	}

	public static int error(String tag, String msg) {
		int result = 0;
		if (enabled && tag != null && msg != null) {
			result = Log.e(tag, msg);
		}
		return result;
	}

	public static void setEnabled(boolean enabled) {
		TrackLog.enabled = enabled;
	}
}
