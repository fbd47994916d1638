/*
 * Receives the retry choice from the error dialog opened by LoginCheckHandler and resends the
 * captured request data.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * 重试监听者
 * */
class LoginRetryListener implements LoginResendListener {

    /**
     * 最近一次调用
     * */
    final LoginCheckHandler loginHandler;

    /**
     * Android请求数据
     * */
    final Bundle bundle;

    /**
     * 构造器
     * */
    LoginRetryListener(final LoginCheckHandler master, final Bundle data) {
        loginHandler = master;
        bundle = data;
    }

    @Override
    public void resendRequest(boolean canResend) {
        // Resends only when a retry is allowed, the service has an ackSender and data was
        // captured; otherwise nothing happens.
        if (canResend && (loginHandler.service.ackSender != null)
                && (bundle != null)) {
            DownloadContentService master = loginHandler.service;
            master.ackSender.send(bundle);
        }
    }
}
