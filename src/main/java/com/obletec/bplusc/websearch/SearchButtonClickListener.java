/*
 * Starts a search using the text of whichever button in the given array was clicked, and records
 * an analytics event first.
 */
package com.obletec.bplusc.websearch;

import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.util.Analytics;

/**
 * 搜索按钮监听器
 * @Description: 搜索按钮监听器
 *
 */
class SearchButtonClickListener implements View.OnClickListener
{
	final WebSearchActivity activity;
	final Button[] buttons;

	SearchButtonClickListener(WebSearchActivity context, Button[] searchButtons)
	{
		activity = context;
		buttons = searchButtons;
	}

	@Override
	public void onClick(View v)
	{
		Analytics.trackEvent("time_searchResult_load");
		// Each button's tag must be an Integer index into buttons. A missing or non-Integer tag
		// throws here.
		int index = (Integer) v.getTag();
		activity.keyword = buttons[index].getText().toString();
		WebSearchActivity.performSearch(activity, activity.keyword);
	}
}
