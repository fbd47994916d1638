/*
 * Thread that fetches recommended books through a new RecBookTask when started; super.run() then
 * does nothing without a Runnable.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.recommend.RecBookTask;

class PreloadThread extends Thread
{
	final LocalMainActivity activity;

	PreloadThread(LocalMainActivity mainActivity)
	{
		this.activity = mainActivity;
	}

	@Override
	public void run()
	{
		new RecBookTask().fetchRecBooks();
		
		super.run();
	}
}
