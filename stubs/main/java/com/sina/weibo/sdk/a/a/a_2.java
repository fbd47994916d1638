/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;

import com.sina.weibo.sdk.a.c_2;

/** Single sign-on through the Weibo app; the app is not present, so nothing starts. */
public class a_2 {

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** Starts the authorization. */
    public void a(c_2 listener) {
    }
}
