/*
 * Handles the SMS recommend row: records a "telBook" click and starts the SMS share only when the
 * network is available, otherwise showing an error toast.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.solraren.client.R;

class ShareToFriendClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareToFriendClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.reportShareClick("telBook");
        if (NetworkState.getInstance().isNetworkAvailable()) {
            dialog.shareBySms();
        } else {
            Toast.makeText(dialog.context,
                    dialog.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
        // The dialog closes in both cases, and a BookReader leaves full-screen mode.
        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader)dialog.context).setFullScreen(false);
        }
    }
}
