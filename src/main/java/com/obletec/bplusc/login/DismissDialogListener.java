/*
 * Negative button of LoginDialogs.show: dismisses the dialog, then calls
 * DeviceInfo.onDismissDialog, in that order.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;

final class DismissDialogListener implements View.OnClickListener {
    
    final ReaderDialog dialog;
    
    DismissDialogListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        DeviceInfo.onDismissDialog();
    }
}
