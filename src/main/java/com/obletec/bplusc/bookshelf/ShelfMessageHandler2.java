/*
 * Handles post-login messages: 1 marks any loading fragment cancelled and then reports
 * authentication success, and 3 runs upgrade handling. Other codes are ignored, and no
 * LocalLoginUtil.instance check is made.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class ShelfMessageHandler2 extends Handler {
	final LocalLoginUtil owner;
	
	ShelfMessageHandler2(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if(owner.loadingFragment != null) {
				owner.loadingFragment.setCancelled(true);
			}
			owner.authenticateSuccess();
			break;

		case 3:
			owner.handleUpgradeAfterLogin();
			break;
		}
	}
		
}
