/*
 * Runnable, posted to the main handler, that asks the reader's content layout for a fresh layout
 * pass.
 */
package com.obletec.bplusc.reader.localbook;

class BottomBarLayoutTask implements Runnable {

	final LocalBookBottomBarListener owner;

	BottomBarLayoutTask(LocalBookBottomBarListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.reader.contentLayout != null) {
			owner.reader.contentLayout.requestLayout();
		}
	}
}
