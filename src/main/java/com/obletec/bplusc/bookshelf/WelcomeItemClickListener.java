/*
 * Opens the link of the currently displayed welcome page when its information strip is tapped.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class WelcomeItemClickListener implements View.OnClickListener {
	final WelcomePageView owner;

	WelcomeItemClickListener(WelcomePageView welcomePageView) {
		owner = welcomePageView;
	}

	public void onClick(View v) {
		owner.openCurrentPage();

	}
}
