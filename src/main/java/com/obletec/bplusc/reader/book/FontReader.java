/*
 * Opens a font file and walks the TrueType table directory to find the name table, then scans its
 * records for a usable name. The result is kept in fontName until the next call. parse reports
 * failure by exception; loadFont turns failure into a null name.
 */
package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the font name of a TrueType file from its "name" table: the full name (name id 4), or the
 * family name (1) when there is none.
 */
public class FontReader {

    private String fontName;

    /** Reads the name of a font file; IOException when it is not a readable TrueType font. */
    public void parse(String path) throws IOException {
        // Cleared first so a failed parse never leaves the previous font's name behind.
        fontName = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // numTables sits after the 4-byte sfnt version in the offset table.
            file.seek(4);
            int tables = file.readUnsignedShort();
            long nameOffset = -1;
            for (int i = 0; i < tables; i++) {
                // The directory starts at byte 12, and each 16-byte entry holds the tag, checksum,
                // offset and length; the checksum is skipped.
                file.seek(12 + 16L * i);
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.readInt();
                // Masked to read the offset as unsigned 32-bit.
                long offset = file.readInt() & 0xffffffffL;
                if ("name".equals(new String(tag, "ISO-8859-1"))) {
                    nameOffset = offset;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("no name table");
            }
            // Skips the name table's format field; the record count and string-storage offset
            // follow.
            file.seek(nameOffset + 2);
            int count = file.readUnsignedShort();
            long strings = nameOffset + file.readUnsignedShort();
            String family = null;
            // The loop ends as soon as a full name is found, so the first full name wins.
            for (int i = 0; i < count && fontName == null; i++) {
                // Name records start 6 bytes into the table, 12 bytes each: platform, encoding,
                // language, name id, length, offset.
                file.seek(nameOffset + 6 + 12L * i);
                int platform = file.readUnsignedShort();
                file.readUnsignedShort();
                file.readUnsignedShort();
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != 4 && nameId != 1) {
                    continue;
                }
                byte[] bytes = new byte[length];
                // A record's offset is relative to the string storage, not to the table.
                file.seek(strings + offset);
                file.readFully(bytes);
                // Windows and Unicode names are UTF-16BE, Macintosh names one byte a character.
                String name = platform == 1 ? new String(bytes, "ISO-8859-1") : new String(bytes, "UTF-16BE");
                if (nameId == 4) {
                    fontName = name;
                } else if (family == null) {
                    family = name;
                }
            }
            // For example, a file with only name id 1 records ends with fontName set to the first
            // of them.
            if (fontName == null) {
                fontName = family;
            }
            if (fontName == null) {
                throw new IOException("no font name");
            }
        }
    }

    /** Reads a font file, leaving the name null when it cannot be read. */
    public void loadFont(String path) {
        // Any I/O or format failure leaves getFontName() returning null.
        try {
            parse(path);
        } catch (IOException e) {
            fontName = null;
        }
    }

    public String getFontName() {
        return fontName;
    }

    public void release() {
        fontName = null;
    }
}
