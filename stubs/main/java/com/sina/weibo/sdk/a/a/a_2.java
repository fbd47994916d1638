/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.a.c_2;
import com.sina.weibo.sdk.net.g;
import com.sina.weibo.sdk.net.h;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Single sign-on: the Weibo user signed in on the device authorizes the app; the token comes from
 * api.weibo.com/oauth2/authorize and its values go to the listener on the main thread.
 */
public class a_2 {

    private final Activity activity;

    private final com.sina.weibo.sdk.a.a_2 authInfo;

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** Starts the authorization. */
    public void a(final c_2 listener) {
        h params = new h(authInfo.a());
        params.a("client_id", authInfo.a());
        params.a("redirect_uri", authInfo.b());
        params.a("scope", authInfo.c());
        params.a("response_type", "token");
        new com.sina.weibo.sdk.net.a_2(activity).a("https://api.weibo.com/oauth2/authorize", params, "GET", new g() {
            public void a(String response) {
                Bundle values = new Bundle();
                try {
                    JSONObject answer = new JSONObject(response);
                    for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
                        String key = keys.next();
                        values.putString(key, answer.getString(key));
                    }
                } catch (JSONException e) {
                    com.sina.weibo.sdk.c.f.c("SsoHandler", "bad answer: " + e);
                    return;
                }
                listener.a(values);
            }

            public void a(Exception e) {
                com.sina.weibo.sdk.c.f.c("SsoHandler", "authorization failed: " + e);
            }
        });
    }
}
