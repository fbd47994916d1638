/*
 * Implements the login resend callback with an empty body, so a resend result of either value
 * causes no action.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginResendListener;

/** Blank/no-op resend listener */
class BlankResendListener implements LoginResendListener {
    final BookReader reader;

    BlankResendListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        // no-op
    }
}
