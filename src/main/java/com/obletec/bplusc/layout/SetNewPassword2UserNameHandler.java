/*
 * Routes a password-modify reply to handleServerResult, with arg1 as text, but only while a
 * SetNewPassword2UserName instance is current. The presenter reference is cleared either way.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * Handler when receiving response.
 *
 */
class SetNewPassword2UserNameHandler extends Handler {
	final SetNewPassword2UserName userNameActivity;
	
	SetNewPassword2UserNameHandler(SetNewPassword2UserName _userNameActivity) {
		userNameActivity = _userNameActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Release presenter.
		userNameActivity.presenter = null;
		if (null != SetNewPassword2UserName.currentInstance) {
			userNameActivity.handleServerResult(String.valueOf(msg.arg1));
		}
		super.handleMessage(msg);
	}
}
