/*
 * Answers the login dialog's callback without acting, so whatever the user chooses, no request is
 * resent.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * 登录监听者
 * */
class NoRetryLoginListener implements LoginResendListener {

    /**
     * 父控制器
     * */
    final DownloadContentController parent;

    /**
     * 构造器
     * @param controller 父控制器
     * */
    NoRetryLoginListener(final DownloadContentController controller) {
        parent = controller;
    }

    @Override
    public void resendRequest(final boolean success) {
    }
}
