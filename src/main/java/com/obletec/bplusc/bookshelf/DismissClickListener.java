/*
 * Routes a click to the popup's animated dismiss, which ignores clicks while a dismiss is already
 * under way.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final LocalFolderPopupWindow owner;
	
	DismissClickListener(LocalFolderPopupWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismissWithAnimation();
	}
}
