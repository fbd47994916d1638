/*
 * Submits the security-question answer again when the resend callback reports true; false does
 * nothing.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * Resend listener for validating the answer.
 *
 */
class PasswordQuestionResendListener implements LoginResendListener {
	final PasswordSecurityQuestionValidate validator;
	
	PasswordQuestionResendListener(PasswordSecurityQuestionValidate _validator) {
		validator = _validator;
	}
	
	@Override
	public void resendRequest(boolean isResend) {
		if (isResend) {
			validator.submitAnswer();
		}
	}
}
