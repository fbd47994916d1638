/*
 * Login continuation that, once signed in, starts CommentIssue from the reader activity with the
 * book's content id attached.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.ui.CommentIssue;

/** Once signed in, opens the screen to comment on (and score) the book. */
class CommentLoginListener extends LoginTask {
    final BookReader reader;

    CommentLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(reader, CommentIssue.class);
        // The id travels under the extra key CONTENTID.
        intent.putExtra("CONTENTID", reader.contentId);
        reader.startActivity(intent);
    }
}
