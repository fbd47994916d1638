package com.obletec.bplusc.layout;

import android.view.View;

/**
 * Click listener of the confirm button on security question page.
 *
 */
class PasswordQuestionClickListener implements View.OnClickListener {
	final PasswordSecurityQuestionValidate validator;
	
	PasswordQuestionClickListener(PasswordSecurityQuestionValidate _validator) {
		validator = _validator;
	}
	
	@Override
	public void onClick(View v) {
	    // The keyboard is hidden first. The answer is submitted only if validateAnswer passes.
	    validator.hideSoftInput();
        if (validator.validateAnswer()) {
            validator.submitAnswer();
        }
	}
}
