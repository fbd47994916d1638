/*
 * Single-method interface; the list it receives is raw and holds the BookNote objects built by
 * BookNoteLoader.
 */
package com.obletec.bplusc.reader.book.booknote;

import java.util.List;

/**
 * Receives the notes BookNoteLoader loaded.
 */
public interface BookNoteListener {

    void onNotesLoaded(List notes);
}
