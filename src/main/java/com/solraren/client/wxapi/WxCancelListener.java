/*
 * Cancel callback that closes the entry activity with finish() whenever cancel() is called.
 */
package com.solraren.client.wxapi;

import com.obletec.bplusc.view.CancelCallback;

class WxCancelListener implements CancelCallback {

    final WXEntryActivity activity;
    
    WxCancelListener(WXEntryActivity entryActivity) {
        activity = entryActivity;
    }
    
    @Override
    public void cancel() {
        activity.finish();
    }

}
