/*
 * Dispatches login-state messages on what, with arg1 carrying a response code that only type 5
 * uses. Messages are handled only while a LocalLoginUtil instance exists, and any loading fragment
 * is marked cancelled before dispatch. Types 1 and 3 show a reminder dialog, type 2 runs upgrade
 * handling, type 4 shows the login dialog, and type 5 authenticates the data provider.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;

class LoginStateHandler extends Handler {
	final LocalLoginUtil owner;
	
	LoginStateHandler(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message loginMessage) {
		if (LocalLoginUtil.instance != null) {
			final int resultType = loginMessage.what;
			final int responseCode = loginMessage.arg1;
			Logger.d("LocalLoginUtil", "resultType=" + resultType + ",responseCode=" + responseCode);
			if(owner.loadingFragment != null) {
				owner.loadingFragment.setCancelled(true);
			}
			switch (resultType) {
			case 1:
				if(CMActivity.getCurrentActivity() != null) {
					KindlyRemindDialog.show(CMActivity.getCurrentActivity(), owner.infoHandler, 1);
				}
				break;
				
			case 2:
				owner.handleUpgrade();
				break;
				
			case 3:
				// Count failed attempts; after more than three a different reminder is shown
				final int count = Integer.parseInt(AppConfig.getAuthFailCount());
				// Example: a stored count of "3" is not above 3, so it becomes "4" and reminder
				// type 1 shows. The next failure reads 4 and shows type 3 without incrementing
				// again.
				if (count > 3) {
					if(CMActivity.getCurrentActivity() != null) {
						KindlyRemindDialog.show(CMActivity.getCurrentActivity(), owner.infoHandler, 3);
					}
				} else {
					final String newCount = String.valueOf(count + 1);
					AppConfig.setAuthFailCount(newCount);
					// The new count is committed at once, so it survives until the next failure is
					// read.
					AppConfig.commit();
					if(CMActivity.getCurrentActivity() != null) {
						KindlyRemindDialog.show(CMActivity.getCurrentActivity(), owner.infoHandler, 1);
					}
				}
				break;
				
			case 4:
				owner.showLoginDialog();
				break;
				
			case 5:
				owner.authenticateDataProvider(responseCode);
				break;
			}
		}
	}
}
