/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

/** OAuth2 access token. */
public class b_2 {

    private String token, uid, refreshToken;

    private long expiresTime;

    /** The token of an authorization's answer (access_token, uid, refresh_token, expires_in in seconds). */
    public static b_2 a(Bundle values) {
        b_2 t = new b_2();
        t.token = values.getString("access_token");
        t.uid = values.getString("uid");
        t.refreshToken = values.getString("refresh_token");
        String expiresIn = values.getString("expires_in");
        t.expiresTime = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        return t;
    }

    /** Whether the session holds a token. */
    public boolean a() {
        return !TextUtils.isEmpty(token);
    }

    /** The user's id. */
    public String b() {
        return uid;
    }

    /** The access token. */
    public String c() {
        return token;
    }

    /** The refresh token. */
    public String d() {
        return refreshToken;
    }

    /** When the token expires, in milliseconds. */
    public long e() {
        return expiresTime;
    }
}
