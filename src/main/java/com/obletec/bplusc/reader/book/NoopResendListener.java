/*
 * Login resend callback whose body is empty, so both true and false results are ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginResendListener;

/** No-op resend listener */
class NoopResendListener implements LoginResendListener {
    final BookReader reader;

    NoopResendListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        // no-op
    }
}
