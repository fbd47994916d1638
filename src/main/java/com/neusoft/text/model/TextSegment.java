/*
 * Immutable piece of text with its starting offset and a markup flag; a segment covers
 * getStartOffset through getStartOffset plus getLength minus one, so one at 100 with 25 characters
 * covers 100 to 124.
 */
package com.neusoft.text.model;

/**
 * Stands in for the Neusoft HTML layout engine: a piece of a book's text and the character offset
 * in the book where it starts. Markup segments (EPUB) are HTML, others plain text.
 */
public class TextSegment {

    private final String text;

    private final int startOffset;

    private final boolean markup;

    public TextSegment(String text, int startOffset, boolean markup) {
        this.text = text;
        this.startOffset = startOffset;
        this.markup = markup;
    }

    public String getText() {
        return text;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /** Offsets count characters, so a segment covers as many offsets as it has characters. */
    public int getLength() {
        // length counts UTF-16 units, so a character outside the basic plane takes two offsets; a
        // null text, which the constructor accepts, throws here.
        return text.length();
    }

    public boolean isMarkup() {
        return markup;
    }
}
