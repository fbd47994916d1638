/*
 * Passes the getShareLink reply to the Handler for any code: what 115, the code as an int in arg1,
 * and the getResponseData() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetShareLinkPresenter extends AbsPresenter {

    public GetShareLinkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getShareLink";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {

        if (!active)
            handler = null;

        // A successCode that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException before anything is sent.
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.obj = getResponseData();
            msg.what = 115;
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);
        }

    }
}
