/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

/** Listener of an authorization. */
public interface c_2 {

    /** Authorized: the answer's values (access_token, uid, refresh_token, expires_in). */
    void a(Bundle values);
}
