/*
 * Touch listener on the results grid that hides the search field's soft keyboard on every touch
 * and returns false, so the grid still scrolls and handles item clicks.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchGridTouchListener implements View.OnTouchListener
{
	final LocalSearchBarPopup searchPopup;
	final Context context;

	SearchGridTouchListener(LocalSearchBarPopup searchPopup2, Context context2)
	{
		this.searchPopup = searchPopup2;
		this.context = context2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try
		{
			// hideSoftInputFromWindow returns true only if it changed the keyboard state, so the
			// second call runs only then; any exception, such as one from a null searchEdit after
			// clearState, is printed and ignored.
			if (((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchPopup.searchEdit.getWindowToken(), 0))
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchPopup.searchEdit.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
