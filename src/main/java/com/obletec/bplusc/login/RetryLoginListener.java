/*
 * Retry button of the login-fail dialog: reports 202 to the stored handler, sets and saves
 * skip-auto-login, and closes the tracked dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;

final class RetryLoginListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(202);
		}
		AppConfig.setSkipAutoLogin(true);
		AppConfig.save();
		LoginDialogs.currentDialog.dismiss();
    }
}
