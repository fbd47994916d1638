/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.a;

import android.text.TextUtils;

/** OAuth2 access token. */
public class b_2 {

    private String token;

    /** Whether the session holds a token. */
    public boolean a() {
        return !TextUtils.isEmpty(token);
    }

    /** The access token. */
    public String c() {
        return token;
    }
}
