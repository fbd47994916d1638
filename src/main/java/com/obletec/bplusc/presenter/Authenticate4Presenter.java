/*
 * Reports the authenticate4 call's outcome to the screen's Handler as one message: what 16, the
 * result code as an int in arg1, and the value of getResult() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Authenticate4Presenter extends AbsPresenter {

    public Authenticate4Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "authenticate4";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {

        // An inactive presenter drops its handler, so the check below sends nothing for this call;
        // a non-numeric code makes Integer.valueOf throw NumberFormatException.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message message = Message.obtain();
            message.what = 16;
            message.arg1 = Integer.valueOf(successCode);
            message.obj = getResult();
            handler.sendMessage(message);
        }
    }

}
