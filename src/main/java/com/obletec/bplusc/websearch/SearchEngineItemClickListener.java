/*
 * Opens the tapped search engine's URL in CommonWebPage, passing along the keyword, the extra URL
 * and the choice type, and then ends the search screen.
 */
package com.obletec.bplusc.websearch;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.Map;

class SearchEngineItemClickListener implements AdapterView.OnItemClickListener {
	final WebSearchActivity activity;

	SearchEngineItemClickListener(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void onItemClick(AdapterView arg, View v, int position, long index) {
		// The first two rows are not engine entries, so taps on them are ignored. Engine rows map
		// to engineItems at position minus two; for example, position 2 reads engineItems.get(0).
		if (position == 0 || 1 == position) {
			return;
		}

		Analytics.trackEvent("time_searchResult_load");
		String searchUrl = ((Map<String, String>) activity.engineItems
				.get(position - 2)).get("SearchUrl");
		// keyword is replaced with the engine's SearchName before the intent is built, so that
		// name is what is passed as Keyword.
		activity.keyword = ((Map<String, String>) activity.engineItems
				.get(position - 2)).get("SearchName");
		Intent intent = new Intent(activity, CommonWebPage.class);
		intent.putExtra("URL", searchUrl);
		intent.putExtra("Keyword", activity.keyword);
		intent.putExtra("ExtraUrl", activity.extraUrl);
		intent.putExtra("ChoiceType", activity.choiceType);
		activity.startActivity(intent);
		activity.finishSearch();
	}
}
