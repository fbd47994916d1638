package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginResendListener;

/** Resend listener that retries the bookmark request when resending is possible. */
class RetryResendListener implements LoginResendListener {
    final BookReader reader;

    RetryResendListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        // bookmarkRequesting is cleared before requestBookmarks is called again. When resend is
        // false nothing happens.
        if (resend) {
            reader.bookmarkRequesting = false;
            reader.requestBookmarks();
        }
    }
}
