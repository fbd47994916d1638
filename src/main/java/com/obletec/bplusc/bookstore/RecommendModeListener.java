/*
 * Reacts to a recommend-mode radio change in two steps that must stay in this order.
 * onRadioChecked first records the mode, then onRecommendModeChanged rebuilds and loads the
 * recommend URL from it.
 */
package com.obletec.bplusc.bookstore;

import android.widget.RadioGroup;

import com.obletec.bplusc.util.Logger;

class RecommendModeListener implements RadioGroup.OnCheckedChangeListener {

	final BookStoreMainView mainView;

	RecommendModeListener(BookStoreMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

		Logger.debug("initView", "checked button id is " + checkedId);
		mainView.onRadioChecked(checkedId);
		mainView.onRecommendModeChanged();
	}
}
