/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.c;

import android.util.Log;

/** Log of the SDK. */
public class f {

    /** Error log. */
    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
