/*
 * Handles the two actions of the chapter-end panel; downloads go through sign-in first.
 */
package com.obletec.bplusc.reader.book;

/** Chapter-end panel of the online reader: listen to the book, or download it (after sign-in). */
class ReaderBottomMrcListener implements BottomMrcListener {
    final BookReader reader;

    ReaderBottomMrcListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onListenClick() {
        reader.startListeningBook();
    }

    @Override
    public void onDownloadClick() {
        // LoginHelper runs downloadLoginListener after sign-in, and that listener starts the
        // download.
        com.obletec.bplusc.login.LoginHelper.runAfterLogin(reader, reader.downloadLoginListener);
    }
}
