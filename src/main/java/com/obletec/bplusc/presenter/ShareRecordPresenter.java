/*
 * Names the shareRecord service and sends the Handler only the parsed result code, in arg1 of a
 * pooled Message whose what stays 0. The reply Bundle is not passed on.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Records a share: posts the code.
 */
public class ShareRecordPresenter extends AbsPresenter {

    public ShareRecordPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "shareRecord";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Clearing the handler is permanent, so after deactivation no result reaches it.
        if (!active)
            handler = null;

        // A null code sends nothing, and a non-numeric one makes Integer.valueOf throw.
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);
        }
    }
}
