/*
 * Cancel button handler for the plugin dialog built by ReaderBroadcastReceiver. It dismisses the
 * dialog when one was supplied and otherwise does nothing; the receiver is left untouched.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/** Dismiss listener for the plugin dialog */
class PluginDialogDismissListener implements View.OnClickListener {
    final ReaderBroadcastReceiver receiver;
    final PluginDialog dialog;

    PluginDialogDismissListener(ReaderBroadcastReceiver receiver, PluginDialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
