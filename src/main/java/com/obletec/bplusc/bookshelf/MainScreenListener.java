/*
 * ScreenChangeListener that stores the LocalMainActivity and declares no methods of its own.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.ScreenChangeListener;

class MainScreenListener implements ScreenChangeListener
{
	final LocalMainActivity activity;

	MainScreenListener(LocalMainActivity localMainActivity)
	{
		this.activity = localMainActivity;
	}
}
