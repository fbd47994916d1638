/*
 * When the resend callback reports true, sends the new-password request again through
 * submitNewPassword, which repeats validation and the network check.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * Resend listener.
 *
 */
class SetNewPassword2UserNameResendListener implements LoginResendListener {
	final SetNewPassword2UserName userNameActivity;
	
	SetNewPassword2UserNameResendListener(SetNewPassword2UserName _userNameActivity) {
		userNameActivity = _userNameActivity;
	}
	
	@Override
	public void resendRequest(boolean isResend) {
		if (isResend) {
			userNameActivity.submitNewPassword();
		}
	}
}
