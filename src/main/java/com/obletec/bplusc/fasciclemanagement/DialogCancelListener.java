/*
 * Click handler that dismisses the ReaderDialog it was constructed with, used as the cancel button
 * of the missing-file dialog.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogCancelListener implements View.OnClickListener {	
	final FascicleDownloadView owner;
	final ReaderDialog dialog;
	DialogCancelListener(FascicleDownloadView owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View arg0) {
		dialog.dismiss();	
	}
}
