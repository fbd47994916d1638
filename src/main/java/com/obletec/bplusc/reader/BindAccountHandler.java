/*
 * Forwards every message delivered to this Handler to BindAccountActivity.handleResponse, on the
 * thread whose Looper the handler belongs to.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * 绑定界面各请求的回应交给BindAccountActivity.handleResponse
 */
class BindAccountHandler extends Handler {

	final BindAccountActivity activity;

	BindAccountHandler(BindAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message, whatever its what or arg values, goes to the activity.
		activity.handleResponse(msg);
	}
}
