/*
 * Confirm button of NoContextAlertDialog: reports 1 to its static handler when set, dismisses its
 * alert and calls finish, leaving the LoginHelper callback alone.
 */
package com.obletec.bplusc.login;

import android.view.View;

class NoContextDialogConfirmListener implements View.OnClickListener {
	
	final NoContextAlertDialog dialog;
	
	NoContextDialogConfirmListener(NoContextAlertDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(View view) {
        if (NoContextAlertDialog.handler != null) {
            NoContextAlertDialog.handler.sendEmptyMessage(1);
        }
        this.dialog.alertDialog.dismiss();
        this.dialog.finish();
    }
}
