/*
 * Click handler for the back arrow; it calls the popup's clearState, which drops the popup's
 * references and then dismisses it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class CloseSearchClickListener implements View.OnClickListener
{
	final LocalSearchBarPopup searchPopup;

	CloseSearchClickListener(LocalSearchBarPopup searchPopup2)
	{
		this.searchPopup = searchPopup2;
	}

	@Override
	public void onClick(View v)
	{
		searchPopup.clearState();
	}
}
