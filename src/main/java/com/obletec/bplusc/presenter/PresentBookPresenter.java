/*
 * Passes the presentBook reply to the Handler for any code: what 74, the code as an int in arg1,
 * and the getResponseData() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 赠送图书
 */
public class PresentBookPresenter extends AbsPresenter {

    protected final String logTag = "PresentBookPresenter";
    
    public PresentBookPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "presentBook";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            // Integer.parseInt gives the int directly; a non-numeric code throws
            // NumberFormatException and nothing is sent.
            msg.arg1 = Integer.parseInt(successCode);
            msg.obj = getResponseData();
            msg.what = 74;

            handler.sendMessage(msg);
        }

    }

}
