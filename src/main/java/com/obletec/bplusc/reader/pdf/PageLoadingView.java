/*
 * A spinner hidden at creation; start shows it, and stop hides it either freeing its space or
 * keeping it.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 打开文档时的加载圈
 */
class PageLoadingView extends ProgressBar {

	PageLoadingView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	void start() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * @param hide true时隐藏，false时只是不再占位显示
	 */
	void stop(boolean hide) {
		setVisibility(hide ? View.GONE : View.INVISIBLE);
	}
}
