/*
 * Names the checkReaderUser service. While the presenter is active, each non-null result goes to
 * the Handler as a Message tagged what 110, with the parsed code in arg1 and the presenter's
 * response data in obj instead of the reply Bundle.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Looks up reader users by phone number (msisdnList): posts what 110 with the reply document.
 */
public class SmsPresenter extends AbsPresenter {

    public SmsPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "checkReaderUser";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Clearing the handler is permanent, so nothing is delivered after deactivation.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 110;
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
