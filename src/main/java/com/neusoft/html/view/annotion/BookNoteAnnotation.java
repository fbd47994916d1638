/*
 * Holds one reader note: the id, span, summary and text are fixed at construction, and only
 * relatedData can change afterward. Of these, only the start and end offsets are read back here,
 * and setRelatedData may replace the attached object at any time.
 */
package com.neusoft.html.view.annotion;

/**
 * Stands in for the Neusoft HTML layout engine: a reader's note laid over a page, drawn as an
 * underline from start to end (display offsets of the page's document).
 */
public class BookNoteAnnotation {

    private final String noteId;

    private final int start;

    private final int end;

    private final String summary;

    private final String noteText;

    private Object relatedData;

    /**
     * Values are stored as given; nothing checks that start is at most end or that the strings are
     * non-null.
     */
    public BookNoteAnnotation(String noteId, int start, int end, String summary, String noteText) {
        this.noteId = noteId;
        this.start = start;
        this.end = end;
        this.summary = summary;
        this.noteText = noteText;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setRelatedData(Object relatedData) {
        this.relatedData = relatedData;
    }
}
