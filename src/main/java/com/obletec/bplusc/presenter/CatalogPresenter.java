/*
 * Requests a content's information and posts the result code and the parsed reply document to the
 * Handler, filling arg2 from the autoStart flag.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Fetches a content's information (contentId, catalogId): posts what 76 with the reply document.
 */
public class CatalogPresenter extends AbsPresenter {

    public CatalogPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getContentInfo";
    }

    /**
     * arg2 is 1 when the download service started this request by itself (autoStart).
     */
    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared permanently, so nothing is posted.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 76;
            msg.arg1 = Integer.valueOf(successCode);
            // Example: a caller that set autoStart to true gets arg2 = 1; the default false gives
            // 0.
            msg.arg2 = autoStart ? 1 : 0;
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
