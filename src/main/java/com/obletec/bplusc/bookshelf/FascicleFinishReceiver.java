/*
 * Clears the bookshelf view's fascicleOpening flag when a "fascicle_activity_finish" broadcast
 * arrives; broadcasts with any other action are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FascicleFinishReceiver extends BroadcastReceiver {

	final BookShelfView owner;

	FascicleFinishReceiver(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	public void onReceive(Context context, Intent intent) {
		if ("fascicle_activity_finish".equals(intent.getAction())) {
			owner.fascicleOpening = false;
		}
	}
}
