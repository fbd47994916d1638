/*
 * Login button of the wrong-password dialog: reports 1 to the stored handler, opens LoginActivity
 * and closes the tracked dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.Logger;

final class LoginRedirectListener implements View.OnClickListener {
    final Activity activity;

    LoginRedirectListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(1);
		}
		Logger.info("jo doe", "open LoginActivity activityAlertDialogForLogin:698");
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		// Relies on LoginDialogs.currentDialog still pointing at the dialog this button belongs
		// to.
		LoginDialogs.currentDialog.dismiss();
    }
}
