/*
 * A button's marked state is the view's selected state; ReaderToolsBar reads it back with
 * isSelected and passes it to the menu listener on each click.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.Button;

/**
 * A tools bar button with an on/off mark: book bookmarked or in the shelf, chapter downloaded.
 * A marked button is shown selected.
 */
class ReaderToolButton extends Button {

    ReaderToolButton(Context context) {
        super(context);
    }

    void setMarked(boolean marked) {
        setSelected(marked);
    }

    void setInShelf(boolean inShelf) {
        setMarked(inShelf);
    }

    void setDownloaded(boolean downloaded) {
        setMarked(downloaded);
    }
}
