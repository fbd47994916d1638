/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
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
