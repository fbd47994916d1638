/*
 * Searches for the tapped tip. The row position indexes activity.tips directly, because the
 * adapter's getItem returns null.
 */
package com.obletec.bplusc.websearch;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.util.Analytics;

class TipsItemClickListener implements AdapterView.OnItemClickListener {
	final WebSearchActivity activity;

	TipsItemClickListener(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void onItemClick(AdapterView arg, View v, int position, long id) {
		Analytics.trackEvent("time_searchResult_load");
		activity.keyword = (String) activity.tips.get(position);
		WebSearchActivity.performSearch(activity, activity.keyword);
	}
}
