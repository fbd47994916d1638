/*
 * Reads a UMD file whole and walks its records and blocks in one pass. Each '#' record sets a type
 * that decides what the next '$' block means: chapter offsets, chapter titles, the cover, or, for
 * any other type, content to inflate and append. The gathered UTF-16LE content becomes the shared
 * text, with paragraph separators turned into line ends. Chapter byte offsets are halved into
 * character offsets before finishChapters derives lengths.
 */
package com.obletec.bplusc.reader.parser.umd;

import com.obletec.bplusc.reader.parser.BookParser;
import com.obletec.bplusc.reader.parser.model.PageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * UMD text books. The file starts with the magic 0x89 0x9B 0x9A 0xDE and is a row of records,
 * '#' type(2, little endian) flag(1) length(1, with the 5 header bytes) data, and data blocks,
 * '$' id(4) length(4, with the 9 header bytes) data. Record 0x01 gives the book type (1 text),
 * 0x02 the title and 0x03 the author (UTF-16LE); the block after 0x83 holds the chapters' byte
 * offsets (4 bytes each), the block after 0x84 their titles (a length byte and UTF-16LE text
 * each), the block after 0x82 the cover picture. The content is the other blocks, each zlib
 * compressed, UTF-16LE text with U+2029 between paragraphs.
 */
public class UmdParser extends BookParser {

    /**
     * Cover bytes copied from the block after record 0x82; null when there is none.
     */
    private byte[] cover;

    public UmdParser(File file) {
        super(file);
    }

    public static boolean isUmd(byte[] head) {
        // Input shorter than four bytes is never taken as UMD.
        return head.length >= 4 && (head[0] & 0xff) == 0x89 && (head[1] & 0xff) == 0x9B && (head[2] & 0xff) == 0x9A
                && (head[3] & 0xff) == 0xDE;
    }

    @Override
    public void parse() throws IOException {
        byte[] data = read(file);
        if (!isUmd(data)) {
            throw new IOException("not an umd file");
        }
        Charset utf16 = Charset.forName("UTF-16LE");
        List<Integer> offsets = new ArrayList<Integer>();
        List<String> titles = new ArrayList<String>();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Type of the latest '#' record; a block counts as content unless the record just before
        // it was 0x82, 0x83 or 0x84.
        int lastType = 0;
        // Walking starts right after the 4-byte magic.
        int pos = 4;
        while (pos < data.length) {
            int mark = data[pos] & 0xff;
            if (mark == '#' && pos + 5 <= data.length) {
                // Little-endian type from bytes pos+1 and pos+2; the flag at pos+3 is not read.
                int type = (data[pos + 1] & 0xff) | ((data[pos + 2] & 0xff) << 8);
                int length = data[pos + 4] & 0xff;
                // The length byte includes the 5 header bytes, so a value below 5 could leave pos
                // stuck and is rejected, as is a record running past the data.
                if (length < 5 || pos + length > data.length) {
                    throw new IOException("umd record runs past the end");
                }
                // A 0x01 record with data fails unless its first data byte is 1; an empty 0x01
                // record passes.
                if (type == 0x01 && length > 5 && (data[pos + 5] & 0xff) != 1) {
                    throw new IOException("not a text umd book");
                } else if (type == 0x02) {
                    title = new String(data, pos + 5, length - 5, utf16);
                }
                // Every record becomes lastType, so only the record right before a block decides
                // its meaning.
                lastType = type;
                pos += length;
            } else if (mark == '$' && pos + 9 <= data.length) {
                // Example: a block of length 109 has 100 data bytes from pos+9; the id at pos+1 to
                // pos+4 is not read.
                int length = readInt(data, pos + 5);
                if (length < 9 || pos + length > data.length) {
                    throw new IOException("umd block runs past the end");
                }
                int start = pos + 9;
                int size = length - 9;
                if (lastType == 0x83) {
                    // Four-byte little-endian offsets; a remainder shorter than 4 bytes is
                    // ignored.
                    for (int i = 0; i + 4 <= size; i += 4) {
                        offsets.add(readInt(data, start + i));
                    }
                } else if (lastType == 0x84) {
                    int i = 0;
                    while (i < size) {
                        int titleLength = data[start + i] & 0xff;
                        // The min keeps a title inside the block: with size 10 and a length byte
                        // of 20 at i = 0, 9 bytes are read, then i becomes 21 and the loop ends.
                        titles.add(new String(data, start + i + 1, Math.min(titleLength, size - i - 1), utf16));
                        i += 1 + titleLength;
                    }
                } else if (lastType == 0x82) {
                    cover = new byte[size];
                    System.arraycopy(data, start, cover, 0, size);
                } else {
                    // Every other block is tried as zlib content, and inflate drops those that are
                    // not.
                    inflate(data, start, size, content);
                }
                pos += length;
            } else if (mark == '#' || mark == '$') {
                throw new IOException("umd header runs past the end");
            } else {
                break;
            }
        }
        // Paragraph separators become '\n' to match the line ends the other formats use.
        text = new String(content.toByteArray(), utf16).replace('\u2029', '\n');
        if (title == null) {
            title = file.getName();
        }
        for (int i = 0; i < offsets.size(); i++) {
            // byte offsets of UTF-16 text: two bytes a character
            int start = Math.min(offsets.get(i) / 2, text.length());
            // Starts below the previous chapter's start are dropped to keep the list ascending for
            // findChapter: byte offsets 0, 400, 200 give starts 0 and 200, and 100 is dropped.
            if (!chapters.isEmpty() && start < chapters.get(chapters.size() - 1).startOffset) {
                continue;
            }
            // The title index still follows i, so each kept chapter keeps its own title even after
            // a drop.
            PageItem chapter = new PageItem(null, i < titles.size() ? titles.get(i) : title);
            chapter.startOffset = start;
            chapters.add(chapter);
        }
        if (chapters.isEmpty()) {
            // Without an offset block the whole book is one chapter at offset 0 under the book
            // title.
            chapters.add(new PageItem(null, title));
        }
        finishChapters(text.length());
    }

    /**
     * The cover picture, or null when the book has none.
     */
    public byte[] getCover() {
        return cover;
    }

    /**
     * Adds an inflated content block; blocks that are not zlib data (block lists and the like)
     * are skipped.
     */
    private static void inflate(byte[] data, int start, int size, ByteArrayOutputStream out) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, start, size);
        byte[] buffer = new byte[32768];
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // Stops when the inflater wants more input or a dictionary, since this block can
                // supply neither.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                block.write(buffer, 0, n);
            }
            // Only a block whose zlib stream finishes is appended, so a truncated or non-zlib
            // block adds no partial text.
            if (inflater.finished()) {
                out.write(block.toByteArray(), 0, block.size());
            }
        } catch (DataFormatException e) {
            // not a content block
        } finally {
            inflater.end();
        }
    }

    private static int readInt(byte[] data, int at) {
        // Little-endian: bytes 0x10 0x00 0x00 0x00 give 16.
        return (data[at] & 0xff) | ((data[at + 1] & 0xff) << 8) | ((data[at + 2] & 0xff) << 16)
                | ((data[at + 3] & 0xff) << 24);
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
