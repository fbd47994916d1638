/*
 * Main-thread Handler that turns msg.arg1 into a string code, such as 0 into "0", and hands it to
 * the activity's handleErrorCode, ignoring null messages and any that arrive after the activity
 * has finished.
 */
package com.solraren.client.wxapi;

import android.os.Handler;
import android.os.Message;

class WxCodeHandler extends Handler {
    
    final WXEntryActivity activity;
    
    WxCodeHandler(WXEntryActivity entryActivity) {
        activity = entryActivity;
    }
    
    @Override
    public void handleMessage(final Message msg) {

        super.handleMessage(msg);

        if (msg != null && !activity.finished) {
            String nErrorCode = String.valueOf(msg.arg1);
            activity.handleErrorCode(nErrorCode);
        }
    }
}
