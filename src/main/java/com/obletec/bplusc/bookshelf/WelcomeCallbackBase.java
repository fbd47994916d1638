/*
 * Ends the welcome phase when its callback fires: it shows the activity's main content, marks the
 * welcome as shown, and releases the welcome view if one is present.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.util.Logger;

public class WelcomeCallbackBase
{
	final LocalMainActivity activity;

	public WelcomeCallbackBase(LocalMainActivity localMainActivity)
	{
		this.activity = localMainActivity;
	}

	public void onWelcomeCallBack(String msg)
	{
		Logger.info("LocalMainActivity", "onWelcomeCallBack");
		
		this.activity.showMainContent();
		this.activity.hasShownWelcome = true;
		if (this.activity.welcomeView != null)
		{
			this.activity.welcomeView.release();
			// Nulling the field makes a later call skip release.
			this.activity.welcomeView = null;
		}
	}
}
