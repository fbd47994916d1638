/*
 * Animation-end callback that only logs, under the LocalMainActivity tag, that the pop menu has
 * finished showing; it changes no state.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.util.Logger;

class PopMenuAnimationListener implements AnimationEndListener
{
	final LocalMainActivity activity;

	PopMenuAnimationListener(LocalMainActivity localMainActivity)
	{
		this.activity = localMainActivity;
	}

	@Override
	public void onAnimationEnd()
	{
		Logger.info("LocalMainActivity", "ShowScrawl, finished show pop menu");
	}
}
