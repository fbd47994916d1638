/*
 * Updates the activity's title on each web navigation unless the static channelTag is "3", passing
 * the channel tag, the new url and the web page's top title.
 */
package com.obletec.bplusc.reader.ui.discovery;

import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.util.Logger;

class NavigateListener implements MainPageTabListener {

	final ChannelMainActivity activity;

	NavigateListener(ChannelMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNavigate(String url) {
		Logger.d("robin", "mTitleBarChangeListener..." + url);
    	if (!"3".equals(ChannelMainActivity.channelTag)) {
    		activity.updateTitle(ChannelMainActivity.channelTag, url, null, activity.webPage.getTopTitle());
    	}
	}
}
