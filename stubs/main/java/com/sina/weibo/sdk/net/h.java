/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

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

    /** The parameters form-encoded. */
    String encode() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
