/*
 * Click handler that passes its fixed text to the activity's openWebPage on every click of the
 * view.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class OpenStringClickListener implements View.OnClickListener
{
	final LocalMainActivity activity;
	final String text;

	OpenStringClickListener(LocalMainActivity localMainActivity, String text)
	{
		this.activity = localMainActivity;
		this.text = text;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.openWebPage(this.text);
	}
}
