/*
 * Keeps the offline-settings link behaviour unchanged and only adds a reference to its
 * LocalLoginUtil owner.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

class BookshelfLinkSpan extends OfflineSettingsSpan {
	
	final LocalLoginUtil owner;

	BookshelfLinkSpan(LocalLoginUtil owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
