/*
 * Click listener that dismisses the controller's exitDialog, so exitDialog must already be set
 * when the click arrives.
 */
package com.obletec.bplusc.httpservice.service;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final DownloadContentController controller;
	
	DismissClickListener(DownloadContentController downloadContentcontroller) {
		controller = downloadContentcontroller;
	}

	@Override
	public void onClick(View v) {
		controller.exitDialog.dismiss();
	}

}
