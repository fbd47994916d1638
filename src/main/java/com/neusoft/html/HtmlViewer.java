/*
 * Keeps one shared set of page size, margin, font and spacing settings, builds documents from
 * chapter HTML or from segments an observer supplies, and cuts them into pages with StaticLayout.
 * Settings are read only when layout runs, so they must be set before parsing with layout on, or
 * the document must be laid out again. Text colour is the exception and is read at draw time.
 * loadContent with no observer set returns an empty one-page document.
 */
package com.neusoft.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.text.model.FrameAnchor;
import com.neusoft.text.model.TextSegment;

/**
 * Stands in for the Neusoft HTML layout engine. One engine serves the readers: it keeps the page
 * size and font settings they give, turns chapter HTML or text into documents
 * ({@link HtmlDocumentRsp}) and lays those out into pages ({@link MebPageEntry}) with StaticLayout.
 */
public class HtmlViewer {

    private static HtmlViewer instance;

    private int pageWidth;

    private int pageHeight;

    private int marginLeft;

    private int marginTop;

    private int marginRight;

    private int marginBottom;

    private float lineSpacingExtra;

    private float lineSpacingMultiplier = 1.0f;

    private float paragraphSpacing;

    private int textColor = Color.BLACK;

    /**
     * Template paint: layout works on copies, so later setting changes never alter pages already
     * built.
     */
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    private HtmlViewerObserver observer;

    public static synchronized HtmlViewer getIntance() {
        if (instance == null) {
            instance = new HtmlViewer();
        }
        return instance;
    }

    private HtmlViewer() {
        // Starting text size in pixels until setTextSize changes it.
        textPaint.setTextSize(32);
    }

    public void setPageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    /** Line height = font height * multiplier + extra pixels. */
    public void setLineSpacing(float extra, float multiplier) {
        lineSpacingExtra = extra;
        lineSpacingMultiplier = multiplier;
    }

    /** Pixels between paragraphs. */
    public void setParagraphSpacing(float spacing) {
        paragraphSpacing = spacing;
    }

    /** A font installed in {@link FontFactory}, or the default one. */
    public void setFontName(String fontName) {
        textPaint.setTypeface(FontFactory.getTypeface(fontName));
    }

    /** Colour of the text; it applies to pages drawn from now on, laid out or not. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Parses a page of HTML into a document.
     *
     * @param layout    lay the document out at once at the current settings
     * @param pageIndex index of the content page the HTML came from
     * @param title     chapter title to show above the content, or null when the HTML holds it
     */
    public HtmlDocumentRsp parseHtmlDocument(String html, HtmlParseType type, boolean layout, int pageIndex,
            String title) {
        HtmlDocumentRsp document = new HtmlDocumentRsp(pageIndex);
        if (title != null && title.length() > 0) {
            // The title goes before the markup and maps to source offset 0, so it resolves to the
            // start of the HTML.
            document.appendHeading(title, 0);
        }
        document.appendMarkup(html, 0);
        // html.length() is the source end, the offset just after the last character.
        document.finish(html.length());
        if (layout) {
            layout(document);
        }
        return document;
    }

    public void setObserver(HtmlViewerObserver observer) {
        this.observer = observer;
    }

    /**
     * Reads a chapter from the observer, segment by segment until it returns null, lets the observer
     * locate the chapter in its frame, and lays the chapter out.
     */
    public HtmlDocumentRsp loadContent(String chapterId) {
        HtmlDocumentRsp document = new HtmlDocumentRsp(0);
        document.setChapterId(chapterId);
        // start stays -1 until the first segment arrives; with no segments the anchor starts at 0.
        int start = -1;
        int end = 0;
        TextSegment segment;
        // The observer decides how many segments make the chapter; reading stops at its first
        // null.
        while (observer != null && (segment = observer.onRequestContent(false)) != null) {
            if (segment.isMarkup()) {
                document.appendMarkup(segment.getText(), segment.getStartOffset());
            } else {
                document.appendText(segment.getText(), segment.getStartOffset());
            }
            if (start < 0) {
                start = segment.getStartOffset();
            }
            // end is the last segment's start offset plus its length, used as the chapter's source
            // end.
            end = segment.getStartOffset() + segment.getLength();
        }
        document.finish(end);
        // The anchor starts at the first segment's offset; the observer may move it, and the frame
        // offset is read back from it afterwards.
        FrameAnchor anchor = new FrameAnchor(Math.max(start, 0));
        if (observer != null) {
            observer.onLocateFrame(anchor, chapterId);
        }
        document.setFrameOffset((int) anchor.getOffset());
        layout(document);
        return document;
    }

    /**
     * Cuts the document's paragraphs into pages at the current settings, replacing any earlier
     * pages. A document always gets at least one page.
     */
    public int layout(HtmlDocumentRsp document) {
        document.pages.clear();
        // Margins wider or taller than the page are clamped to a text area of 1 pixel.
        int width = Math.max(1, pageWidth - marginLeft - marginRight);
        int height = Math.max(1, pageHeight - marginTop - marginBottom);
        TextPaint paint = new TextPaint(textPaint);
        TextPaint headingPaint = new TextPaint(textPaint);
        // Headings use a bold copy of the paint at 1.2 times the text size. Example: 32 px text
        // gives 38.4 px headings.
        headingPaint.setTextSize(textPaint.getTextSize() * 1.2f);
        headingPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));

        MebPageEntry page = new MebPageEntry(document, 0, marginLeft, marginTop, height);
        float y = 0;
        for (int[] paragraph : document.paragraphs) {
            // Each paragraph is laid out on its own over its slice of the display text, so the
            // '\n' between paragraphs is never laid out.
            StaticLayout layout = StaticLayout.Builder
                    .obtain(document.text, paragraph[0], paragraph[1], paragraph[2] != 0 ? headingPaint : paint, width)
                    .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier).setIncludePad(false).build();
            int line = 0;
            int count = layout.getLineCount();
            while (line < count) {
                int first = line;
                float top = y;
                while (line < count) {
                    int lineHeight = layout.getLineBottom(line) - layout.getLineTop(line);
                    // a line taller than an empty page still goes on it
                    if (y + lineHeight > height && !(page.isEmpty() && line == first)) {
                        break;
                    }
                    y += lineHeight;
                    line++;
                }
                if (line > first) {
                    // top is where this run begins on the page; a paragraph split over pages gives
                    // each page its own run of the same layout.
                    page.addLines(layout, first, line, top);
                }
                // Lines left over mean the page is full: it is stored and a fresh page with the
                // next index starts at y = 0.
                if (line < count) {
                    document.pages.add(page);
                    page = new MebPageEntry(document, document.pages.size(), marginLeft, marginTop, height);
                    y = 0;
                }
            }
            // Spacing follows every paragraph and can push y past height; the next paragraph's
            // first line then finds no room and opens a new page.
            y += paragraphSpacing;
        }
        // The last page is always added, even when empty, so a document without paragraphs still
        // has one page.
        document.pages.add(page);
        return document.pages.size();
    }
}
