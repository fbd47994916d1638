/*
 * When the scrawl animation finishes, logs the event and calls onScrawlShown on the activity's
 * bookstore view.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.util.Logger;

class ScrawlAnimationListener implements AnimationEndListener {
	final LocalMainActivity activity;
	
	ScrawlAnimationListener(LocalMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd() {
		Logger.info("LocalMainActivity", "ShowScrawl, finished show sign");
		activity.bookStoreView.onScrawlShown();
	}
}
