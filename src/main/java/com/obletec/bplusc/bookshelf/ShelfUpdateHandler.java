package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Passes every message to the owner's checkUpdate while personalDataHandler is set. Any exception
 * it throws is printed and swallowed.
 */
class ShelfUpdateHandler extends Handler {
	final LocalLoginUtil owner;
	
	ShelfUpdateHandler(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if(owner.personalDataHandler != null) {
			try{
				owner.checkUpdate(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}				
		}
	};
}
