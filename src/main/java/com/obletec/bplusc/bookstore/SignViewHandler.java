/*
 * Starts the sign view's finish animation on a what=0 message, such as the one
 * SignAnimatorListener posts after 30.5 seconds, and ignores other codes.
 */
package com.obletec.bplusc.bookstore;

import android.os.Handler;
import android.os.Message;

class SignViewHandler extends Handler {

    final SignView signView;

    SignViewHandler(SignView signView) {
        this.signView = signView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            signView.startFinishAnimation();
        }
    }

}
