package com.obletec.bplusc.login;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;

final class PasswordWrongCancelListener implements View.OnClickListener {

	final Activity activity;

	PasswordWrongCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Puts the stored account and password back into LoginModel before reporting -1 and
		// closing.
		LoginModel.getInstance(this.activity).setCredentials(AppConfig.getUserAccount(), AppConfig.getUserPassword());
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(-1);
		}
		LoginDialogs.currentDialog.dismiss();
	}
}
