/*
 * Classifies a local book by its first bytes and, for zips, by the EPUB container entry, and falls
 * back to the file extension otherwise. getFileTitle reuses that type to choose the EPUB or UMD
 * parser and read the book's own title, and falls back to the file name. Both methods swallow read
 * errors instead of throwing.
 */
package com.obletec.bplusc.reader.parser.util;

import com.obletec.bplusc.reader.parser.epub.EpubParser;
import com.obletec.bplusc.reader.parser.umd.UmdParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * The type and title of a local book file.
 */
public class BookFileUtil {

    /**
     * "umd" for a file starting with the UMD magic, "epub" for a zip holding an EPUB package,
     * otherwise the file's extension in lower case ("txt"), or "" without one.
     */
    public static String getFileType(File file) {
        // Four bytes are read. An empty or unreadable file gives an empty array, so the zip check
        // below tests the length before indexing.
        byte[] head = readHead(file, 4);
        if (UmdParser.isUmd(head)) {
            return "umd";
        }
        // "PK" is the zip signature. Only a zip that also holds the container entry counts as
        // EPUB, so other zips fall through to the extension rule.
        if (head.length >= 2 && head[0] == 'P' && head[1] == 'K' && isEpub(file)) {
            return "epub";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Example: "Novel.TXT" gives "txt" and "README" gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The title the book gives itself (EPUB and UMD), else the file name without its extension.
     */
    public static String getFileTitle(File file) {
        String type = getFileType(file);
        String title = null;
        try {
            if ("epub".equals(type)) {
                EpubParser parser = new EpubParser(file);
                // parse must run before getTitle, and release follows once the title is taken.
                parser.parse();
                title = parser.getTitle();
                parser.release();
            } else if ("umd".equals(type)) {
                UmdParser parser = new UmdParser(file);
                parser.parse();
                title = parser.getTitle();
                parser.release();
            }
        } catch (IOException e) {
            // A parse failure is treated like a missing title, so the file-name fallback below
            // applies.
            title = null;
        }
        if (title == null || title.length() == 0) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name with only a leading dot, such as ".hidden", whole; "book.epub"
            // gives "book".
            title = dot > 0 ? name.substring(0, dot) : name;
        }
        return title;
    }

    /**
     * True only if the file opens as a zip and has META-INF/container.xml; any IOException,
     * including a non-zip file, gives false.
     */
    private static boolean isEpub(File file) {
        try {
            ZipFile zip = new ZipFile(file);
            try {
                return zip.getEntry("META-INF/container.xml") != null;
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns up to length bytes from the file start, trimmed to what a single read returned, and
     * never null.
     */
    private static byte[] readHead(File file, int length) {
        byte[] head = new byte[0];
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[length];
                int n = in.read(buffer);
                if (n > 0) {
                    head = new byte[n];
                    System.arraycopy(buffer, 0, head, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // an unreadable file has no head
        }
        return head;
    }
}
