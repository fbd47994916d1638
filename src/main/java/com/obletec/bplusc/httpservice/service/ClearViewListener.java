/*
 * Dismiss callback that nulls the shared controller's progressDialog field once the dialog is
 * dismissed, dropping its reference to the closed dialog.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.view.DismissCallback;

class ClearViewListener implements DismissCallback {
	
	final DownloadContentController controller;

	ClearViewListener(DownloadContentController downloadContentcontroller) {
		controller = downloadContentcontroller;
	}

	@Override
	public void onDismiss() {
		controller.progressDialog = null;
	}

}
