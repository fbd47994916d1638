/*
 * Sends a bookmark deletion request and posts what 38 with the result code and the parsed reply
 * document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Deletes a bookmark by its bookmarkId: posts what 38 with the reply document.
 */
public class DeleteBookmarkPresenter extends AbsPresenter {

    public DeleteBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "deleteUserBookmark";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared for good and the reply is ignored.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 38;
            // successCode must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
