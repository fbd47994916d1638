/*
 * Cancel button of the login-fail dialog: reports -1 to the stored handler, sets and saves
 * skip-auto-login, and closes the tracked dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;

final class CancelLoginListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(-1);
		}
		AppConfig.setSkipAutoLogin(true);
		AppConfig.save();
		LoginDialogs.currentDialog.dismiss();
    }
}
