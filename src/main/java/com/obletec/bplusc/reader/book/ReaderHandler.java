/*
 * Handles messages for the reader: message 0 hides the flip layout, and only while
 * reader.memoryHandler is non-null; all other codes are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

class ReaderHandler extends Handler {

	final private BookReader reader;
	
	ReaderHandler( BookReader reader ) {
		this.reader = reader;
	}
	
	/** {@inheritDoc} */
	@Override
	public void handleMessage(Message msg) {
		if (reader.memoryHandler != null && msg.what == 0) {
			reader.hideFlipLayout();
		}
	}
}
