/*
 * Wraps a ReaderDialog with a given body and one confirm button. The button's listener receives
 * this wrapper rather than the Runnable, so an action set with setOnConfirm after construction is
 * reachable through it; setOnConfirm returns this for chaining, and getDialog exposes the dialog
 * for further setup before show.
 */
package com.obletec.bplusc.app;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * Confirmation dialog around a given content view. The confirm button runs the action set with
 * setOnConfirm and then closes the dialog; the back key closes it without running anything.
 */
public class ConfirmDialog {

    /**
     * Runs on confirm, before the dialog is dismissed; may be null.
     */
    Runnable onClickAction;

    final ReaderDialog dialog;

    public ConfirmDialog(Context context, View content) {
        dialog = new ReaderDialog(context, 0, 1);
        dialog.setBodyView(content);
        dialog.setPositiveButton(R.string.button_confirm, new DialogDismissClickListener(this));
    }

    public ConfirmDialog setOnConfirm(Runnable action) {
        // A later call replaces the action, and null removes it.
        this.onClickAction = action;
        return this;
    }

    public ReaderDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
