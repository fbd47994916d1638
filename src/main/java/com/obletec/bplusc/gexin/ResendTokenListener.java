/*
 * Dialog retry callback that, when a retry is chosen, queues a fresh token request on the
 * GexinTokenManager singleton looked up with the manager's context.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginResendListener;

class ResendTokenListener implements LoginResendListener {
    final GexinTokenManager outer;

    ResendTokenListener(GexinTokenManager manager) {
        outer = manager;
    }

    @Override
    public void resendRequest(boolean willRetry) {
        
        if (willRetry) {
            
            GexinTokenManager.getInstance(outer.context).requestToken();
        }
        
    }
}
