/*
 * Stands in for the open APIs of WeChat (api.weixin.qq.com: the sign-in code exchanged for an
 * access token, the token refreshed, the user's information) and Weibo (api.weibo.com: the token
 * of the Weibo user signed in on the device, the authorisation revoked), reached over https
 * through TlsTunnel. They answer JSON with the fields the app reads; a failure as errcode (WeChat,
 * the stand-in's own codes) or as an error status (Weibo). The tokens they hand out are kept in the
 * store, so the content server can check the ones a third-party registration brings.
 */
package com.solraren.server;

import java.util.Map;

final class OpenApis {

    static final String WEIXIN = "api.weixin.qq.com";
    static final String WEIBO = "api.weibo.com";

    private final Store store;

    OpenApis(Store store) {
        this.store = store;
    }

    Pages.Page serve(String host, String path, Map<String, String> query) {
        // The code is exchanged with no check of appid, secret or grant_type, which WeChat's
        // access_token endpoint requires, and any code but an empty one or "null" succeeds.
        if (WEIXIN.equals(host) && "/sns/oauth2/access_token".equals(path)) {
            String code = query.get("code");
            if (code == null || code.isEmpty() || "null".equals(code)) {
                return wxError(1, "no such code");
            }
            String n = store.newId();
            Store.WxToken t = new Store.WxToken("WXAT" + n, "WXRT" + n, "wxopenid" + n);
            store.wxTokens.put(t.refresh, t);
            return wxToken(t);
        }
        if (WEIXIN.equals(host) && "/sns/oauth2/refresh_token".equals(path)) {
            Store.WxToken t = store.wxTokens.get(String.valueOf(query.get("refresh_token")));
            if (t == null) {
                return wxError(2, "no such refresh token");
            }
            t.access = "WXAT" + store.newId();
            return wxToken(t);
        }
        if (WEIXIN.equals(host) && "/sns/userinfo".equals(path)) {
            for (Store.WxToken t : store.wxTokens.values()) {
                if (t.access.equals(query.get("access_token")) && t.openId.equals(query.get("openid"))) {
                    return json("{\"openid\":\"" + t.openId + "\",\"nickname\":\"WeChat reader " + t.openId.substring(8) + "\"}");
                }
            }
            return wxError(3, "no such access token");
        }
        // Weibo's /oauth2/authorize is a sign-in page that redirects with a code to be exchanged
        // at /oauth2/access_token, while here the path answers a token as JSON at once.
        if (WEIBO.equals(host) && "/oauth2/authorize".equals(path)) {
            String n = store.newId();
            store.weiboTokens.put("WBAT" + n, "wbuid" + n);
            return json("{\"access_token\":\"WBAT" + n + "\",\"expires_in\":\"7200\",\"uid\":\"wbuid" + n
                    + "\",\"refresh_token\":\"WBRT" + n + "\"}");
        }
        if (WEIBO.equals(host) && "/oauth2/revokeoauth2".equals(path)) {
            if (store.weiboTokens.remove(String.valueOf(query.get("access_token"))) == null) {
                return new Pages.Page(400, "application/json", "{\"error\":\"no such access token\"}");
            }
            return json("{\"result\":\"true\"}");
        }
        return new Pages.Page(404, "application/json", "{\"errcode\":404,\"errmsg\":\"no such api\"}");
    }

    private static Pages.Page wxToken(Store.WxToken t) {
        return json("{\"access_token\":\"" + t.access + "\",\"expires_in\":7200,\"refresh_token\":\"" + t.refresh
                + "\",\"openid\":\"" + t.openId + "\"}");
    }

    private static Pages.Page wxError(int code, String message) {
        return json("{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}");
    }

    private static Pages.Page json(String body) {
        return new Pages.Page(200, "application/json; charset=utf-8", body);
    }
}
