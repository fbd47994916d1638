package com.obletec.bplusc.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.c.f;
import com.sina.weibo.sdk.net.a_2;
import com.sina.weibo.sdk.net.g;
import com.sina.weibo.sdk.net.h;

/**
 * Base for API calls that need an access token; it holds the context, app key and token.
 * requestWithToken checks its arguments and adds the token's c() value as the access_token
 * parameter. It then passes url, params, method and listener to a(...) on a new a_2 built from the
 * stored context.
 */
public abstract class WeiboApiBase{
    
    private static final String TAG=WeiboApiBase.class.getName();
    protected Context context;
    protected String appKey;
    protected b_2 accessToken;
    
    public WeiboApiBase(Context context, String appKey, b_2 accessToken){
        this.context=context;
        this.appKey=appKey;
        this.accessToken=accessToken;
    }
    
    protected void requestWithToken(String url, h params,
            String httpMethod, g listener){
        // A null token, params or listener, or an empty url or method, logs an argument error and
        // returns without calling the listener.
        if (accessToken == null || TextUtils.isEmpty(url) || params == null
                || TextUtils.isEmpty(httpMethod) || listener == null) {
            f.c(TAG, "Argument error!");
            return;
        }
        params.a("access_token", accessToken.c());
        a_2 request=new a_2(this.context);
        
        request.a(url, params, httpMethod, listener);
    }
    
}
