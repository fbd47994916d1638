/*
 * Forwards a bookstore click to the title's context, which must implement NavigationClickListener,
 * otherwise the cast throws ClassCastException on every click.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.View;

import com.obletec.bplusc.view.NavigationClickListener;

class BookstoreClickListener implements View.OnClickListener {

	final ChannelMainPageTitle title;

	BookstoreClickListener(ChannelMainPageTitle title) {
		super();
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		((NavigationClickListener)title.context).onBookStoreClickListener();
	}
	
}
