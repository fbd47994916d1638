/*
 * After each edit, swaps the clear and voice buttons depending on whether the input is empty,
 * shows or hides the tips container, and then asks the activity to refresh its search state.
 */
package com.obletec.bplusc.websearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.util.StringUtil;

class SearchTextWatcher implements TextWatcher {
	final WebSearchActivity activity;

	SearchTextWatcher(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (StringUtil.isEmpty(activity.searchInput.getText().toString())) {
			activity.clearButton.setVisibility(View.GONE);
			activity.voiceButton.setVisibility(View.VISIBLE);
			// Emptying the input also empties the keyword, so later highlighting and searches do
			// not use earlier text.
			activity.keyword = "";
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.voiceButton.setVisibility(View.GONE);
			activity.tipsContainer.setVisibility(View.VISIBLE);
		}
		// This check runs after the branch above, so a missing network hides the tips even when
		// text was entered.
		if (!NetworkState.getInstance().isAvailable()) {
			activity.tipsContainer.setVisibility(View.GONE);
		}
		activity.updateSearchState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
