package com.obletec.bplusc.layout;

import android.view.View;

/**
 * Next step listener, in step 1, validate on the inputed data.
 *
 */
class UserNameNextClickListener implements View.OnClickListener {
	final SetNewPassword2UserName userNameActivity;
	
	UserNameNextClickListener(SetNewPassword2UserName _userNameActivity) {
		userNameActivity = _userNameActivity;
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before submitting. Validation happens inside submitNewPassword.
		userNameActivity.hideSoftInput();
		userNameActivity.submitNewPassword();
	}
}
