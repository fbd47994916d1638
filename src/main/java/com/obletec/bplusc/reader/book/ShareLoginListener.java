/*
 * Login task run after sign-in succeeds; its execute calls the reader's showSubscribeDialog.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Once signed in, opens the share dialog of the book. */
class ShareLoginListener extends LoginTask {
    final BookReader reader;

    ShareLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.showSubscribeDialog();
    }
}
