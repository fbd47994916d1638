/*
 * Reacts to the two play-complete broadcasts registered by FascicleDownloadView by refreshing its
 * adapter, skipping the refresh while the adapter is unset.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayCompleteReceiver extends BroadcastReceiver {
	
	final FascicleDownloadView owner;
	
	PlayCompleteReceiver(FascicleDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (owner.adapter != null) {
			owner.adapter.refresh();
		}
	}
}
