/*
 * Starts the PresentBook screen from the reader, passing the reader's contentId as the
 * CONTENT_ID_TAG extra; the reader is held until execute runs.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.ui.PresentBook;

/** Once signed in, opens the screen to present the book to a friend. */
class RewardLoginListener extends LoginTask {
    final BookReader reader;

    RewardLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(reader, PresentBook.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        reader.startActivity(intent);
    }
}
