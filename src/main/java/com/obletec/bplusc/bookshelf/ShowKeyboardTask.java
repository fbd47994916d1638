/*
 * TimerTask that asks the input method manager to show the soft keyboard for the popup's search
 * field, and skips the request once clearState has nulled the popup's context.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask
{
	final SearchAnimationListener owner;

	ShowKeyboardTask(SearchAnimationListener searchAnimationListener)
	{
		this.owner = searchAnimationListener;
	}

	@Override
	public void run()
	{
		if (owner.searchPopup.context != null)
		{
			InputMethodManager imm = (InputMethodManager) (owner.searchPopup.context).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(owner.searchPopup.searchEdit, 0);
		}
	}
}
