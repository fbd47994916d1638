/*
 * Handles the back key for the loading dialog: it cancels the pending authentication, sends
 * message 1 to the callback handler if one is set, dismisses the dialog and consumes the key;
 * other keys return false.
 */
package com.obletec.bplusc.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final LoadingDialogFragment dialog;

	DialogKeyListener(LoadingDialogFragment d) {
		dialog = d;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginModel.getInstance(this.dialog.getActivity())
					.cancelAuthenticate2();
			if (this.dialog.callbackHandler != null) {
				this.dialog.callbackHandler.sendEmptyMessage(1);
			}
			this.dialog.dismissLoading();
			res = true;
		}

		return res;
	}
};
