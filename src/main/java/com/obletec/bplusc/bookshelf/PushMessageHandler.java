/*
 * Forwards each message to the GexinTokenManager for the stored context. It passes arg1, what and
 * obj in that order and does not filter by message type.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.gexin.GexinTokenManager;

class PushMessageHandler extends Handler {
	final LocalLoginUtil owner;

	final Context context;
	
	PushMessageHandler(LocalLoginUtil owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		GexinTokenManager.getInstance(context)
		.onResult(msg.arg1, msg.what, msg.obj);
	}
}
