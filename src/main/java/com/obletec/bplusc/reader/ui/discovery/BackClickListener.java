/*
 * Forwards a back click to the title's context, which must implement NavigationClickListener, or
 * the cast throws ClassCastException.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.View;

import com.obletec.bplusc.view.NavigationClickListener;

class BackClickListener implements View.OnClickListener {

	final ChannelMainPageTitle title;

	BackClickListener(ChannelMainPageTitle title) {
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		((NavigationClickListener) title.context).onBackClickListener();
	}
}
