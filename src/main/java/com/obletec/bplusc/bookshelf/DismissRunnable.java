/*
 * Dismisses the popup and then clears its dismissing flag, so a later close can start again.
 */
package com.obletec.bplusc.bookshelf;

class DismissRunnable implements Runnable {
	
	final DismissAnimationListener listener;
	
	DismissRunnable(DismissAnimationListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.owner.dismiss();
		listener.owner.dismissing = false;
	}
}
