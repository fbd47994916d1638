/*
 * Delivers the security-answer validation response to PasswordSecurityQuestionValidate, passing
 * arg1 as a text code and obj as ResponseData.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.data.ResponseData;

/**
 * Handler to handle result of validating answer.
 *
 */
class PasswordQuestionHandler extends Handler {
	final PasswordSecurityQuestionValidate validator;
	
	PasswordQuestionHandler(PasswordSecurityQuestionValidate _validator) {
		validator = _validator;
	}

	@Override
	public void handleMessage(Message msg) {
		// Release presenter.
		validator.presenter = null;
		// The presenter reference above is cleared on every message, even when the static instance
		// is gone and the response is dropped.
		if (null != PasswordSecurityQuestionValidate.instance) {
		    validator.handleValidateResponse(String.valueOf(msg.arg1), (ResponseData) msg.obj);
			super.handleMessage(msg);
		}
	}
}
