package com.obletec.bplusc.layout;

import com.sina.weibo.sdk.a.c_2;

/**
 * 微博登录按钮发起的单点登录授权的回调
 */
class WeiboLoginAuthListener implements c_2 {

    final WeiboLoginButton button;

    WeiboLoginAuthListener(WeiboLoginButton button) {
        this.button = button;
    }
}
