/*
 * Submits user feedback and posts only the result code, as what 72; the reply document is not
 * read.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Submits user feedback (content): posts what 72 with the code.
 */
public class FeedbackSubmitPresenter extends AbsPresenter {

    public FeedbackSubmitPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "submitFeedback";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Inactive app: the handler is cleared for good, and nothing is posted.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 72;
            // successCode must parse as a decimal integer, or Integer.valueOf throws.
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);
        }
    }
}
