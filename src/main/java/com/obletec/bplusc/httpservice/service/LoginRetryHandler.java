/*
 * Shows a retry dialog for error code 7071 on the controller's application context; a retry
 * resends the bundle given at construction, not the message data, through RetryRequestListener.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.ErrorDialog;

/**
 * 重试登录
 * */
class LoginRetryHandler extends Handler {

    /**
     * 父控制器
     * */
    final DownloadContentController parent;

    /**
     * 数据
     * */
    final Bundle bundle;

    /**
     * 构造器
     * */
    LoginRetryHandler(final DownloadContentController controller,
            final Bundle args) {
        parent = controller;
        bundle = args;
    }

    @Override
    public void handleMessage(Message msg) {
        String errorCode = String.valueOf(msg.arg1);

        // An error dialog that is already showing suppresses a second one, and the message still
        // falls through to the base Handler.
        if (errorCode.equalsIgnoreCase("7071")
                && !ErrorDialog
                        .isShowing(DownloadContentController.appContext)) {
            new ErrorDialog(DownloadContentController.appContext).show(true,
                    errorCode, new RetryRequestListener(this));

        }

        super.handleMessage(msg);
    }
}
