/*
 * Login callback that LoginHelper runs after sign-in succeeds, continuing the download that needed
 * an account.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Once signed in, downloads the book being read. */
class DownloadLoginListener extends LoginTask {
    final BookReader reader;

    DownloadLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        // ReaderBottomMrcListener hands this object to LoginHelper, so the download starts only
        // after sign-in.
        reader.startCurrentDownload();
    }
}
