/*
 * Runs the second step of the failure dialog's close: on message 1, posted by
 * SignFailureAnimationListener, it plays finishAnim on the root layout, whose listener then
 * dismisses the dialog.
 */
package com.obletec.bplusc.bookstore.sign;

import android.os.Handler;
import android.os.Message;

class SignFailureHandler extends Handler {

    final SignFailureDialog dialog;

    SignFailureHandler(SignFailureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                dialog.rootLayout.startAnimation(dialog.finishAnim);
                break;
        }

    }
}
