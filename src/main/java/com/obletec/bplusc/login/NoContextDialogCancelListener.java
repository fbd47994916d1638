/*
 * Cancel button of NoContextAlertDialog: reports -1 to its static handler, dismisses its alert,
 * notifies the LoginHelper callback, then calls finish on it.
 */
package com.obletec.bplusc.login;

import android.view.View;

class NoContextDialogCancelListener implements View.OnClickListener {
	
	final NoContextAlertDialog dialog;
			
    NoContextDialogCancelListener(NoContextAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (NoContextAlertDialog.handler != null) {
			NoContextAlertDialog.handler.sendEmptyMessage(-1);
		}
		this.dialog.alertDialog.dismiss();

		// The callback is optional; without one, only the dialog side runs.
		if (LoginHelper.getCallback() != null) {
			LoginHelper.getCallback().onCancel();
		}
		this.dialog.finish();
	}
}
