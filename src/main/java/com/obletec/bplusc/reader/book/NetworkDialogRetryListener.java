/*
 * Retry button of the TTS network-error dialog. It checks the active network and, only when it is
 * connected, sets hasKeyGate and asks the reader to pause and save progress. The dialog is
 * dismissed either way.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/** Retry listener for network error dialog */
class NetworkDialogRetryListener implements View.OnClickListener {
    final TtsActionListener listener;

    NetworkDialogRetryListener(TtsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ConnectivityManager connMgr = (ConnectivityManager) listener.reader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the retry step is skipped.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            listener.reader.hasKeyGate = true;
            listener.reader.pauseAndSaveProgress();
        }
        listener.reader.ttsDialog.dismiss();
    }
}
