/*
 * Removes a content from the favourites and posts only the result code, as what 83; the reply
 * document is never read.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Removes a content (contentID) from the favourites: posts what 83 with the code.
 */
public class DeleteContentFavoritePresenter extends AbsPresenter {

    public DeleteContentFavoritePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "deleteContentFavorite";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared for good and the reply is ignored.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 83;
            // successCode must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);
        }
    }
}
