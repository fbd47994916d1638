/*
 * Resend callback that ignores its result; WxMessageHandler hands it to the 7071 error dialog so
 * that the dialog's resend path does nothing.
 */
package com.solraren.client.wxapi;

import com.obletec.bplusc.login.LoginResendListener;

class WxNoopResendListener implements LoginResendListener {

    final WxMessageHandler handler;
    
    WxNoopResendListener(WxMessageHandler wxMessageHandler) {
        handler = wxMessageHandler;
    }
    
    @Override
    public void resendRequest(boolean result) {
        // do nothing
    }

}
