/*
 * Handles message 111 from the main view's paging between bookshelf and bookstore. It marks the
 * store as opened and the first start as over, and records the current tab. For the bookstore page
 * it closes any shelf overlay. Once the welcome has been shown, it shows that page's scrawl.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;

class SlidingViewHandler extends Handler {
	
	final LocalMainActivity activity;
	
	SlidingViewHandler(LocalMainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 111:

			activity.storeOpened = true;
			activity.firstStart = false;
			// arg1 is the index of the page slid to: 0 is the bookshelf, otherwise the bookstore
			if(msg.arg1 == 0)
			{
				activity.currentTab2 = 0;
				if(activity.hasShownWelcome)
				{
					activity.showBookShelfScrawl();
				}
				
				// The wakeup dialog needs all four conditions. The flag is cleared right after
				// showing it, so it does not appear again until set anew.
				if(AppConfig.shouldShowWakeup()
						&& activity.currentTab2 == 0
						&& !AppConfig.isWakeupSuppressed() && activity.hasShownWelcome)
				{
					activity.smsWakeupManager.showOfflineDownloadDialog(activity.appContext);
					
					AppConfig.setShowWakeup(false);
				}
				Logger.info("LocalMainActivity", "SLIDING_CURRENT_FLAG is BOOKSHELF_VIEW_INDEX");
				
			}
			else
			{
				activity.bookStoreView.setActive(false);
				activity.currentTab2 = 1;
				Logger.info("LocalMainActivity", "SLIDING_CURRENT_FLAG is BOOKSTORE_VIEW_INDEX");
				// Both the controller and its shelf view are null-checked before the overlay is
				// closed.
				if((activity.getBookShelfController() != null) && (activity.getBookShelfController().getShelfView() != null))
				{
					activity.getBookShelfController().getShelfView().closeOverlay();
				}
				if(activity.hasShownWelcome)
				{
					activity.showBookStoreScrawl();
				}
			}
			
			break;
		}
	}
}
