/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

/** Runs Weibo API requests in the background; no request goes out here. */
public class a_2 {

    public a_2(Context context) {
    }

    /** Sends a request to url with the given HTTP method. */
    public void a(String url, h params, String httpMethod, g listener) {
    }
}
