/*
 * Holds a piece of text with start and end positions, set once in the constructor; nothing checks
 * that start precedes end.
 */
package com.neusoft.reader.model;

public class TextSpan {
    private int start;
    private int end;
    private String text;

    public TextSpan(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
