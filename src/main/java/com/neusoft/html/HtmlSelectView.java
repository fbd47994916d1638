/*
 * Turns a long press and the touch moves after it into a character selection stored on one page.
 * onLongPress must come first: it fixes the anchor and turns on selecting, which onTouchEvent
 * needs before it takes any event. The page draws whatever range it is given.
 */
package com.neusoft.html;

import android.view.MotionEvent;

import com.neusoft.html.layout.nodes.MebPageEntry;

/**
 * Stands in for the Neusoft HTML layout engine: text selection on one page. A long press on a
 * character selects it; moving the finger then stretches the selection, which the page draws.
 */
public class HtmlSelectView {

    /** How selections are drawn. */
    public enum SelectDrawMode {
        /** Each selected character's box is filled. */
        CHARACTER_CONTAINER
    }

    /** Applies to every page's selection. */
    public static SelectDrawMode DRAWMODE = SelectDrawMode.CHARACTER_CONTAINER;

    private final MebPageEntry entry;

    /**
     * Display offset of the character first pressed; it stays one end of every stretched
     * selection.
     */
    private int anchor = -1;

    private boolean selecting;

    public HtmlSelectView(MebPageEntry entry) {
        this.entry = entry;
    }

    /** Starts a selection at the pressed character; false when the press is off the text. */
    public boolean onLongPress(MotionEvent event) {
        int offset = entry.getOffsetAt(event.getX(), event.getY());
        if (offset < 0) {
            return false;
        }
        anchor = offset;
        selecting = true;
        // The end is exclusive, so offset + 1 selects just the pressed character.
        entry.setSelection(offset, offset + 1);
        return true;
    }

    /** While selecting, takes the touches: a move stretches the selection, lifting the finger ends it. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!selecting) {
            return false;
        }
        int offset = entry.getOffsetAt(event.getX(), event.getY());
        if (offset >= 0) {
            // min and max let the finger move before the anchor, and + 1 keeps both end characters
            // selected. Example: anchor 10 with the finger at 4 gives [4, 11). A move off the text
            // keeps the last selection.
            entry.setSelection(Math.min(anchor, offset), Math.max(anchor, offset) + 1);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selecting = false;
        }
        return true;
    }
}
