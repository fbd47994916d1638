/*
 * Handles taps while the local search layout is hidden: the popup's clearState runs only if that
 * layout exists and is GONE, not when it is merely INVISIBLE.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 本地搜索布局隐藏时的点击事件监听器
 * 
 */
class HintClickListener implements View.OnClickListener {
	final LocalSearchBarPopup owner;

	@SuppressWarnings("synthetic-access")
	HintClickListener(LocalSearchBarPopup localSearchBarPopup) {
		owner = localSearchBarPopup;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View v) {
		if (owner.localSearchLayout != null && owner.localSearchLayout.getVisibility() == View.GONE) {
			owner.clearState();
		}
	}
}
