/*
 * Sends an account-binding request and posts the result code plus the reply file path, leaving the
 * parsing to the receiver.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Binds a phone number to the tourist account: posts what 125 with the reply file path.
 */
public class BindAccountPresenter extends AbsPresenter {

    public BindAccountPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "bindAccount";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 125;
            msg.arg1 = Integer.valueOf(successCode);
            // Only the path is passed; the file is neither parsed nor removed here, and the path
            // follows data, which a later send replaces.
            msg.obj = getFilePath();
            handler.sendMessage(msg);
        }
    }
}
