/*
 * Receives the web page's load-finished callback. When the recommend tab is current and the store
 * guide has been shown, it asks the main view to show the check-in entry.
 */
package com.obletec.bplusc.bookstore;

import com.obletec.bplusc.preferences.LoginPreferences;

/**
 * 内容页面加载监听器
 * 
 */
class ContentLoadListener implements SignCallback {

	final BookStoreMainView mainView;

	ContentLoadListener(BookStoreMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onDone() {
		if (mainView.currentTab == 0
				&& LoginPreferences.isStoreScrawlShown()){
			mainView.showSignViewIfNeeded();
		}
	}
}
