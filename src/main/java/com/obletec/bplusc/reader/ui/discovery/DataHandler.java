/*
 * Receives the HTTP response for the discovery request on the main thread and stops the pending
 * timeout timer. It writes the returned bytes to the cache file and starts a background reload
 * from that file. Loading fails if the activity was cleared or cancelled, or if the response has
 * no body.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class DataHandler extends Handler {

    final MoreWonderfulActivity activity;
    DataHandler(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any message stops the timeout, so a late timer cannot also report failure for this
        // request.
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
            activity.timeoutTimer.purge();
        }
        // clear() nulls dataHandler and context, so a response arriving after teardown goes to the
        // failure path.
        if (activity.dataHandler == null || activity.context == null || activity.cancelled) {
            activity.handleLoadResult(false);
            return;
        }
        // 202 is the request id that requestData passes to HttpRequestTask; other message codes do
        // nothing beyond cancelling the timer.
        if (msg.what == 202) {
            if (msg.obj == null) {
                activity.handleLoadResult(false);
                return;
            } else {
                byte[] responseData = (byte[]) msg.obj; // 网络返回的数据
                if (responseData != null) {
                    InputStream inputStream = new ByteArrayInputStream(responseData);
                    // The display is always rebuilt from the cache file, never straight from the
                    // response bytes.
                    activity.cacheDiscoveryData(inputStream);
                    activity.loadDataInBackground();
                }
                return;
            }
        }
    }

}
