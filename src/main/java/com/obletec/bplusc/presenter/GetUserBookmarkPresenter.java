/*
 * Passes the getUserBookmark reply to the Handler for any code: what 98, the code as an int in
 * arg1, and the getResponseData() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetUserBookmarkPresenter extends AbsPresenter {
    public GetUserBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getUserBookmark";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // An inactive presenter drops its handler, so nothing is sent; a non-numeric code makes
        // Integer.valueOf throw NumberFormatException.
        if (!active) {
            handler = null;
        }

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 98;
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
