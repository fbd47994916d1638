/*
 * Sends a request to add a bookmark and posts the result code with the parsed reply document to
 * the Handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Adds a bookmark (contentID, chapterID, position): posts what 5 with the reply document.
 */
public class AddBookmarkPresenter extends AbsPresenter {

    public AddBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "addUserBookmark";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared, and this reply and every later one are dropped.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            // successCode must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
