/*
 * Handler that runs the same welcome-ending steps as WelcomeCallbackBase for any message it
 * receives, whatever the message holds, on its Looper's thread.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler
{
	final LocalMainActivity activity;

	WelcomeHandler(LocalMainActivity localMainActivity)
	{
		this.activity = localMainActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		this.activity.showMainContent();
		this.activity.hasShownWelcome = true;
		// The null check lets a second message, or an earlier WelcomeCallbackBase call, skip
		// releasing the welcome view again.
		if (this.activity.welcomeView != null)
		{
			this.activity.welcomeView.release();
			this.activity.welcomeView = null;
		}
	}
}
