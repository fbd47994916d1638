/*
 * Opens the web search screen from the bookstore search button. It logs two analytics events,
 * starts WebSearchActivity with channel extra "1", and replaces the default transition with a
 * slide from the right. The context must be an Activity, both for the cast and because
 * overridePendingTransition has to follow startActivity directly.
 */
package com.obletec.bplusc.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.solraren.client.R;

class SearchClickListener implements View.OnClickListener {

	final BookStoreMainView mainView;

	SearchClickListener(BookStoreMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onClick(View view) {
		Analytics.trackEvent(mainView.context, "bookstore_clickSearch_recommend");
		Analytics.trackEvent(mainView.context, "bookstore_clickSearch_total");
		Intent intent = new Intent(mainView.context, WebSearchActivity.class);
        intent.putExtra("channel", "1");
        mainView.context.startActivity(intent);
        
        Activity localMainActivity = (Activity) mainView.context;
        localMainActivity.overridePendingTransition(R.anim.websearch_in_from_right, R.anim.websearch_out_to_left);
	}
}
