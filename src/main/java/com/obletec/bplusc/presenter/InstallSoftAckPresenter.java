/*
 * Sends the installSoftAck result code to the Handler in arg1 of a new Message whose what is left
 * at 0, after logging the code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * 安装App通知
 */
public class InstallSoftAckPresenter  extends AbsPresenter {

	public InstallSoftAckPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void handleResult(String successCode, Bundle result) {
		// Only an active presenter with a handler sends anything.
		if (!active) {
			handler = null;
		} else if (handler != null) {
			Logger.print("jdoe", "InstallSoftAckPresenter's resultCode is " + successCode);
			
			Message msg = new Message();
			// successCode must be a decimal integer string here; null or any other text makes
			// Integer.valueOf throw NumberFormatException.
			msg.arg1 = Integer.valueOf(successCode);
			
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getServiceName() {
		return "installSoftAck";
	}

}
