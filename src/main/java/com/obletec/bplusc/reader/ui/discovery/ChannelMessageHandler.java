/*
 * Passes each message on to the activity's handleMessage only while activity.handler is non-null,
 * and silently swallows any exception that the handling throws.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Handler;
import android.os.Message;

class ChannelMessageHandler extends Handler {

	final ChannelMainActivity activity;

	ChannelMessageHandler(ChannelMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.handler != null) {
			try {
				activity.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	}
	
}
