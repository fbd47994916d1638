/*
 * Login task run after sign-in succeeds; its execute calls the reader's addToShelf with true.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Once signed in, adds the book to the shelf, as asked by the user. */
class ShelfLoginListener extends LoginTask {
    final BookReader reader;

    ShelfLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.addToShelf(true);
    }
}
