/*
 * Runnable that calls the activity's pauseDownloads with the boolean captured at construction.
 */
package com.obletec.bplusc.bookshelf;

class ShowFlagRunnable implements Runnable
{
	final LocalMainActivity activity;
	final boolean flag;

	ShowFlagRunnable(LocalMainActivity localMainActivity, boolean flag)
	{
		this.activity = localMainActivity;
		this.flag = flag;
	}

	@Override
	public void run()
	{
		this.activity.pauseDownloads(this.flag);
	}
}
