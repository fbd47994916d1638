/*
 * Stores each selected radio program on the main activity's fmPlayingInfo field, replacing any
 * earlier selection, and does nothing else.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.reader.fm.OnProgramSelectedListener;

class BookshelfDataCallback implements OnProgramSelectedListener {
	final LocalMainActivity activity;
	
	BookshelfDataCallback(LocalMainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgramSelected(RadioInfo info) {
		activity.fmPlayingInfo = info;
	}
}
