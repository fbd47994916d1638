/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

/** Authorization info (app key, redirect URL, scope) of the app. */
public class a_2 {

    final String appKey, redirectUrl, scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    /** The app key. */
    public String a() {
        return appKey;
    }

    /** The redirect URL. */
    public String b() {
        return redirectUrl;
    }

    /** The scope. */
    public String c() {
        return scope;
    }
}
