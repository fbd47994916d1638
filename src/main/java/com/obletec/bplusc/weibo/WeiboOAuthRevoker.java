/*
 * Revokes authorization by posting to a fixed endpoint with a new h built from the app key; the
 * inherited requestWithToken adds the access token and checks the arguments.
 */
package com.obletec.bplusc.weibo;

import android.content.Context;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.net.g;
import com.sina.weibo.sdk.net.h;

/**
 * weibo授权回收类。通过调用@see {@link WeiboOAuthRevoker#revokeOAuth(g)}, 可以
 * 立即回收用户授权，回收结果将通过@see {@link g}回调。
 *
 */
public class WeiboOAuthRevoker extends WeiboApiBase{
    
    /**
     * 构造WeiboOAuthRevoker实例
     *
     * @param context      上下文
     * @param appKey       应用的Key
     * @param accessToken 用于请求的Token
     */
    public WeiboOAuthRevoker(Context context, String appKey,
            b_2 accessToken){
        super(context, appKey, accessToken);
    }
    
    /**
     * 回收用户授权
     *
     * @param listener 请求回调接口
     */
    public void revokeOAuth(g listener){
        String path="https://api.weibo.com/oauth2/revokeoauth2";
        h params=new h(appKey);
        // When the listener or the token is null, requestWithToken returns early and nothing is
        // sent.
        requestWithToken(path, params, "POST", listener);
    }
    
}
