/*
 * Three optional callbacks, all with defaults, so an implementer overrides only those it needs.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.content.BookNoteContent;

/**
 * Called when an animation ends. The reader's speech controller (SpeakController) also asks it
 * for the next page to speak (readMoreData) and to turn the page (switchPage).
 */
public interface AnimationEndListener {

    default void onAnimationEnd() {
    }

    /** The page to speak after the current one, or null. */
    default BookNoteContent readMoreData() {
        return null;
    }

    /** The spoken page is done: turn to the next one. */
    default void switchPage() {
        // An implementer that overrides only onAnimationEnd also has it run when switchPage is
        // called.
        onAnimationEnd();
    }
}
