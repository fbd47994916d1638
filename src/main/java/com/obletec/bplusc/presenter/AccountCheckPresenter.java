/*
 * Asks the service whether an account name is taken and posts the numeric result code to the
 * caller's Handler; the Bundle passed to a send call supplies the request fields.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Checks whether an account name is in use: posts what 119 with the code.
 */
public class AccountCheckPresenter extends AbsPresenter {

    public AccountCheckPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "chkAccountInUse";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Once the app is inactive the handler is dropped for good, so this reply and later ones
        // are ignored.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 119;
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);
        }
    }
}
