/*
 * Tells the Handler the getUserTicketInfo call finished: what 117, the code as an int in arg1, and
 * in obj the path from getFilePath() rather than parsed data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetUserTicketInfoPresenter extends AbsPresenter {

    public GetUserTicketInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getUserTicketInfo";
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
            // The reply file, which the bind screen reads with UserTicketInfoParser.
            message.obj = getFilePath();
            message.what = 117;
            handler.sendMessage(message);
        }
    }

}
