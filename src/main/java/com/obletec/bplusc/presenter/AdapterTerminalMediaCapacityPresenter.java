/*
 * Hands the adapterTerminalMediaCapacity action's data to a Handler: requestData parses its string
 * argument into arg1, attaches getResult() and posts the message tagged 106.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 终端媒体容量适配接口
 */

public class AdapterTerminalMediaCapacityPresenter extends AbsPresenter {

	public AdapterTerminalMediaCapacityPresenter(Context context,
			Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getActionName() {
		return "adapterTerminalMediaCapacity";
	}

	@Override
	public void requestData(String filePath, Bundle args) {
		// A disabled presenter drops its handler, so the check below fails and nothing is sent.
		if (!enabled) {
			handler = null;
		}
		if (handler != null && filePath != null) {
			Message message = Message.obtain();
			message.arg1 = Integer.parseInt(filePath);
			message.obj = getResult();
			message.what = 106;
			handler.sendMessage(message);
		}
	}

}
