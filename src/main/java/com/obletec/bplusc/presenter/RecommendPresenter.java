/*
 * Names the getRecommendMsg service; handleResult turns each non-null result code into a pooled
 * Message and sends it to the Handler. The Message keeps what at 0, carries the parsed code in
 * arg1 and holds the reply Bundle as its data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Fetches the recommendation messages after sign-in: posts the code with the reply Bundle, whose
 * "req_id" names the saved reply.
 */
public class RecommendPresenter extends AbsPresenter {

    public RecommendPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getRecommendMsg";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Once active is false the handler field is cleared for good, so this result and every
        // later one are dropped.
        if (!active)
            handler = null;

        // A null code sends nothing, and the code must be a decimal integer string because
        // Integer.valueOf throws NumberFormatException otherwise.
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(successCode);
            msg.setData(result);
            handler.sendMessage(msg);
        }
    }
}
