/*
 * Closes the lottery dialog on message 11, which LotteryAnimationListener posts: it dismisses the
 * window first, then releases the views and animation; other codes are ignored.
 */
package com.obletec.bplusc.bookstore.sign;

import android.os.Handler;
import android.os.Message;

class LotteryHandler extends Handler {

    final LotteryDialog dialog;

    LotteryHandler(LotteryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                dialog.dismiss();
                dialog.release();
                break;
        }
    }
}
