/*
 * On a connectivity broadcast, requests the search engine list again through the shared request
 * queue when the network is available. The reply goes to resultHandler under code 205.
 */
package com.obletec.bplusc.websearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;

class NetworkChangeReceiver extends BroadcastReceiver {
	final WebSearchActivity activity;

	NetworkChangeReceiver(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkState.getInstance().isAvailable()) {
			if (!activity.ignoreNetworkChange) {
				// Request the search engine list again once the network is available.
				activity.httpTask = new HttpRequestTask(
						205, activity.requestUrl,
						activity.resultHandler);
				HttpRequestQueue.getInstance().add(activity.httpTask);
			}
		}
		// The flag is cleared on every broadcast, so setting ignoreNetworkChange skips only the
		// next reload.
		activity.ignoreNetworkChange = false;
	}
}
