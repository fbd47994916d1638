/*
 * Login callback that fetches the book's notes once the user is signed in.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Once signed in, loads the user's notes of the book. */
class NoteLoginListener extends LoginTask {
    final BookReader reader;

    NoteLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.loadBookNotes();
    }
}
