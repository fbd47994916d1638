/*
 * On cancel, stops the pending authentication through loginHelper and sets the owner's
 * loadingStatus to -1.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelCallback;

class ShelfCancelCallback implements CancelCallback {
	final LocalLoginUtil owner;
	
	ShelfCancelCallback(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void cancel() {
		owner.loginHelper.cancelAuthenticate2();
		owner.loadingStatus = -1;				
	}
}
