/*
 * Turns a plain text file into the shared text. The bytes are read whole and decoded, line ends
 * are normalised to '\n', and the file name without its extension becomes the title. Chapters
 * start at TITLE_LINE matches, and non-blank text before the first match becomes a chapter of its
 * own. With no matches, the text is cut roughly every PART_LENGTH characters at the next line end.
 * finishChapters then derives lengths, and BookParser serves the content.
 */
package com.obletec.bplusc.reader.parser.txt;

import com.obletec.bplusc.reader.parser.BookParser;
import com.obletec.bplusc.reader.parser.model.PageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain text books. The charset comes from the byte order mark (UTF-8, UTF-16LE, UTF-16BE);
 * without one the text is UTF-8 when it decodes as UTF-8, and GBK otherwise. Chapters start at
 * title lines such as "第十二章 …", "第3回", "序章" or "Chapter 4" (the title word alone on its line
 * or followed by a space or colon); a book without such lines is cut into parts at line ends.
 */
public class TxtParser extends BookParser {

    /**
     * MULTILINE makes ^ and $ match at every line; after the title word only a separator and at
     * most 30 more characters may follow, so long prose lines never count as titles.
     */
    private static final Pattern TITLE_LINE = Pattern.compile(
            "^[ \\t\\u3000]*((第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇])|序章|序言|楔子|引子|尾声|后记|番外|(Chapter|CHAPTER)[ \\t]+[0-9]+)([ \\t\\u3000:：、.·][^\\n]{0,30})?$",
            Pattern.MULTILINE);

    /** Length of a part when the book has no title lines. */
    private static final int PART_LENGTH = 20000;

    public TxtParser(File file) {
        super(file);
    }

    @Override
    public void parse() throws IOException {
        byte[] bytes = readAll(file);
        // Normalised before matching so that the '\n' searches and all offsets see a single kind
        // of line end, whatever the file used.
        text = decode(bytes).replace("\r\n", "\n").replace('\r', '\n');
        String name = file.getName();
        // Example: "book.v2.txt" gives "book.v2"; a name whose only dot is its first character,
        // such as ".txt", is kept whole.
        title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;

        Matcher matcher = TITLE_LINE.matcher(text);
        while (matcher.find()) {
            // Tested only before the first chapter exists; whitespace-only text before the first
            // title gets no chapter, and findChapter still maps it to the first chapter.
            if (chapters.isEmpty() && text.substring(0, matcher.start()).trim().length() > 0) {
                // text before the first title line is a chapter of its own, named after the book
                addChapter(title, 0);
            }
            // The title is the whole trimmed line, including the separator and any trailing words.
            addChapter(matcher.group().trim(), matcher.start());
        }
        if (chapters.isEmpty()) {
            int start = 0;
            while (start < text.length()) {
                addChapter(firstLine(start), start);
                // Example: in 50000 characters, the first part ends at the first line end at or
                // after 20000; if no line end follows, the rest stays in the current part.
                int end = Math.min(text.length(), start + PART_LENGTH);
                int lineEnd = text.indexOf('\n', end);
                start = end >= text.length() || lineEnd < 0 ? text.length() : lineEnd + 1;
            }
        }
        // Reached only for empty text, which then gets one chapter at 0 with length 0.
        if (chapters.isEmpty()) {
            addChapter(title, 0);
        }
        finishChapters(text.length());
    }

    private void addChapter(String chapterTitle, int start) {
        PageItem chapter = new PageItem(null, chapterTitle);
        chapter.startOffset = start;
        chapters.add(chapter);
    }

    /** The first non-blank line from start, at most 20 characters. */
    private String firstLine(int start) {
        int end = text.indexOf('\n', start);
        String line = text.substring(start, end < 0 ? text.length() : end).trim();
        if (line.length() == 0) {
            int next = end < 0 ? -1 : end + 1;
            // A blank line moves on to the next line unless that blank line is 199 or more
            // characters long or no line follows; in those cases the book title is used.
            return next > 0 && next < text.length() && next - start < 200 ? firstLine(next) : title;
        }
        // Cut to 20 characters so that a prose opening line still makes a short part title.
        return line.length() > 20 ? line.substring(0, 20) : line;
    }

    /**
     * Decodes by the byte order mark, else as UTF-8 when the bytes are valid UTF-8, else as GBK.
     */
    static String decode(byte[] bytes) {
        // Byte order marks are skipped before decoding so they do not become a character at offset
        // 0.
        if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF) {
            return new String(bytes, 3, bytes.length - 3, Charset.forName("UTF-8"));
        }
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xFE) {
            return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16LE"));
        }
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
        }
        try {
            // A strict decoder throws on any invalid UTF-8, which is the signal to fall back to
            // GBK; pure ASCII always passes as UTF-8.
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sized from file.length(), and the loop calls read again because one call may return
            // fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } finally {
            in.close();
        }
    }
}
