/*
 * Lines the hot-suggest header view up with the search-URL text in the third row of the
 * hot-suggest list, copying that text's size and its left offset. It reads child views by
 * position, so it does nothing when the list has no children, no items or no third child.
 */
package com.obletec.bplusc.websearch;

import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.client.R;

class HotSuggestLayoutRunnable implements Runnable {
	final WebSearchActivity activity;

	HotSuggestLayoutRunnable(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void run() {
		if (activity.hotSuggestList.getChildCount() == 0
				|| activity.hotSuggestList.getCount() == 0) {
			return;
		}

		// getChildAt(2) is the third child currently attached to the list, not the third adapter
		// item.
		LinearLayout searchUrlView = (LinearLayout) activity.hotSuggestList.getChildAt(2);
		if (searchUrlView == null) {
			return;
		}

		activity.hotSuggestUrlView = (TextView) searchUrlView
				.findViewById(R.id.hotsuggest_searchurl);
		int urlLeft = activity.hotSuggestUrlView.getLeft();
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

		if (activity.hotSuggestView != null) {
			activity.hotSuggestView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,activity.hotSuggestUrlView.getTextSize());
			// On API level 10 the margin gets 30 extra pixels. On other levels the header starts
			// exactly at the URL text's left edge.
			if ((10 == Build.VERSION.SDK_INT)) {
				llp.setMargins(urlLeft + 30, 0, 0, 0);
			} else {
				llp.setMargins(urlLeft, 0, 0, 0);
			}
			activity.hotSuggestView.setLayoutParams(llp);
		}
	}
}
