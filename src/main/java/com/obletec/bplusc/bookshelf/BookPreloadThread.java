/*
 * Thread that, when started, fetches recommended books through a new RecBookTask; the following
 * super.run() does nothing because no Runnable was given.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.recommend.RecBookTask;

class BookPreloadThread extends Thread
{
	final LocalMainActivity activity;

	BookPreloadThread(LocalMainActivity localMainActivity)
	{
		this.activity = localMainActivity;
	}

	@Override
	public void run()
	{
		new RecBookTask().fetchRecBooks();
		
		super.run();
	}
}
