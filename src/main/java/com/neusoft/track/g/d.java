/*
 * Static holder for the track SDK: b stores the account in a field shared by every caller, and f
 * reads the sign-in phone number from LoginPreferences on each call without caching it.
 */
package com.neusoft.track.g;

import com.obletec.bplusc.preferences.LoginPreferences;

/**
 * The user and device figures the track SDK sends with its logs.
 */
public class d {

	/**
	 * The reader account the logs are recorded for.
	 */
	private static String account;

	public static void b(String account) {
		d.account = account;
	}

	/**
	 * The phone number (msisdn) that sign-in stored.
	 */
	public static String f() {
		return LoginPreferences.getMsisdn();
	}
}
