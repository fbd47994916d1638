/*
 * A click handler that dismisses its ReaderDialog; no further step runs from it.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Cancel in the not-enough-tokens dialog: only closes the dialog.
 */
class CancelPayListener implements View.OnClickListener {
    final PresentBookHandler handler;
    final ReaderDialog dialog;

    CancelPayListener(PresentBookHandler presentBookHandler, ReaderDialog readerDialog) {
        handler = presentBookHandler;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing is the only effect; the stored handler is never called here.
        dialog.dismiss();
    }
}
