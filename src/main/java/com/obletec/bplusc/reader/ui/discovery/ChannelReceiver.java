/*
 * Handles two actions that carry the package-suffixed names below, and ignores any other action.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 频道页的广播：切换城市后重新获取天气，网页刷新广播刷新当前页面
 */
class ChannelReceiver extends BroadcastReceiver {

	final ChannelMainActivity activity;

	ChannelReceiver(ChannelMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action strings must match the senders' exactly, package suffix included.
		if ("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client".equals(action)) {
			activity.loadWeather();
		} else if ("WEB_VIEW_REFRESH_ACTIONcom.solraren.client".equals(action)) {
			// The page may not exist yet, so a refresh broadcast that comes before it is dropped.
			if (activity.webPage != null) {
				activity.webPage.refresh();
			}
		}
	}
}
