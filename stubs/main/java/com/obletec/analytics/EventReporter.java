/*
 * Stand-in for the analytics SDK's event reporter (com.obletec.analytics.EventReporter): events
 * and the account they belong to are only written to the log.
 */
package com.obletec.analytics;

import android.content.Context;
import android.util.Log;

import com.obletec.base.config.ReportParams;

import java.util.Map;

public final class EventReporter {

    private static final String TAG = "EventReporter";

    private static String account;

    private EventReporter() {
    }

    /** Sets the account later events are reported under. */
    public static void setAccount(String userAccount) {
        account = userAccount;
        Log.d(TAG, "account = " + userAccount);
    }

    public static void report(Context context, long eventId, Map params, ReportParams reportParams) {
        Log.d(TAG, "event " + eventId + " account=" + account + " params=" + params);
    }
}
