/*
 * Reacts to login result codes while a LocalLoginUtil instance exists. Codes -1 and 1 run the
 * failure callback. Code 201 shows a login error dialog when an activity is in front and cancels
 * authentication. Code 202 shows the loading dialog and retries auto-login, with authHandler
 * receiving the result.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.Logger;

class LoginResultHandler extends Handler {
	
	final LocalLoginUtil owner;
	
	LoginResultHandler(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (LocalLoginUtil.instance != null) {
			switch (msg.what) {
				case -1:
				case 1:
					owner.onLoginFailedCallback();
					break;

				case 201:
					if (CMActivity.getCurrentActivity() != null) {
						Logger.error("devlog", "AlertDialogForLogin.PROGRESS_FINISH_FIALED  03");
						LoginDialogs.showLoginErrorDialog(CMActivity.getCurrentActivity(), -1, owner.loginHandler);
					}
					// Cancellation runs even when no activity is available to show the error
					// dialog.
					LoginModel.getInstance(HttpUtils.getContext()).cancelAuthenticate2();
					break;
					
				case 202:

					owner.showLoadingDialog();
					LoginModel.getInstance(HttpUtils.getContext()).autoLogin(true, owner.authHandler);
					break;
			}
		}
	}
}
