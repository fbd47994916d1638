/*
 * Builds small book files in code, writes them into the application's files folder, and waits for
 * the reader's background parsing. chapters and paragraphs make the text. txt encodes it in a
 * charset, while epub and umd pack it into a ZIP or into a UMD byte layout; all of them end in
 * write, which stores the bytes under a name. umd works through record, block and writeInt, which
 * append little-endian fields to one ByteArrayOutputStream in the order the file lays them out.
 * awaitParsed is meant to be called right after a reader activity is started.
 */
package com.obletec.bplusc.reader.localbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: small local books written in code (plain text, EPUB, UMD) and the wait for the
 * reader's parser thread.
 */
final class BookFiles {

    private BookFiles() {
    }

    /** Text of a book with three chapters under "第N章" headings, lines long enough to fill pages. */
    static String chapters(int count, int lines) {
        // Each chapter is a heading line "第c章 标题c" followed by lines numbered from 0; chapters(2,
        // 1) gives four lines, the second being "第1章第0段，用来排版的文字。".
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= count; c++) {
            text.append("第").append(c).append("章 标题").append(c).append('\n');
            for (int i = 0; i < lines; i++) {
                text.append("第").append(c).append("章第").append(i).append("段，用来排版的文字。\n");
            }
        }
        return text.toString();
    }

    static File write(String name, byte[] data) throws IOException {
        // The file lands in the application's files folder, so a later call with the same name
        // overwrites the earlier book.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    static File txt(String name, String text, String charset) throws IOException {
        // No byte-order mark is added here beyond what the charset itself writes; Java's "UTF-16"
        // encoder writes big-endian with a leading mark.
        return write(name, text.getBytes(Charset.forName(charset)));
    }

    /**
     * An EPUB 2 book: container.xml pointing at OEBPS/content.opf, a spine of the given XHTML
     * bodies (chapters ch1.xhtml...), and an NCX whose labels are the given titles.
     */
    static File epub(String name, String bookTitle, String[] titles, String[] bodies) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The mimetype entry goes first and uncompressed, as EPUB requires; a STORED entry needs
        // its size and CRC set before putNextEntry, or ZipOutputStream rejects it.
        byte[] mimetype = "application/epub+zip".getBytes("US-ASCII");
        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(mimetype);
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        // Chapter i+1 is ch(i+1).xhtml with manifest id c(i+1) and navPoint n(i+1). titles must
        // have at least as many entries as bodies, and both go into the XML unescaped, so they are
        // markup.
        for (int i = 0; i < bodies.length; i++) {
            String file = "ch" + (i + 1) + ".xhtml";
            manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(file)
                    .append("\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
            nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1)
                    .append("\"><navLabel><text>").append(titles[i]).append("</text></navLabel><content src=\"")
                    .append(file).append("\"/></navPoint>");
            put(zip, "OEBPS/" + file, "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>" + titles[i] + "</title></head><body>" + bodies[i] + "</body></html>");
        }
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + bookTitle + "</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<navMap>" + nav + "</navMap></ncx>");
        // Closing writes the ZIP's central directory; only after this are the collected bytes a
        // complete archive.
        zip.close();
        return write(name, bytes.toByteArray());
    }

    /** Paragraphs of XHTML, count of them, each naming its chapter. */
    static String paragraphs(String chapter, int count) {
        // One paragraph per line: paragraphs("序", 1) gives "<p>序第0段，用来排版的文字。</p>" and a newline.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < count; i++) {
            body.append("<p>").append(chapter).append("第").append(i).append("段，用来排版的文字。</p>\n");
        }
        return body.toString();
    }

    /**
     * A UMD text book: the magic, the records of type (1, text), title and author, one zlib block
     * of UTF-16LE content (U+2029 between paragraphs), the chapter offsets (bytes of the content)
     * and the chapter titles.
     */
    static File umd(String name, String bookTitle, String[] titles, String[] texts) throws IOException {
        Charset utf16 = Charset.forName("UTF-16LE");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE});
        // The first record's data starts at byte 9 (4 magic bytes plus a 5-byte header), the byte
        // the tests overwrite to change the book type.
        record(out, 0x01, new byte[] {1, 0, 0});
        record(out, 0x02, bookTitle.getBytes(utf16));
        record(out, 0x03, "作者".getBytes(utf16));
        StringBuilder content = new StringBuilder();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (int i = 0; i < texts.length; i++) {
            // Offsets are taken before appending and count UTF-16LE bytes, twice the chars so far.
            // For "上卷\n甲。\n" then "下卷\n乙。\n" they are 0 and 12, and U+2029 keeps the char count of
            // '\n'.
            writeInt(offsets, content.length() * 2);
            content.append(texts[i].replace('\n', '\u2029'));
            byte[] title = titles[i].getBytes(utf16);
            // Each name is one byte holding its byte length, then its UTF-16LE bytes: "上" gives 2
            // and then two bytes.
            names.write(title.length);
            names.write(title);
        }
        byte[] raw = content.toString().getBytes(utf16);
        // The low three bytes of the uncompressed byte count go here little-endian, and the fourth
        // byte is zero; 12 bytes of text gives 12, 0, 0, 0.
        record(out, 0x0B, new byte[] {(byte) raw.length, (byte) (raw.length >> 8), (byte) (raw.length >> 16), 0});
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        // deflate is called once, so the whole zlib stream has to fit in packed; packedLength is
        // what it wrote, and only that much goes into the block.
        byte[] packed = new byte[raw.length + 64];
        int packedLength = deflater.deflate(packed);
        deflater.end();
        block(out, packed, packedLength);
        record(out, 0x83, new byte[] {0, 0, 0, 0});
        block(out, offsets.toByteArray(), offsets.size());
        record(out, 0x84, new byte[] {0, 0, 0, 0});
        block(out, names.toByteArray(), names.size());
        record(out, 0x0C, new byte[] {0, 0, 0, 0});
        return write(name, out.toByteArray());
    }

    /**
     * Writes '#', the type as two little-endian bytes, a zero, then one length byte counting these
     * 5 header bytes plus the data. A 3-byte array gives 8, and the byte holds the true size only
     * for data up to 250 bytes.
     */
    private static void record(ByteArrayOutputStream out, int type, byte[] data) {
        out.write('#');
        out.write(type & 0xff);
        out.write(type >> 8);
        out.write(0);
        out.write(data.length + 5);
        out.write(data, 0, data.length);
    }

    /**
     * Writes '$', the int 1, the int length + 9 (these 9 header bytes plus the data), then the
     * first length bytes of data.
     */
    private static void block(ByteArrayOutputStream out, byte[] data, int length) {
        out.write('$');
        writeInt(out, 1);
        writeInt(out, length + 9);
        out.write(data, 0, length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** Waits (bounded) for the reader's parser thread, then runs what it posted. */
    static void awaitParsed() throws InterruptedException {
        // The first idle runs whatever the activity has posted to the main looper before any
        // parser thread is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // getAllStackTraces lists only live threads, so a parser that has already ended is
        // skipped. Each thread named LocalBookParser is joined for at most 10 seconds, and the
        // method goes on even if it has not ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("LocalBookParser".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        // The second idle runs on the main thread what the parser posted back, so callers see the
        // parsed book.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
