/*
 * Click handler that empties the popup's search field and resets its keyword to an empty string.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener
{
	final LocalSearchBarPopup searchPopup;

	ClearSearchClickListener(LocalSearchBarPopup searchPopup2)
	{
		this.searchPopup = searchPopup2;
	}

	@Override
	public void onClick(View v)
	{
		// Setting empty text also fires the popup's SearchTextWatcher, which hides the results
		// area and shows the voice button again.
		searchPopup.searchEdit.setText("");
		searchPopup.keyword = "";
	}
}
