/*
 * Reads an EPUB zip in one pass at parse time. container.xml leads to the OPF, which yields the
 * title, a manifest of id to path, media type and properties, the spine order, the NCX id and the
 * cover id. Table-of-contents labels from the NCX and nav documents are gathered by file path.
 * Each spine file present in the zip is then read whole, titled, and appended to contents, and its
 * length advances the running offset. readContent later serves markup from memory, and only
 * extract reopens the zip.
 */
package com.obletec.bplusc.reader.parser.epub;

import android.util.Xml;

import com.obletec.bplusc.reader.content.ChapterContent;
import com.obletec.bplusc.reader.parser.BookParser;
import com.obletec.bplusc.reader.parser.model.PageItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * EPUB books: a zip whose META-INF/container.xml names the OPF package file. The OPF gives the
 * title, the manifest and the reading order (spine); each spine file is a chapter, titled from
 * the NCX table of contents (EPUB 2) or the nav document (EPUB 3), else from its own title. The
 * chapters' XHTML follow one another in the book's offsets.
 */
public class EpubParser extends BookParser {

    /** The chapters' XHTML, in spine order. */
    private final List<String> contents = new ArrayList<String>();

    /**
     * Zip path of the cover picture, set during parse when the cover id is in the manifest.
     */
    private String coverPath;

    public EpubParser(File file) {
        super(file);
    }

    @Override
    public void parse() throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            String opfPath = findPackagePath(zip);
            // The OPF's folder with a trailing slash, which manifest hrefs are relative to;
            // "OEBPS/content.opf" gives "OEBPS/", and an OPF at the root gives "".
            String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, String[]> manifest = new HashMap<String, String[]>();
            List<String> spine = new ArrayList<String>();
            // Two slots filled by readPackage: index 0 is the NCX id from the spine's toc
            // attribute, and index 1 is the cover picture id.
            String[] tocAndCover = new String[2];
            readPackage(readEntry(zip, opfPath), base, manifest, spine, tocAndCover);

            // Labels keyed by chapter path without fragment; putLabel keeps the first label for a
            // path, so NCX labels, read first, win over nav labels.
            Map<String, String> labels = new HashMap<String, String>();
            // Any failure here is swallowed, so a broken table of contents never fails the book;
            // labels stored before the failure are kept.
            try {
                String tocId = tocAndCover[0];
                if (tocId != null && manifest.containsKey(tocId)) {
                    String ncx = manifest.get(tocId)[0];
                    readNcx(readEntry(zip, ncx), dir(ncx), labels);
                }
                // Every manifest item whose properties contain "nav" is read as a nav document;
                // because HashMap order is not fixed, several such items are read in no set order.
                for (String[] item : manifest.values()) {
                    if (item[2] != null && item[2].contains("nav")) {
                        readNav(readEntry(zip, item[0]), dir(item[0]), labels);
                    }
                }
            } catch (Exception e) {
                // a table of contents that cannot be read leaves the chapters their own titles
            }
            String coverId = tocAndCover[1];
            if (coverId != null && manifest.containsKey(coverId)) {
                coverPath = manifest.get(coverId)[0];
            }

            // Running sum of the chapters' markup lengths, which gives each chapter its start
            // offset.
            int offset = 0;
            for (String idref : spine) {
                String[] item = manifest.get(idref);
                // A spine idref missing from the manifest, or a file missing from the zip, is
                // skipped rather than failing the book.
                if (item == null || zip.getEntry(item[0]) == null) {
                    continue;
                }
                String html = readEntry(zip, item[0]);
                String label = labels.get(item[0]);
                // The label is looked up by the resolved path, the same form putLabel stores; a
                // chapter without a label takes its XHTML title element.
                PageItem chapter = new PageItem(item[0], label != null ? label : htmlTitle(html));
                chapter.startOffset = offset;
                chapters.add(chapter);
                contents.add(html);
                offset += html.length();
            }
            // A spine with no readable file fails like a non-EPUB does, so callers never see a
            // book without chapters.
            if (chapters.isEmpty()) {
                throw new IOException("epub without readable chapters");
            }
            finishChapters(offset);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad epub: " + e);
        } finally {
            // Closed in every case; after parse nothing reads this zip again except extract, which
            // opens its own.
            zip.close();
        }
    }

    @Override
    public int getLength() {
        // Uses the last chapter's end because EPUB never fills text; the length is the sum of all
        // chapters' markup lengths.
        PageItem last = chapters.isEmpty() ? null : chapters.get(chapters.size() - 1);
        return last == null ? 0 : last.startOffset + last.length;
    }

    /**
     * The markup of the chapter that holds offset, from offset to the chapter's end.
     */
    @Override
    public ChapterContent readContent(int offset, boolean aheadTurn) {
        if (offset < 0 || offset >= getLength()) {
            return null;
        }
        // Example: with chapters starting at 0 and 4000, offset 4500 gives the second chapter's
        // markup from its own index 500 on. The flag is true here and false in the plain-text
        // base.
        PageItem chapter = findChapter(offset);
        // contents and chapters are added in step during parse, so a chapter's list index is also
        // its markup index.
        String html = contents.get(chapters.indexOf(chapter));
        return new ChapterContent(html.substring(offset - chapter.startOffset), offset, true);
    }

    /**
     * Where the chapter (its href) starts in the book's offsets; 0 when it is not a chapter.
     */
    public float getFrameOffset(String chapterHref) {
        // Compared with the stored href, which is a resolved zip path without fragment, so an href
        // carrying an anchor matches nothing and gives 0.
        for (PageItem chapter : chapters) {
            if (chapter.href.equals(chapterHref)) {
                return chapter.startOffset;
            }
        }
        return 0;
    }

    /**
     * The zip path of the cover picture, or null.
     */
    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Copies the zip entry at path into the file dest. Returns false when it cannot.
     */
    public boolean extract(String path, File dest) {
        try {
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry entry = zip.getEntry(path);
                if (entry == null) {
                    // A missing entry returns false before dest is opened.
                    return false;
                }
                InputStream in = zip.getInputStream(entry);
                java.io.FileOutputStream out = new java.io.FileOutputStream(dest);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return true;
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // Any failure to open the zip or dest, or to copy, returns false instead of throwing.
            return false;
        }
    }

    @Override
    public void release() {
        super.release();
        // After release getLength is 0, so readContent returns null before it would index
        // contents.
        contents.clear();
    }

    private static String findPackagePath(ZipFile zip) throws Exception {
        XmlPullParser parser = newParser(readEntry(zip, "META-INF/container.xml"));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The first rootfile element with a full-path attribute wins; that path is relative to
            // the zip root.
            if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser))) {
                String path = parser.getAttributeValue(null, "full-path");
                if (path != null) {
                    return path;
                }
            }
        }
        // Reached when container.xml has no usable rootfile; parse passes this IOException through
        // unchanged.
        throw new IOException("no package file");
    }

    /**
     * Fills manifest (id to path, media type, properties), spine (idrefs) and tocAndCover (the
     * NCX id, the cover picture id); sets the title.
     */
    private void readPackage(String opf, String base, Map<String, String[]> manifest, List<String> spine,
            String[] tocAndCover) throws Exception {
        XmlPullParser parser = newParser(opf);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser);
            // Only the first title element is taken, so later title elements are ignored.
            if ("title".equals(name) && title == null) {
                title = parser.nextText().trim();
            } else if ("item".equals(name)) {
                String properties = parser.getAttributeValue(null, "properties");
                String id = parser.getAttributeValue(null, "id");
                // Each manifest entry is {resolved path, media type, properties}; parse reads
                // index 0 for paths and index 2 for the nav test.
                manifest.put(id, new String[] { resolve(base, parser.getAttributeValue(null, "href")),
                        parser.getAttributeValue(null, "media-type"), properties });
                // The EPUB 3 cover-image property sets the cover id, and the EPUB 2 meta below
                // only fills an empty slot, so the property wins.
                if (properties != null && properties.contains("cover-image")) {
                    tocAndCover[1] = id;
                }
            } else if ("spine".equals(name)) {
                tocAndCover[0] = parser.getAttributeValue(null, "toc");
            } else if ("itemref".equals(name)) {
                // Idrefs kept in document order, which becomes chapter order.
                spine.add(parser.getAttributeValue(null, "idref"));
            } else if ("meta".equals(name) && "cover".equals(parser.getAttributeValue(null, "name"))
                    && tocAndCover[1] == null) {
                tocAndCover[1] = parser.getAttributeValue(null, "content");
            }
        }
    }

    /** Labels of the NCX navPoints, by the file their content points to; the first one wins. */
    private static void readNcx(String ncx, String base, Map<String, String> labels) throws Exception {
        XmlPullParser parser = newParser(ncx);
        // Holds the last text seen until the next content element, which pairs each navLabel text
        // with the src that follows it.
        String label = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser);
            if ("text".equals(name)) {
                label = parser.nextText().trim();
            } else if ("content".equals(name) && label != null) {
                putLabel(labels, resolve(base, parser.getAttributeValue(null, "src")), label);
                // Cleared so that a content element with no text before it does not reuse the
                // previous label.
                label = null;
            }
        }
    }

    /** Labels of the links in the EPUB 3 navigation document. */
    private static void readNav(String nav, String base, Map<String, String> labels) throws Exception {
        XmlPullParser parser = newParser(nav);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "a".equals(localName(parser))) {
                String href = parser.getAttributeValue(null, "href");
                // nextText reads the link's text; a link containing child elements makes it throw,
                // and parse's catch then keeps only the labels found so far.
                String label = parser.nextText().trim();
                if (href != null) {
                    putLabel(labels, resolve(base, href), label);
                }
            }
        }
    }

    private static void putLabel(Map<String, String> labels, String src, String label) {
        // The fragment is cut so all anchors in one file map to that file; "text/ch1.xhtml#s2"
        // gives "text/ch1.xhtml".
        int hash = src.indexOf('#');
        String path = hash >= 0 ? src.substring(0, hash) : src;
        if (!labels.containsKey(path)) {
            labels.put(path, label);
        }
    }

    private static String htmlTitle(String html) {
        // Searched in lower case so that <TITLE> matches too; the title text itself is cut from
        // the original to keep its case.
        String lower = html.toLowerCase();
        int start = lower.indexOf("<title");
        int open = start < 0 ? -1 : lower.indexOf('>', start);
        int end = open < 0 ? -1 : lower.indexOf("</title", open);
        // No title element, or no closing tag, gives an empty title.
        return end < 0 ? "" : html.substring(open + 1, end).trim();
    }

    private static XmlPullParser newParser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new java.io.StringReader(xml));
        return parser;
    }

    /** The element name without its namespace prefix ("dc:title" gives "title"). */
    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        // Without a prefix indexOf gives -1, so substring(0) keeps the whole name.
        return name.substring(name.indexOf(':') + 1);
    }

    private static String dir(String path) {
        // Same rule as the OPF base, because NCX and nav hrefs are relative to their own file's
        // folder.
        return path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/') + 1) : "";
    }

    /** A path relative to base, with "./" and "../" resolved and %20 decoded. */
    private static String resolve(String base, String href) {
        if (href == null) {
            // A missing href gives an empty path, which matches no zip entry.
            return "";
        }
        // %20 is the only escape decoded; other percent escapes stay as written.
        String path = (base + href.replace("%20", " "));
        List<String> parts = new ArrayList<String>();
        // Example: base "OEBPS/text/" with href "../images/a.jpg" gives "OEBPS/images/a.jpg"; ".."
        // at the root is dropped, and empty and "." parts vanish.
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.equals(".") && part.length() > 0) {
                parts.add(part);
            }
        }
        StringBuilder resolved = new StringBuilder();
        for (String part : parts) {
            if (resolved.length() > 0) {
                resolved.append('/');
            }
            resolved.append(part);
        }
        return resolved.toString();
    }

    private static String readEntry(ZipFile zip, String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            // Throws for a missing entry: a missing container or OPF fails parse, while a missing
            // NCX or nav only loses labels.
            throw new IOException("missing " + path);
        }
        InputStream in = zip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever encoding the XML declares.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
