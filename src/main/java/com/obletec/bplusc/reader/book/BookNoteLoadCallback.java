/*
 * Stores the loaded notes on the BookReader and asks it to redraw them.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.book.booknote.BookNoteListener;

import java.util.List;

/** The user's notes of the book arrived: they are drawn on the pages. */
class BookNoteLoadCallback implements BookNoteListener {
    final BookReader reader;

    BookNoteLoadCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onNotesLoaded(List notes) {
        // Assigned before refreshNotes so the refresh sees the new list.
        reader.bookNotes = notes;
        reader.refreshNotes();
    }
}
