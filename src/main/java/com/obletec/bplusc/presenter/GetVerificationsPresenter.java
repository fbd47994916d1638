/*
 * Passes the getVerifications reply to the Handler for any code: what 123 and the code as an int
 * in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetVerificationsPresenter extends AbsPresenter {

    public GetVerificationsPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getVerifications";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {

        // An inactive presenter drops its handler, so nothing is sent; a non-numeric code makes
        // Integer.valueOf throw NumberFormatException.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message message = Message.obtain();
            message.arg1 = Integer.valueOf(successCode);
            message.what = 123;
            // Unlike most presenters here, obj is the Bundle handed to this method, so the
            // receiver reads its values from that Bundle directly.
            message.obj = result;
            handler.sendMessage(message);
        }
    }

}
