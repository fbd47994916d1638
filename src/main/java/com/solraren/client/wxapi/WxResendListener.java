/*
 * Resend callback for the entry activity: reportShareResult runs again only when the callback
 * passes true, and false does nothing.
 */
package com.solraren.client.wxapi;

import com.obletec.bplusc.login.LoginResendListener;

class WxResendListener implements LoginResendListener {

    final WXEntryActivity activity;
    
    WxResendListener(WXEntryActivity entryActivity) {
        activity = entryActivity;
    }
    
    @Override
    public void resendRequest(boolean bResult) {
        if (bResult) {
            activity.reportShareResult();
        }
    }

}
