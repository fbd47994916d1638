/*
 * Resends the bundle held by its LoginRetryHandler through the controller's ackRequest when the
 * dialog reports a retry; any other answer is ignored.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * 重试监听者。在错误发生时，用户看到重试的提示。选择重试后回调当前方法。
 * */
class RetryRequestListener implements LoginResendListener {

    /**
     * 登录处理其
     * */
    final LoginRetryHandler retryHandler;

    /**
     * 构造器
     * */
    RetryRequestListener(final LoginRetryHandler handler) {
        retryHandler = handler;
    }

    @Override
    public void resendRequest(boolean success) {
        if (success) {
            DownloadContentController parent = retryHandler.parent;
            parent.ackRequest.send(retryHandler.bundle);
        }
    }
}
