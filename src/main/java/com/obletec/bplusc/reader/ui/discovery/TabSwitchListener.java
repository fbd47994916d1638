/*
 * On each navigation, hides the web page's progress bar when the static channelTag is "5" and
 * shows it otherwise. It then updates the title, stores the bottom navigation view matching the
 * url in the focus tabs map and shows that tab set.
 */
package com.obletec.bplusc.reader.ui.discovery;

import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

class TabSwitchListener implements MainPageTabListener {

	final ChannelMainActivity activity;

	TabSwitchListener(ChannelMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNavigate(String url) {
        HashMap views = activity.getFocusTabs();
        if ("5".equals(ChannelMainActivity.channelTag)) {
        	activity.webPage.hideProgressBar();
        } else {
        	activity.webPage.showProgressBar();
        }
        Logger.d("robin","onNavigate..." + url);
        activity.updateTitle(ChannelMainActivity.channelTag, url, null, activity.webPage.getTopTitle());
        // The raw HashMap from getFocusTabs is written in place before showTab reads it.
        views.put("TOP_NAVIGATION_VIEW", activity.bottomNavigationView.findView(url));
        activity.showTab(views);
	}
	
}
