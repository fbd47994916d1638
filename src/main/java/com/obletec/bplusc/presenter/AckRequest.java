/*
 * Sends a download acknowledgement and reports its result code to the Handler together with the
 * same Bundle that was sent, so the receiver can send it again.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Acknowledges a finished download (isSuccessful, isNormal, size, errorCode, time, transactionId,
 * contentId, chapterId, fascicleId): posts the code with the acknowledgement's Bundle, which a
 * retry sends again.
 */
public class AckRequest extends AbsPresenter {

    private Bundle args;

    public AckRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void send(Bundle bundle) {
        sendRequest(bundle);
    }

    @Override
    protected String getServiceName() {
        return "downloadContentAck";
    }

    @Override
    public void loadArguments(Bundle bundle) {
        // Saved before the request is built, so args holds the caller's Bundle even when the build
        // fails.
        args = bundle;
        super.loadArguments(bundle);
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Posts whenever handler is set, whatever the value of active; msg.what stays at the 0
        // given by Message.obtain.
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(successCode);
            msg.setData(args);
            handler.sendMessage(msg);
        }
    }
}
