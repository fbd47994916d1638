/*
 * Positive button of LoginDialogs.show: closes the dialog first, then reports 1 to the handler
 * stored by LoginDialogs, when one is set.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class DialogCloseListener implements View.OnClickListener {
    
    final ReaderDialog dialog;
    
    DialogCloseListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(1);
		}
	}
}
