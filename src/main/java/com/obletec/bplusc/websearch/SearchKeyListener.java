/*
 * Starts a search when Enter is pressed in the search input, or shows a toast when the input is
 * empty.
 */
package com.obletec.bplusc.websearch;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.solraren.client.R;

import com.obletec.bplusc.util.StringUtil;

class SearchKeyListener implements View.OnKeyListener {
	final WebSearchActivity activity;

	SearchKeyListener(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Only ACTION_DOWN is handled, so one key press (a down event plus an up event) starts
			// a single search.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				activity.keyword = activity.searchInput.getText().toString();
				if (!StringUtil.isEmpty(activity.keyword)) {
					WebSearchActivity.performSearch(activity, activity.keyword);
				} else {
					Toast.makeText(activity.getApplicationContext(),
							R.string.no_search_text, Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Returning false leaves the key unconsumed, so the default key handling still runs.
		return false;
	}
}
