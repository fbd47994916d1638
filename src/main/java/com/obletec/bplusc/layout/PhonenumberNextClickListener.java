package com.obletec.bplusc.layout;

import android.view.View;

/**
 * Button click listener when clicked in step 1, check on the inputed password, and then go to next step.
 *
 */
class PhonenumberNextClickListener implements View.OnClickListener {
	final SetNewPassword2Phonenumber phonenumberActivity;
	
	PhonenumberNextClickListener(SetNewPassword2Phonenumber _phonenumberActivity) {
		phonenumberActivity = _phonenumberActivity;
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden and the verify-code step opened only after validatePassword
		// passes.
		if (phonenumberActivity.validatePassword()) {
			phonenumberActivity.hideSoftInput();
			phonenumberActivity.goToVerifyCode();
		}
	}
}
