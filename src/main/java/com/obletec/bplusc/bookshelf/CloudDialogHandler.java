/*
 * Handler that resets both cloud dialog labels to black on any message, undoing the selected color
 * set in CloudBackupDialog.onClick; the message content is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

class CloudDialogHandler extends Handler {

	final CloudBackupDialog owner;

	CloudDialogHandler(CloudBackupDialog cloudBackupDialog) {
		owner = cloudBackupDialog;
	}

	public void handleMessage(Message msg) {
		owner.cloudBakText.setTextColor(ColorUtil.getColor(R.color.black));
		owner.cloudSyncText.setTextColor(ColorUtil.getColor(R.color.black));
	}
}
