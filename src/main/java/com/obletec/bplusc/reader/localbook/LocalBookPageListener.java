/*
 * Page-action listener bound to a LocalBookReader; neither callback changes reader state.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.PageActionListener;
import com.obletec.bplusc.reader.book.ShareToolBarAction;

class LocalBookPageListener implements PageActionListener {

	final LocalBookReader reader;

	LocalBookPageListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onPageFinished() {
	}

	@Override
	public void onPageEvent(ShareToolBarAction action) {
	}

}
