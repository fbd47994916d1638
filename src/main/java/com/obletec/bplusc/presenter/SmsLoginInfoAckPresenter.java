/*
 * Sends only the smsLoginInfoAck result code to the Handler, with what 116 and the code as an int
 * in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

//回复接口
public class SmsLoginInfoAckPresenter extends AbsPresenter {

    public SmsLoginInfoAckPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "smsLoginInfoAck";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {

        // The active check, the handler drop and the send all run under this presenter's lock, so
        // two concurrent calls on one instance cannot interleave them.
        synchronized (this) {
            if (!active)
                handler = null;

            if (handler != null && successCode != null) {
                Message msg = Message.obtain();
                msg.what = 116;
                msg.arg1 = Integer.valueOf(successCode);

                handler.sendMessage(msg);

            }
        }
    }

}
