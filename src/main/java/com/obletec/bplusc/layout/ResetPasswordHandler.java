/*
 * Hands a server response to ResetPasswordMain.handleRequestResult, as a text code from arg1 plus
 * the ResponseData in obj.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.data.ResponseData;

class ResetPasswordHandler extends Handler {
	final ResetPasswordMain resetPasswordMain;
	
	ResetPasswordHandler(ResetPasswordMain _passwordMain) {
		resetPasswordMain = _passwordMain;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Cleared before handling, so the finished request's presenter is no longer held.
		resetPasswordMain.presenter = null;
		resetPasswordMain.handleRequestResult(String.valueOf(msg.arg1), (ResponseData) msg.obj);
		super.handleMessage(msg);
	}
}
