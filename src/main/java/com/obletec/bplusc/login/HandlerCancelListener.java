/*
 * Cancel button of the not-set-password dialog: reports -1 when a handler is stored, and closes
 * the tracked dialog either way.
 */
package com.obletec.bplusc.login;

import android.view.View;

final class HandlerCancelListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
		if (LoginDialogs.handler != null) {
			LoginDialogs.handler.sendEmptyMessage(-1);
			LoginDialogs.currentDialog.dismiss();
		} else {
			LoginDialogs.currentDialog.dismiss();
		}
    }
}
