/*
 * Sends a request to charge a chapter and posts what 4 with the result code and the parsed reply
 * document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Charges a chapter (contentID, chapterID, position): posts what 4 with the reply document.
 */
public class ChargeContentPresenter extends AbsPresenter {

    public ChargeContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "chargeContent";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared for good, and nothing is posted.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            // successCode must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
