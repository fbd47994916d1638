/*
 * Sends only the recommendedService result code to the Handler, with what 63 and the code as an
 * int in arg1; no reply data goes with it.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class RecommendedServicePresenter extends AbsPresenter {

    protected final String logTag = "RecommendedContentPresenter";
    
    public RecommendedServicePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getServiceName() {
        return "recommendedService";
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
            msg.what = 63;
            handler.sendMessage(msg);
        }
    }

}
