/*
 * Single-method interface whose implementers get, in one call, whether the keyboard is shown and
 * the resized layout's width and height.
 */
package com.obletec.bplusc.reader.book.booknote;

/**
 * Told by AdjustResizedLayout when the soft keyboard opens or closes, with the layout's new size.
 */
public interface BookNoteKeyboardListener {

    void onKeyboardVisibilityChanged(boolean shown, int width, int height);
}
