/*
 * Timeout loop for the reader LoadingDialog, counting retryCount every 900 ms up to 60 like the
 * plain handler.
 */
package com.obletec.bplusc.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.client.R;

class NetworkTimeoutHandler extends Handler {
    final LoadingDialog owner;

    NetworkTimeoutHandler(LoadingDialog loadingDialog) {
        owner = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 最多重试60次，每次间隔900毫秒
        if (owner.retryCount >= 60) {
            // At 60 retries it first shows a network-error toast if a context remains, then
            // dismisses, and only then calls the timeout callback. The dismiss callback therefore
            // runs before the timeout callback.
            if (owner.context != null) {
                String toastText = owner.context.getString(R.string.network_error_hint);
                Toast.makeText(owner.context, toastText, Toast.LENGTH_SHORT).show();
            }

            owner.dismiss2();

            if (owner.timeoutCallback != null) {
                owner.timeoutCallback.onTimeout();
            }
        } else {
            ++owner.retryCount;
            this.sendEmptyMessageDelayed(0, 900L);
        }
    }
}
