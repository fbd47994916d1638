/*
 * Sends a client update check and posts the result code and the parsed reply document to the
 * Handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Checks for a client update: posts the code with the reply document (Response.CheckUpdateRsp.ClientInfo).
 */
public class CheckUpdatePresenter extends AbsPresenter {

    public CheckUpdatePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "checkUpdate";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is dropped, and this reply and later ones are ignored.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            // msg.what is left at the 0 given by Message.obtain.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
