/*
 * Stands in for the content server's request reading: one request to the request API, as the
 * client's NativeRequest sends it (POST to "/" + request name, body
 * <Request><NameReq>...</NameReq></Request> with one element per Bundle key, a bean's fields
 * nested in its element, a list as repeated elements).
 */
package com.solraren.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {

    private static final Pattern LEAF = Pattern.compile("<([A-Za-z_][\\w.-]*)>([^<]*)</\\1>");

    final String name;
    /** Header names in lower case. */
    final Map<String, String> headers;
    /** The text of each leaf element by lower-case name, in document order. */
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    /** The account the request comes from, null when none signed in. */
    Store.Account account;

    Request(String name, Map<String, String> headers, String body) {
        this.name = name;
        this.headers = headers;
        Matcher m = LEAF.matcher(body == null ? "" : body);
        while (m.find()) {
            String key = m.group(1).toLowerCase();
            if (!fields.containsKey(key)) {
                fields.put(key, new ArrayList<String>());
            }
            fields.get(key).add(unescape(m.group(2)));
        }
    }

    /** The first non-empty value of the element, any letter case; null when none. */
    String get(String key) {
        for (String value : all(key)) {
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    String get(String key, String fallback) {
        String value = get(key);
        return value != null ? value : fallback;
    }

    List<String> all(String key) {
        List<String> values = fields.get(key.toLowerCase());
        return values != null ? values : new ArrayList<String>();
    }

    String header(String key) {
        String value = headers.get(key.toLowerCase());
        return value == null || value.isEmpty() ? null : decode(value);
    }

    /**
     * The account or phone number the request names: the x-obletec-msisdn header, else one of the
     * elements that carry it.
     */
    String who() {
        String value = header("x-obletec-msisdn");
        for (String key : new String[] { "accountName", "msisdn", "nickname", "identityId" }) {
            if (value == null) {
                value = get(key);
            }
        }
        return value == null ? null : decode(value);
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return value;
        }
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&").trim();
    }
}
