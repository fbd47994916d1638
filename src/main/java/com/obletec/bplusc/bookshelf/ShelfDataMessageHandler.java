/*
 * Routes catalog results to the owner while a LocalLoginUtil instance exists. Code 29 passes arg1
 * and the ResponseData in obj, and code 105 passes arg1 and an error string.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.data.ResponseData;

class ShelfDataMessageHandler extends Handler {
	final LocalLoginUtil owner;
	
	ShelfDataMessageHandler(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (LocalLoginUtil.instance != null) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 29:
				// Exceptions from the success path, including a ClassCastException from a wrong
				// obj type, are printed and dropped.
				try {
					owner.notifyUserCanGetBookCatalog(msg.arg1, (ResponseData)msg.obj);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 105:
				owner.notifyUserCannotGetBookCatalog(msg.arg1,	(String)msg.obj);
				break;
			}
		}
	}
}
