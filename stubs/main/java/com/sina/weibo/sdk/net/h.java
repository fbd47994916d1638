/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

/** Parameters of a Weibo API request. */
public class h {

    private final String appKey;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public h(String appKey) {
        this.appKey = appKey;
    }

    /** Puts one parameter. */
    public void a(String key, String value) {
        params.put(key, value);
    }
}
