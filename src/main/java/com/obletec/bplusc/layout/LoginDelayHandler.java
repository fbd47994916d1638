/*
 * A Handler that, on any message, sends the register request using the activity's pending
 * coordinates and then resets both coordinates to -100.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * send delay message handler
 *
 */
class LoginDelayHandler extends Handler {
	final LoginActivity activity;
	
	LoginDelayHandler(LoginActivity _activity) {
		activity = _activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.sendRegisterUserByMiguRequest(activity.pendingX, activity.pendingY);
		activity.pendingX = -100;
		activity.pendingY = -100;
	}
}
