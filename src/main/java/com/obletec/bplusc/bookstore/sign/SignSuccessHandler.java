/*
 * Runs the second step of the success dialog's close: on message 11, posted by
 * SignSuccessShineListener, it plays finishAnim on the dialog layout, whose listener then
 * dismisses and releases the dialog.
 */
package com.obletec.bplusc.bookstore.sign;

import android.os.Handler;
import android.os.Message;

class SignSuccessHandler extends Handler {

    final SignSuccessDialog dialog;

    SignSuccessHandler(SignSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 11:
                dialog.dialogLayout.startAnimation(dialog.finishAnim);
                break;
        }
    }
}
