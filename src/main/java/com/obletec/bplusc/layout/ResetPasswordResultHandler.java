/*
 * Receives request results for ResetPasswordMain. It dismisses the progress dialog on every
 * message. A msg.what of 119 goes to handleResponseCode with arg1 as text, and any other message
 * is handed whole to handleResultMessage. The presenter is cleared afterwards.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

class ResetPasswordResultHandler extends Handler {
	final ResetPasswordMain resetPasswordMain;
	
	ResetPasswordResultHandler(ResetPasswordMain _passwordMain) {
		resetPasswordMain = _passwordMain;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		resetPasswordMain.dismissProgressDialog();
		String responseCode = String.valueOf(msg.arg1);
		Logger.verbose("CMActivity", "mHandleResultHandler status = " + responseCode);
		int msgType = msg.what;
		if (119 == msgType) {
			resetPasswordMain.handleResponseCode(responseCode, msgType);
		}
		else {
			resetPasswordMain.handleResultMessage(msg);
		}
		resetPasswordMain.presenter = null;
	}
}
