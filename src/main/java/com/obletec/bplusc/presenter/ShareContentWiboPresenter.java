/*
 * Sends only the shareContentWibo result code to the Handler, with what 64 and the code as an int
 * in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ShareContentWiboPresenter extends AbsPresenter {

    protected final String logTag = "ShareContentWiboPresenter";

    public ShareContentWiboPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getServiceName() {
		return "shareContentWibo";
	}

	@Override
	public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
        	Message msg = Message.obtain();
            // A non-numeric code makes Integer.parseInt throw NumberFormatException, and no
            // message is sent.
            msg.arg1 = Integer.parseInt(successCode);
            msg.what = 64;

            handler.sendMessage(msg);

        }
	}
}
