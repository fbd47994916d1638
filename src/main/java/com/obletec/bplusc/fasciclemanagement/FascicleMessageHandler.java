/*
 * Handles results posted to the view's messageHandler. For message 20 it dismisses any showing
 * progress dialog and counts a failure when the success flag is false or absent. When a failure
 * has occurred it shows the unordered-book toast once per batch start.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.client.R;

class FascicleMessageHandler extends Handler {
	final FascicleDownloadView owner;
	
	FascicleMessageHandler(FascicleDownloadView owner) {
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 20: {
			if ((owner.progressDialog != null) && owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss2();
			}
			
			
			boolean succeed = message.getData().getBoolean("success");
			if (!succeed) {
				owner.failedCount = owner.failedCount + 1;
			}
			if ((owner.pendingUnorderToast) && (owner.failedCount > 0)) {
				Toast.makeText(owner.context, owner.getResources().getString(R.string.have_unorder_book), Toast.LENGTH_LONG).show();
				owner.pendingUnorderToast = false;
			}
			
			break;
		}
		default:
			break;
		}
	}
}
