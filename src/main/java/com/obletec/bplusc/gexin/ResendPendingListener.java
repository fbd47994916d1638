/*
 * Dialog retry callback that, when a retry is chosen, sends the manager's pending currentItem
 * again through sendItem.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginResendListener;

class ResendPendingListener implements LoginResendListener {
    final GexinTokenManager outer;

    ResendPendingListener(GexinTokenManager manager) {
        outer = manager;
    }
    
    @Override
    public void resendRequest(boolean willRetry) {
        if (willRetry) {
            outer.sendItem(outer.currentItem);
        }
    }
}
