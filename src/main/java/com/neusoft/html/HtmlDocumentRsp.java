/*
 * Reduces a chapter's HTML or plain text to one display string cut into paragraphs, keeping for
 * each display character the input offset it came from. The appenders feed characters through
 * emit, which collapses white space and opens paragraphs, and through breakParagraph, which closes
 * them. finish must then run once to seal the text before any offset is mapped or any page is laid
 * out. HtmlViewer fills the pages list, and pages read the text, paragraphs and offset table back
 * through this class.
 */
package com.neusoft.html;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Neusoft HTML layout engine: a parsed document. Its HTML (or plain text) is
 * reduced to paragraphs of display text, each display character remembering the source offset it
 * came from; {@link HtmlViewer#layout} cuts the paragraphs into pages ({@link MebPageEntry}).
 * Display offsets index the display text; source offsets index the text that was handed in.
 */
public class HtmlDocumentRsp {

    private final int pageIndex;

    private String chapterId;

    /**
     * Display text under construction; its length is always the next display offset, which is why
     * image positions and paragraph bounds record builder.length().
     */
    private final StringBuilder builder = new StringBuilder();

    /** Display text, once built. */
    String text;

    /** Source offset of each display character; the last entry is the source end. */
    private int[] sourceOffsets = new int[256];

    /** Paragraphs as {start, end, heading (1) or not (0)}, display offsets. */
    final List<int[]> paragraphs = new ArrayList<int[]>();

    /** Images as display offset and src. */
    private final List<Integer> imageOffsets = new ArrayList<Integer>();

    /**
     * Parallel to imageOffsets: entry i is the src of the image at imageOffsets entry i.
     */
    private final List<String> imageSources = new ArrayList<String>();

    /**
     * Filled by HtmlViewer.layout, which clears it first; it stays empty until the document is
     * laid out.
     */
    final List<MebPageEntry> pages = new ArrayList<MebPageEntry>();

    /**
     * Set by HtmlViewer.loadContent from the anchor after the observer has seen it; documents from
     * parseHtmlDocument keep 0.
     */
    private int frameOffset;

    // paragraph building state
    private int paragraphStart = -1;

    /**
     * Read only when breakParagraph records a paragraph, so it must hold the right value at the
     * moment the paragraph is closed.
     */
    private boolean heading;

    /**
     * Source offset of the first white space seen since the open paragraph's last character, or
     * -1. The one space it stands for is written only when another character follows, so trailing
     * white space never reaches the text.
     */
    private int pendingSpace = -1;

    HtmlDocumentRsp(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The index of the content page (server page) this document was parsed from. */
    public int getPageIndex() {
        return pageIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getPageCount() {
        return pages.size();
    }

    public MebPageEntry getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /** The page that shows the given source offset: the last page starting at or before it. */
    public int findPage(int sourceOffset) {
        // Scans every page instead of stopping early, so the last page whose start maps at or
        // before the offset wins. An offset before the first page, or no pages at all, gives 0.
        // Example: pages starting at source 0, 120 and 260 with offset 200 give page 1.
        int found = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (transformOffset(pages.get(i).getOffset(), true) <= sourceOffset) {
                found = i;
            }
        }
        return found;
    }

    /** Source offset where the chapter starts in its frame, as the observer located it. */
    public int getFrameOffset() {
        return frameOffset;
    }

    void setFrameOffset(int frameOffset) {
        this.frameOffset = frameOffset;
    }

    /** True when an image whose src has that local path lies in [start, end] (display offsets). */
    public boolean containsResource(int start, int end, String localPath) {
        for (int i = 0; i < imageOffsets.size(); i++) {
            int at = imageOffsets.get(i);
            // Both ends are inclusive, so an image exactly at a page's end offset counts for that
            // page and for the next one, which starts at the same offset. A null localPath never
            // matches.
            if (at >= start && at <= end && localPath != null
                    && localPath.equals(StoragePaths.getLocalPath(imageSources.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /** Display text between two display offsets. */
    public String getText(int start, int end) {
        // Both bounds are clamped into the text and end is raised to start, so out-of-range or
        // reversed offsets give a shorter or empty string instead of throwing.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        return text.substring(start, end);
    }

    /**
     * Converts a display offset to a source offset (toSource true) or a source offset to the first
     * display offset at or after it (false). Inserted text, such as a title, maps to the source
     * offset that follows it.
     */
    public int transformOffset(int offset, boolean toSource) {
        // text is null until finish runs, so this must not be called before then.
        int length = text.length();
        if (toSource) {
            // The table has one entry past the last character, written by finish, so clamping to
            // length still reads a real entry: the display end maps to the source end.
            return sourceOffsets[Math.max(0, Math.min(offset, length))];
        }
        // Binary search for the first display offset whose source offset is at least the one
        // given; it relies on the table not decreasing, which holds while input is appended in
        // source order. Example: source "a&amp;b" gives table [0, 1, 6, 7], and source offset 3,
        // inside the entity, maps to display offset 2, the 'b'.
        int low = 0;
        int high = length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (sourceOffsets[mid] < offset) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /** Adds a heading paragraph that is not in the source; it maps to the source offset given. */
    void appendHeading(String title, int source) {
        // Closing any open paragraph first keeps earlier text out of the heading; the second break
        // records the title as its own heading paragraph before the flag drops.
        breakParagraph();
        heading = true;
        for (int i = 0; i < title.length(); i++) {
            emit(title.charAt(i), source);
        }
        breakParagraph();
        heading = false;
    }

    /** Adds plain text: each line is a paragraph. */
    void appendText(String plain, int base) {
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c == '\n') {
                // A newline only ends a paragraph and is never emitted, so blank lines add no
                // empty paragraphs.
                breakParagraph();
            } else {
                // base + i makes every recorded offset a position in the whole source rather than
                // in this piece.
                emit(c, base + i);
            }
        }
    }

    /** Adds HTML: tags are dropped, block tags break paragraphs, entities are decoded. */
    void appendMarkup(String html, int base) {
        int i = 0;
        int n = html.length();
        while (i < n) {
            char c = html.charAt(i);
            if (c == '<') {
                int close = html.indexOf('>', i);
                // A '<' with no closing '>' ends parsing: the rest of the input is dropped, not
                // shown as text.
                if (close < 0) {
                    break;
                }
                String name = handleTag(html.substring(i + 1, close));
                i = close + 1;
                // The bodies of script, style and head are skipped up to their closing tag, or to
                // the end when none follows; that closing tag is then read as an ordinary tag on
                // the next pass.
                if (name.equals("script") || name.equals("style") || name.equals("head")) {
                    int end = html.toLowerCase().indexOf("</" + name, i);
                    i = end < 0 ? n : end;
                }
                continue;
            }
            if (c == '&') {
                int semi = html.indexOf(';', i);
                // An entity is tried only when a ';' follows within ten characters. Otherwise, or
                // when decoding gives 0, the '&' is emitted as an ordinary character and what
                // follows stays text. Example: "&amp;" becomes one '&' mapped to the source offset
                // of the original '&'.
                char decoded = semi > i && semi - i <= 10 ? decodeEntity(html.substring(i + 1, semi)) : 0;
                if (decoded != 0) {
                    emit(decoded, base + i);
                    i = semi + 1;
                    continue;
                }
            }
            emit(c, base + i);
            i++;
        }
    }

    /** Ends the text: closes the last paragraph and records the source end. */
    void finish(int sourceEnd) {
        // Must run once after the last append: it closes the last paragraph, stores the extra
        // table entry that maps the display end to the source end, and creates text, which every
        // reading method needs.
        breakParagraph();
        ensureCapacity(builder.length() + 1);
        sourceOffsets[builder.length()] = sourceEnd;
        text = builder.toString();
    }

    /** Returns the tag's lower-case name ("" for comments and declarations). */
    private String handleTag(String tag) {
        // For comments and declarations the first character is not a letter or digit, so the name
        // scan stops at once and gives an empty name that matches no tag.
        boolean closing = tag.startsWith("/");
        int start = closing ? 1 : 0;
        int end = start;
        while (end < tag.length() && Character.isLetterOrDigit(tag.charAt(end))) {
            end++;
        }
        String name = tag.substring(start, end).toLowerCase();
        if (name.equals("img")) {
            String src = attribute(tag, "src");
            if (src != null) {
                // The image is placed at the offset of the next character to be emitted; it adds
                // no display character of its own.
                imageOffsets.add(builder.length());
                imageSources.add(src);
            }
        } else if (name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1))) {
            // Any tag of 'h' plus one digit, opening or closing, ends the current paragraph; the
            // flag then covers the text up to the next break.
            breakParagraph();
            heading = !closing;
        } else if (name.equals("p") || name.equals("div") || name.equals("br") || name.equals("li")
                || name.equals("tr") || name.equals("hr") || name.equals("blockquote") || name.equals("title")
                || name.equals("section") || name.equals("dt") || name.equals("dd") || name.equals("table")) {
            // Opening and closing forms of these block tags both end the current paragraph.
            breakParagraph();
        }
        // Closing tags return an empty name, so the caller never starts a skip on them.
        return closing ? "" : name;
    }

    private static String attribute(String tag, String name) {
        // Searches for the first "name=" in the lower-cased tag but cuts the value from the
        // original tag, so the src keeps its case. Example: SRC="a/B.png" gives a/B.png.
        String lower = tag.toLowerCase();
        int at = lower.indexOf(name + "=");
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 1;
        if (start >= tag.length()) {
            return null;
        }
        char quote = tag.charAt(start);
        if (quote == '"' || quote == '\'') {
            int end = tag.indexOf(quote, start + 1);
            // An unclosed quote takes the rest of the tag as the value.
            return end < 0 ? tag.substring(start + 1) : tag.substring(start + 1, end);
        }
        int end = start;
        // An unquoted value ends at white space or '/'.
        while (end < tag.length() && !Character.isWhitespace(tag.charAt(end)) && tag.charAt(end) != '/') {
            end++;
        }
        return tag.substring(start, end);
    }

    private static char decodeEntity(String entity) {
        if (entity.equals("nbsp")) {
            return '\u00a0';
        } else if (entity.equals("lt")) {
            return '<';
        } else if (entity.equals("gt")) {
            return '>';
        } else if (entity.equals("amp")) {
            return '&';
        } else if (entity.equals("quot")) {
            return '"';
        } else if (entity.equals("apos")) {
            return '\'';
        }
        // Example: "#65" and "#x41" both give 'A'. A parse failure, an unknown name or a value of
        // 0 all return 0, which the caller treats as no entity.
        try {
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                return (char) Integer.parseInt(entity.substring(2), 16);
            } else if (entity.startsWith("#")) {
                return (char) Integer.parseInt(entity.substring(1));
            }
        } catch (NumberFormatException e) {
            // not an entity: the '&' stays as text
        }
        return 0;
    }

    /** Adds one display character; runs of ASCII white space become one space inside a paragraph. */
    private void emit(char c, int source) {
        // Only these ASCII characters count as white space, so a decoded no-break space stays a
        // visible character.
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
            // White space before a paragraph's first character is dropped; inside a paragraph only
            // the first of a run is remembered.
            if (paragraphStart >= 0 && pendingSpace < 0) {
                pendingSpace = source;
            }
            return;
        }
        if (paragraphStart < 0) {
            // Paragraphs are separated by one '\n', mapped to the source offset of the character
            // that opens the new paragraph. It lies outside the [start, end) ranges of both
            // paragraphs.
            if (builder.length() > 0) {
                put('\n', source);
            }
            paragraphStart = builder.length();
        } else if (pendingSpace >= 0) {
            put(' ', pendingSpace);
        }
        pendingSpace = -1;
        put(c, source);
    }

    private void put(char c, int source) {
        // The table entry is written at the index the character is about to take, which keeps
        // table and text aligned one to one.
        ensureCapacity(builder.length() + 1);
        sourceOffsets[builder.length()] = source;
        builder.append(c);
    }

    private void breakParagraph() {
        if (paragraphStart >= 0) {
            // end is the current length, exclusive. A paragraph is recorded only if a character
            // opened it, so empty blocks leave no entry.
            paragraphs.add(new int[] { paragraphStart, builder.length(), heading ? 1 : 0 });
        }
        paragraphStart = -1;
        // Resetting pendingSpace drops the white space that trailed the closed paragraph.
        pendingSpace = -1;
    }

    private void ensureCapacity(int size) {
        if (size >= sourceOffsets.length) {
            // Grows to at least double and always beyond size, so finish can write its extra entry
            // at index length.
            int[] grown = new int[Math.max(size + 1, sourceOffsets.length * 2)];
            System.arraycopy(sourceOffsets, 0, grown, 0, sourceOffsets.length);
            sourceOffsets = grown;
        }
    }
}
