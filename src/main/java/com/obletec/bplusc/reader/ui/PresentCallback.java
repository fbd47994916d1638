/*
 * Maps the outcome of the error dialog onto a PresentBook request chosen by messageCode.
 */
package com.obletec.bplusc.reader.ui;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * Result of the error dialog for a present-book request: a retry sends the failed request again
 * (74 present, 73 query); giving up a failed query closes the screen.
 */
class PresentCallback implements LoginResendListener {
    final PresentBookHandler handler;
    final int messageCode;

    PresentCallback(PresentBookHandler presentBookHandler, int code) {
        handler = presentBookHandler;
        messageCode = code;
    }

    @Override
    public void resendRequest(boolean resend) {
        // Any code other than 74 or 73 does nothing. Declining a failed present leaves the form
        // open.
        if (messageCode == 74) {
            if (resend) {
                handler.book.sendPresent();
            }
        } else if (messageCode == 73) {
            if (resend) {
                handler.book.queryPresentInfo();
            } else {
                handler.book.finish();
            }
        }
    }
}
