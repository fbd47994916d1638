/*
 * Watches the search field and drives local search on each edit. Empty text hides the results
 * area, shows the voice button and clears keyword. Other text restores the default results layout
 * if it was pinned, copies the text into keyword, runs refreshSearch and swaps the voice button
 * for the clear button.
 */
package com.obletec.bplusc.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

class SearchTextWatcher implements TextWatcher
{
	final LocalSearchBarPopup searchPopup;

	SearchTextWatcher(LocalSearchBarPopup searchPopup2)
	{
		this.searchPopup = searchPopup2;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Reads the field directly rather than using the Editable passed in.
		if (StringUtil.isEmpty(searchPopup.searchEdit.getText().toString()))
		{
			searchPopup.localSearchLayout.setVisibility(View.GONE);
			searchPopup.voiceButton.setVisibility(View.VISIBLE);
			searchPopup.cleanButton.setVisibility(View.GONE);
			searchPopup.keyword = "";
		}
		else
		{
			// Undoes the pinned layout from updateResultView: the results wrap their content under
			// the top margin, and the bookstore button sits below them with its older margin
			// instead of being bottom-aligned.
			if (searchPopup.needsLayoutReset)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = (int) searchPopup.context.getResources().getDimension(R.dimen.search_result_margin_top);
				searchPopup.searchContentLayout.setLayoutParams(params);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) searchPopup.context.getResources().getDimension(R.dimen.goto_bookstore_button_width_new), (int) searchPopup.context.getResources().getDimension(R.dimen.goto_bookstore_button_height));
				params2.addRule(RelativeLayout.BELOW, R.id.search_content_layout);
				params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params2.topMargin = (int) searchPopup.context.getResources().getDimension(R.dimen.goto_bookstore_button_margin_top);
				searchPopup.gotoBookstoreButton.setLayoutParams(params2);
				searchPopup.needsLayoutReset = false;
			}
			searchPopup.localSearchLayout.setVisibility(View.VISIBLE);
			// keyword must be set before refreshSearch, because filterResults matches on it.
			searchPopup.keyword = searchPopup.searchEdit.getText().toString();
			searchPopup.refreshSearch();

			searchPopup.voiceButton.setVisibility(View.GONE);
			searchPopup.cleanButton.setVisibility(View.VISIBLE);
		}
	}
}
