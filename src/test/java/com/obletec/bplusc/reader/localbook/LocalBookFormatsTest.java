/*
 * Runs the local reader's parsers directly on files from BookFiles and checks what they extract:
 * chapter titles with their character offsets, chapter text read back piece by piece, EPUB paths
 * and titles, and a UMD file's type and title. The last test instead starts LocalBookReader on
 * unreadable files through open, which waits for the parser thread, then checks the toast and that
 * the activity finishes. tearDown clears the static singletons those activities leave, through
 * LocalBookReaderTest.setStatic.
 */
package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.parser.BookParser;
import com.obletec.bplusc.reader.parser.epub.EpubParser;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.obletec.bplusc.reader.parser.txt.TxtParser;
import com.obletec.bplusc.reader.parser.util.BookFileUtil;
import com.solraren.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the local reader's parsers follow: charsets and chapter headings of plain text, the
 * EPUB package, the UMD records, and the messages for files that cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookFormatsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Clearing these statics keeps a reader, an activity list or settings from one test out of
        // the next.
        LocalBookReader.instance = null;
        CMActivity.activityList.clear();
        LocalBookReaderTest.setStatic(CMActivity.class, "currentActivity", null);
        LocalBookReaderTest.setStatic(com.obletec.bplusc.reader.ReaderSettingsManager.class, "instance", null);
        LocalBookReaderTest.setStatic(com.obletec.bplusc.reader.listeningbook.ListeningBookManager.class, "instance", null);
    }

    /**
     * Parses on the test thread and hands the parser back, so a call can be wrapped inline.
     */
    private static BookParser parse(BookParser parser) throws Exception {
        parser.parse();
        return parser;
    }

    private static String titles(BookParser parser) {
        StringBuilder titles = new StringBuilder();
        for (PageItem chapter : parser.getChapters()) {
            // Each chapter becomes "title@startOffset|", e.g. "第一章 开始@0|", so one string compares
            // order, titles and offsets.
            titles.append(chapter.title).append('@').append(chapter.startOffset).append('|');
        }
        return titles.toString();
    }

    /** The text of the chapter, as the reader reads it piece by piece. */
    private static String chapterText(BookParser parser, int index) {
        PageItem chapter = parser.getChapters().get(index);
        StringBuilder text = new StringBuilder();
        int offset = chapter.startOffset;
        // Each piece moves offset by its own length in chars, and the loop ends once the pieces
        // add up to startOffset + length.
        while (offset < chapter.startOffset + chapter.length) {
            String piece = parser.readContent(offset, false).getText();
            text.append(piece);
            offset += piece.length();
        }
        return text.toString();
    }

    @Test
    public void plainTextIsReadInGbkUtf8AndUtf16() throws Exception {
        String book = "第一章 开始\r\n春眠不觉晓。\r\n第二章 结束\r\n处处闻啼鸟。\r\n";
        String expected = "第一章 开始@0|第二章 结束@14|";
        byte[] utf8 = book.getBytes("UTF-8");
        byte[] bom = new byte[utf8.length + 3];
        bom[0] = (byte) 0xEF;
        bom[1] = (byte) 0xBB;
        bom[2] = (byte) 0xBF;
        System.arraycopy(utf8, 0, bom, 3, utf8.length);
        // The same text in five encodings: GBK, UTF-8 without and with the EF BB BF mark, Java's
        // "UTF-16" (big-endian with its own mark), and UTF-16LE with an FF FE mark that concat
        // puts in front.
        File[] files = {BookFiles.txt("gbk.txt", book, "GBK"), BookFiles.txt("utf8.txt", book, "UTF-8"),
                BookFiles.write("bom.txt", bom), BookFiles.txt("be.txt", book, "UTF-16"),
                BookFiles.write("le.txt", concat(new byte[] {(byte) 0xFF, (byte) 0xFE}, book.getBytes("UTF-16LE")))};
        for (File file : files) {
            BookParser parser = parse(new TxtParser(file));
            assertEquals(file.getName(), expected, titles(parser));
            // The chapter comes back with "\n" line ends, not the file's "\r\n".
            assertEquals(file.getName(), "第二章 结束\n处处闻啼鸟。\n", chapterText(parser, 1));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Test
    public void plainTextChaptersStartAtHeadingLinesOrAreCutIntoParts() throws Exception {
        // Text before the first heading becomes a chapter named after the file without its
        // extension. "第3回" and an indented "Chapter 4:" count as headings; "第四章" inside a sentence
        // does not.
        String book = "作者的话\n序章\n引。\n第3回 相见\n提到第四章的一句话。\n  Chapter 4: End\n完。\n";
        BookParser parser = parse(new TxtParser(BookFiles.txt("小说.txt", book, "UTF-8")));
        // "作者的话\n" is 5 chars; "序章\n" and "引。\n" add 6 to reach 11. "第3回 相见\n" and the 11-char
        // line then reach 29, where the indented line starts; its title has the two spaces trimmed
        // off.
        assertEquals("小说@0|序章@5|第3回 相见@11|Chapter 4: End@29|", titles(parser));

        StringBuilder plain = new StringBuilder();
        // Lines are added until the text holds at least 45000 chars, with no heading anywhere.
        for (int line = 0; plain.length() < 45000; line++) {
            plain.append("没有章节标题的第").append(line).append("行文字，一直写下去。\n");
        }
        parser = parse(new TxtParser(BookFiles.txt("long.txt", plain.toString(), "UTF-8")));
        // Such a text is cut into three parts, each starting at the beginning of a line and titled
        // by the text it begins with.
        assertEquals(3, parser.getChapters().size());
        for (PageItem part : parser.getChapters()) {
            assertTrue(part.startOffset == 0 || plain.charAt(part.startOffset - 1) == '\n');
            assertTrue(part.title, plain.substring(part.startOffset).startsWith(part.title));
        }
    }

    @Test
    public void anEpub3IsReadInSpineOrderWithNavLabelsAndRelativePaths() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The package sits in pkg/ and its hrefs climb to Text/ with "..". One href holds a %20
        // that must be decoded to find "Text/a one.xhtml", and the spine item "gone" has no entry
        // in the ZIP.
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"pkg/book.opf\"/></rootfiles></container>");
        put(zip, "pkg/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>三</dc:title></metadata><manifest>"
                + "<item id=\"b\" href=\"../Text/b.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"a\" href=\"../Text/a%20one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"gone\" href=\"../Text/gone.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine><itemref idref=\"a\"/><itemref idref=\"gone\"/><itemref idref=\"b\"/></spine></package>");
        put(zip, "pkg/nav.xhtml", "<html><body><nav><ol><li><a href=\"../Text/a%20one.xhtml#top\">甲篇</a></li>"
                + "</ol></nav></body></html>");
        put(zip, "Text/a one.xhtml", "<html><head><title>a</title></head><body><p>甲&amp;乙</p></body></html>");
        put(zip, "Text/b.xhtml", "<html><head><title>乙篇</title></head><body><p>丙</p></body></html>");
        zip.close();
        File file = BookFiles.write("three.zip", bytes.toByteArray());

        // The ".zip" name does not matter; the type comes from the content.
        assertEquals("epub", BookFileUtil.getFileType(file));
        EpubParser parser = (EpubParser) parse(new EpubParser(file));
        assertEquals("三", parser.getTitle());
        // Only two chapters come out, since the missing spine item is dropped. The first takes its
        // label from nav.xhtml, whose link carries a #top fragment; the second, absent from the
        // nav, takes its <title>.
        assertEquals("甲篇|乙篇|", parser.getChapters().get(0).title + "|" + parser.getChapters().get(1).title + "|");
        // href is the entry's path with ".." resolved against pkg/.
        assertEquals("Text/b.xhtml", parser.getChapters().get(1).href);
        assertEquals(parser.getChapters().get(1).startOffset, (int) parser.getFrameOffset("Text/b.xhtml"));
        // Chapter text is the XHTML source, so the entity stays "&amp;".
        assertTrue(chapterText(parser, 0).contains("<p>甲&amp;乙</p>"));
    }

    @Test
    public void aUmdBookIsKnownByItsMagicWhateverItsNameAndTitledFromItsRecord() throws Exception {
        File file = BookFiles.umd("book.dat", "旧书", new String[] {"上", "下"}, new String[] {"上卷\n甲。\n", "下卷\n乙。\n"});

        assertEquals("umd", BookFileUtil.getFileType(file));
        assertEquals("旧书", BookFileUtil.getFileTitle(file));
    }

    private LocalBookReader open(File file) throws Exception {
        // setup() takes the activity to resumed, and awaitParsed then lets the parser finish and
        // its posted results run.
        LocalBookReader reader = Robolectric.buildActivity(LocalBookReader.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, LocalBookReader.class)).setup().get();
        BookFiles.awaitParsed();
        return reader;
    }

    @Test
    public void booksThatCannotBeReadCloseWithTheirMessage() throws Exception {
        LocalBookReader reader = open(BookFiles.write("empty.txt", new byte[0]));
        assertEquals(app.getString(R.string.open_empty_file), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        reader = open(BookFiles.write("locked.epub", "not a zip".getBytes("UTF-8")));
        assertEquals(app.getString(R.string.not_support_encrypt), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        File umd = BookFiles.umd("comic.umd", "图", new String[] {"一"}, new String[] {"一\n"});
        // whole stays unchanged for the truncated case below; data is the copy that is altered.
        byte[] whole = java.nio.file.Files.readAllBytes(umd.toPath());
        byte[] data = whole.clone();
        // Index 9 is the first data byte after the 4 magic bytes and the 5-byte record header.
        data[9] = 2; // the type record's first byte: 2 is a picture book
        reader = open(BookFiles.write("comic.umd", data));
        assertEquals(app.getString(R.string.not_support_format), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        // cut off inside its text block (the records before it take 37 bytes)
        ShadowToast.reset();
        // The toasts are reset first because the previous file left the same message. 37 is 4
        // magic bytes plus records of 8, 7, 9 and 9 bytes; 12 more keeps the 9-byte block header
        // and just 3 bytes of compressed text.
        reader = open(BookFiles.write("cut.umd", java.util.Arrays.copyOf(whole, 37 + 12)));
        assertEquals(app.getString(R.string.not_support_format), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
