/*
 * Dismisses the listener's owning popup and then clears its dismissing flag, so later close
 * requests can run.
 */
package com.obletec.bplusc.bookshelf.monthly;

class MonthlyPopupDismissTask implements Runnable {
	final MonthlyPopupAnimationListener owner;
	
	MonthlyPopupDismissTask(MonthlyPopupAnimationListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.dismiss();
		owner.owner.dismissing = false;
	}
	
}
