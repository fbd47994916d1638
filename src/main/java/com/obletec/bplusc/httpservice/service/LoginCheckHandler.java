/*
 * Shows an error dialog for error code 7071 carried in arg1, and if the user retries, hands the
 * message's data to LoginRetryListener to resend through the service.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.ErrorDialog;

/**
 * 首次登录检测处理
 * */
class LoginCheckHandler extends Handler {

    /**
     * 主服务
     * */
    final DownloadContentService service;

    /**
     * 设备所依赖的上下文
     * */
    final Context context;

    /**
     * 构造器
     * */
    LoginCheckHandler(final DownloadContentService master,
            final Context myContext) {
        service = master;
        context = myContext;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is read as a decimal string, and the dialog opens only for 7071 and only if no
        // error dialog is already showing for the context.
        String errorCode = String.valueOf(msg.arg1);

        Bundle data = msg.getData();

        if (errorCode != null
                && errorCode.equalsIgnoreCase("7071")
                && !ErrorDialog.isShowing(context)) {
            new ErrorDialog(context).show(true, errorCode, new LoginRetryListener(
                    this, data));
        }

        super.handleMessage(msg);
    }

}
