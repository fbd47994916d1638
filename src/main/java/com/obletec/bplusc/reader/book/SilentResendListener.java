/*
 * Login resend callback with an empty body: whether resending is allowed or not, nothing in the
 * reader changes.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginResendListener;

/** Resend listener that ignores the result. */
class SilentResendListener implements LoginResendListener {
    final BookReader reader;

    SilentResendListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        // no-op
    }
}
