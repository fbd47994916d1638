/*
 * Represents one page of a laid-out document as runs of lines cut from the paragraphs'
 * StaticLayouts, each run placed at a y inside the text area. It maps touch points to display
 * offsets, works out its start and end offsets from its runs and its neighbour pages, and draws
 * text, note underlines and the current selection. HtmlViewer.layout creates the pages and adds
 * runs in order. The offset methods ask the previous or next page, so they give right answers only
 * once the document's page list is complete.
 */
package com.neusoft.html.layout.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;

import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.view.annotion.BookNoteAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Neusoft HTML layout engine: one laid-out page of a document. It holds runs of
 * text lines (slices of the paragraphs' StaticLayouts), the notes laid over it and the current
 * selection, draws itself onto a canvas and maps points and offsets. Offsets are display offsets
 * of the document unless named otherwise.
 */
public class MebPageEntry {

    /** A run of lines of one paragraph layout, placed at top (from the text area's top). */
    private static class Lines {
        final Layout layout;
        final int first;
        /**
         * end is exclusive, so the run holds lines first through end - 1.
         */
        final int end;
        final float top;

        Lines(Layout layout, int first, int end, float top) {
            this.layout = layout;
            this.first = first;
            this.end = end;
            this.top = top;
        }

        float bottom() {
            // The run's height is the distance between the tops of lines first and end; Layout
            // accepts the line count as an index here, which gives the layout's bottom.
            return top + layout.getLineTop(end) - layout.getLineTop(first);
        }
    }

    private final HtmlDocumentRsp document;

    private final int index;

    private final int left;

    private final int top;

    private final int height;

    private final List<Lines> lines = new ArrayList<Lines>();

    /**
     * Notes drawn as underlines; the caller adds them and they stay until cleared.
     */
    private final List<BookNoteAnnotation> extraAnnotations = new ArrayList<BookNoteAnnotation>();

    /**
     * Stored and returned for callers; the page itself never reads it.
     */
    private boolean hasFillExtraAnt;

    /**
     * -1 means no selection; otherwise selectionEnd is the exclusive end.
     */
    private int selectionStart = -1;

    private int selectionEnd = -1;

    private final Paint notePaint = new Paint();

    private final Paint selectionPaint = new Paint();

    /**
     * @param left   left edge of the text area on the page
     * @param top    top edge of the text area on the page
     * @param height height of the text area
     */
    public MebPageEntry(HtmlDocumentRsp document, int index, int left, int top, int height) {
        this.document = document;
        this.index = index;
        this.left = left;
        this.top = top;
        this.height = height;
        notePaint.setColor(0xffe0781e);
        notePaint.setStrokeWidth(2);
        selectionPaint.setColor(0x553399ff);
    }

    /** Adds lines [first, end) of a paragraph layout at top. */
    public void addLines(Layout layout, int first, int end, float top) {
        lines.add(new Lines(layout, first, end, top));
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public HtmlDocumentRsp getDocument() {
        return document;
    }

    /** This page's index in its document. */
    public int getIndex() {
        return index;
    }

    public String getChapterId() {
        return document.getChapterId();
    }

    /** Display offset of the page's first character. */
    public int getOffset() {
        if (lines.isEmpty()) {
            // An empty page starts where the previous page ends, and the first page at 0; this
            // walks back page by page through the document.
            return index == 0 ? 0 : document.getPage(index - 1).getEndOffset();
        }
        Lines first = lines.get(0);
        // The start of the first run's first line is the page's first display offset.
        return first.layout.getLineStart(first.first);
    }

    /** Number of display characters on the page, paragraph breaks included. */
    public int getContentLength() {
        return getEndOffset() - getOffset();
    }

    private int getEndOffset() {
        if (lines.isEmpty()) {
            // An empty page has no length: its end is its start.
            return getOffset();
        }
        Lines last = lines.get(lines.size() - 1);
        // Example: if page 0's last line ends at 120 and page 1 starts at 121, page 0 ends at 121
        // and owns the '\n' at 120.
        int end = last.layout.getLineEnd(last.end - 1);
        // the page also takes the paragraph break that follows its last line
        return index == document.getPageCount() - 1 ? end : document.getPage(index + 1).getOffset();
    }

    public int transformOffset(int offset, boolean toSource) {
        return document.transformOffset(offset, toSource);
    }

    /** Height left blank below the page's last line. */
    public float getBlankHeight() {
        // Text area height minus the bottom of the last run; an empty page is all blank.
        return lines.isEmpty() ? height : height - lines.get(lines.size() - 1).bottom();
    }

    public int getHeight() {
        return height;
    }

    public void clearExtraAnnotations() {
        extraAnnotations.clear();
    }

    public void addExtraAnnotion(BookNoteAnnotation annotation) {
        extraAnnotations.add(annotation);
    }

    public boolean hasFillExtraAnt() {
        return hasFillExtraAnt;
    }

    public void setHasFillExtraAnt(boolean hasFillExtraAnt) {
        this.hasFillExtraAnt = hasFillExtraAnt;
    }

    /** Marks [start, end) as selected; a negative start clears the selection. */
    public void setSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    /** True when an image with that local path lies on this page. */
    public boolean containsResource(String localPath) {
        // Covers this page's start and end offsets, both inclusive in the document's check.
        return document.containsResource(getOffset(), getEndOffset(), localPath);
    }

    /** Display offset of the character at a point on the page, or -1 off the text. */
    public int getOffsetAt(float x, float y) {
        for (Lines run : lines) {
            // Runs are tested by their span inside the text area, shifted down by top; a point
            // between or below runs gives -1.
            if (y >= top + run.top && y < top + run.bottom()) {
                // The run's page position is removed and the top of its first line added back,
                // since the run may start partway down its paragraph layout. Example: top 40, run
                // at 200, first line top 300 and touch y 250 ask the layout about y 310.
                int line = run.layout.getLineForVertical((int) (y - top - run.top) + run.layout.getLineTop(run.first));
                // x is made relative to the text area's left edge; the layout returns the nearest
                // offset, so a point beside a line still gives an offset on it.
                return run.layout.getOffsetForHorizontal(line, x - left);
            }
        }
        return -1;
    }

    /** Draws the page's text, its notes' underlines and the selection; the caller paints the background. */
    public void draw(Canvas canvas) {
        // Colour is read at draw time and set on each run's paint, so setTextColor shows on the
        // next draw without a new layout.
        int textColor = HtmlViewer.getIntance().getTextColor();
        for (Lines run : lines) {
            TextPaint paint = run.layout.getPaint();
            paint.setColor(textColor);
            canvas.save();
            // The translate puts the run's first line at its page position; the clip keeps the
            // layout's other lines, above and below, from being drawn.
            canvas.translate(left, top + run.top - run.layout.getLineTop(run.first));
            canvas.clipRect(0, run.layout.getLineTop(run.first), run.layout.getWidth(), run.layout.getLineTop(run.end));
            run.layout.draw(canvas);
            canvas.restore();
        }
        for (BookNoteAnnotation note : extraAnnotations) {
            // Notes are drawn after the text so their underlines sit on top.
            drawRange(canvas, note.getStart(), note.getEnd(), notePaint, true);
        }
        if (selectionStart >= 0) {
            // The selection fill is drawn last, over text and underlines.
            drawRange(canvas, selectionStart, selectionEnd, selectionPaint, false);
        }
    }

    /** Underlines, or fills the character boxes of, the characters [start, end) on this page. */
    private void drawRange(Canvas canvas, int start, int end, Paint paint, boolean underline) {
        for (Lines run : lines) {
            Layout layout = run.layout;
            for (int line = run.first; line < run.end; line++) {
                int lineStart = layout.getLineStart(line);
                int lineEnd = layout.getLineEnd(line);
                // The range is cut to each line, and lines it misses are skipped.
                int from = Math.max(start, lineStart);
                int to = Math.min(end, lineEnd);
                if (from >= to) {
                    continue;
                }
                float x1 = left + layout.getPrimaryHorizontal(from);
                // When the range reaches the line's end, the line's right edge is used, so the
                // mark runs to the end of that line's text.
                float x2 = left + (to == lineEnd ? layout.getLineRight(line) : layout.getPrimaryHorizontal(to));
                // Line top in page coordinates: page top plus the run's position plus the line's
                // distance below the run's first line.
                float y = top + run.top + layout.getLineTop(line) - layout.getLineTop(run.first);
                float bottom = y + layout.getLineBottom(line) - layout.getLineTop(line);
                if (underline) {
                    // The underline sits one pixel above the line's bottom.
                    canvas.drawLine(x1, bottom - 1, x2, bottom - 1, paint);
                } else {
                    canvas.drawRect(x1, y, x2, bottom, paint);
                }
            }
        }
    }
}
