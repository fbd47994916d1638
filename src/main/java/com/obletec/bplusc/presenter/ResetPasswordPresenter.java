/*
 * Sends only the resetPassword result code to the Handler, with what 120 and the code as an int in
 * arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ResetPasswordPresenter extends AbsPresenter {

    public ResetPasswordPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "resetPassword";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // An inactive presenter drops its handler, so nothing is sent; a non-numeric code makes
        // Integer.valueOf throw NumberFormatException.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(successCode);
            msg.what = 120;
            handler.sendMessage(msg);
        }
    }
}
