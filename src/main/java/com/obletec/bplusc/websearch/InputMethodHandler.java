/*
 * Runs small UI actions on the handler's thread, chosen by message code: 0 shows the loading view,
 * 1 toggles the soft keyboard, and 2 hides the keyboard for the search input's window. Messages
 * are dropped once the activity's searchLayout is null. Any exception is logged rather than
 * thrown.
 */
package com.obletec.bplusc.websearch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obletec.bplusc.util.Logger;

class InputMethodHandler extends Handler {
	final WebSearchActivity activity;

	InputMethodHandler(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.searchLayout == null) {
			return;
		}
		try {
			switch (msg.what) {
			case 0:
				activity.loadingView.setVisibility(View.VISIBLE);
				break;
			case 1:
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown,
				// so sending code 1 twice returns to the starting state.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 2:
				InputMethodManager im = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("websearchactivity", "InputMethodManager fail");
		}
	}
}
