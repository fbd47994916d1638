/*
 * Sends a bookmark update request and posts what 5 (the same what as AddBookmarkPresenter) with
 * the result code and the parsed reply.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends a bookmark again by its bookmarkId: posts what 5 with the reply document.
 */
public class BookmarkPresenter extends AbsPresenter {

    public BookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "updateUserBookmark";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Dropping the handler when inactive is permanent for this instance.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            // successCode must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
