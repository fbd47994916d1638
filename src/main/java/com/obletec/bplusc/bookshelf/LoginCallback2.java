/*
 * Executing fires the owner's login callback once and then clears it, but only when there is no
 * pending intent or no main activity. Cancel is treated as a failed login, and failure just drops
 * the callback.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginTask;

class LoginCallback2 extends LoginTask {
	final LocalLoginUtil owner;
	
	LoginCallback2(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		if (((owner.pendingIntent == null) || (LocalMainActivity.getInstance() == null)) && (owner.loginCallback != null)) {
			owner.loginCallback.loginSuccess();
			owner.loginCallback = null;
		}
	}
	
	@Override
	public void onCancel() {
		owner.onLoginFailedCallback();
	}
	
	@Override
	public void onLoginFail(String failReason) {
		owner.loginCallback = null;
	}
	
}
