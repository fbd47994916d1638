/*
 * Handles the message for a request timeout: the load is treated as failed, falling back to the
 * cache, and the error is reported with its own code, CODE_BASE plus 4.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;

class TimeoutHandler extends Handler {

    final MoreWonderfulActivity activity;
    TimeoutHandler(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Any message counts as a timeout, whatever its contents.
        activity.handleLoadResult(false);

        final String eText = ErrorCodes.CODE_PREFIX
                + (ErrorCodes.CODE_BASE + 4);
        ErrorReporter.getInstance().report(eText, "Getting discovery data timeout");
        super.handleMessage(msg);
    }

}
