/*
 * Dismisses the wrapped ReaderDialog when it is cancelled, as wired up in
 * showWlanLoginFailedDialog.
 */
package com.obletec.bplusc.login;

import android.content.DialogInterface;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    
    final ReaderDialog dialog;

    DialogCancelListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Uses the stored dialog, not the DialogInterface argument.
        this.dialog.dismiss();
    }
    
}
