/*
 * When the resend callback reports true, asks ResetPasswordMain to request the security question
 * again; false is ignored.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * Resend listener.
 * 
 */
class ResetPasswordResendListener implements LoginResendListener {
	final ResetPasswordMain resetPasswordMain;
	
	ResetPasswordResendListener(ResetPasswordMain _passwordMain) {
		resetPasswordMain = _passwordMain;
	}
	
	@Override
	public void resendRequest(boolean isResend) {
		if (isResend) {
			resetPasswordMain.requestSecurityQuestion();
		}
	}
}
