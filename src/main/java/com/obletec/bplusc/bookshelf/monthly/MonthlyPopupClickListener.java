/*
 * Closes the owning popup when the bottom shadow view is tapped.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.view.View;

class MonthlyPopupClickListener implements View.OnClickListener {
	final MonthlyPopupWindow owner;
	
	MonthlyPopupClickListener(MonthlyPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.closePopupWindow();		
	}
}
