/*
 * A Handler bound to the looper of the thread that creates it; on any message it starts the stored
 * intent from the activity and then finishes that activity.
 */
package com.obletec.bplusc.dragview;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class LoadingHandler extends Handler {
	final LoadingActivity activity;
	final Intent intent;

	LoadingHandler(LoadingActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.startActivity(intent);
		activity.finish();
	}
}
