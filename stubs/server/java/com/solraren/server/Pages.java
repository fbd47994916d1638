/*
 * Stands in for the content server's other hosts (wap.reader.example, wap.bookstore.example,
 * wap.obletec.com, the portal; the radio's hosts through Radio): the files (book and chapter
 * text, covers, audio, plugins, the update package, served with Range), the data pages the client
 * reads (JSON or XML: search hot words and tips, the daily check-in), plain HTML for the pages
 * shown in web views, and the F-code service at FCodeClient's fixed address (reached through the
 * proxy setting like the rest).
 */
package com.solraren.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {

    /** The F-code service's host (FCodeClient's fixed address), reached through the proxy. */
    static final String FCODE_HOST = "203.0.113.10";

    /** Where the files and the book pages are served. */
    static final String FILES = "http://wap.reader.example";

    static final Set<String> HOSTS = new HashSet<String>(Arrays.asList("wap.reader.example",
            "wap.bookstore.example", "wap.obletec.com", "wap.bookportal.example", "portal.example",
            "m.portal.example", "client.reader.example"));

    /** One answer: HTTP status, content type and body. */
    static final class Page {
        final int status;
        final String type;
        final byte[] body;
        /** Sent cut off: the whole length announced, the connection closed halfway. */
        boolean cut;

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Page(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Store store;
    private final Radio radio;

    Pages(Store store) {
        this.store = store;
        this.radio = new Radio(store);
    }

    /** A file's address; one handed to an account carries its token (tokenid), as the client's addresses do. */
    static String address(String path, Store.Account account) {
        return FILES + path + (account == null ? "" : "?tokenid=TK" + account.userId);
    }

    static String bookPage(String contentId) {
        return FILES + "/rbc/p/content.jsp?vt=3&bid=" + contentId;
    }

    /**
     * A download's file: "book.txt" the whole text, "book_chapter.txt" one chapter, ".wav" a
     * listening book's audio (its first chapter for the whole book).
     */
    static byte[] file(Store store, String name) {
        String[] ids = name.substring(0, name.lastIndexOf('.')).split("_");
        Store.Book book = store.books.get(ids[0]);
        if (book == null) {
            return null;
        }
        Store.Chapter c = ids.length > 1 ? book.chapter(ids[1]) : book.chapters.get(0);
        if (c == null) {
            return null;
        }
        if (name.endsWith(".wav")) {
            return c.audio;
        }
        return (ids.length > 1 ? c.name + "\n\n" + c.text : book.text()).getBytes(StandardCharsets.UTF_8);
    }

    private Store.Chapter chapter(String chapterId) {
        for (Store.Book book : store.books.values()) {
            if (book.chapter(chapterId) != null) {
                return book.chapter(chapterId);
            }
        }
        return null;
    }

    private Store.Book bookOf(Store.Chapter c) {
        for (Store.Book book : store.books.values()) {
            if (book.chapters.contains(c)) {
                return book;
            }
        }
        return null;
    }

    /** The page of a request that carries the account (null: none, ContentServer.pageAccount). */
    Page serve(String host, String path, Map<String, String> query, Store.Account account) {
        if (FCODE_HOST.equals(host) && path.endsWith("/fcode/getFCode")) {
            return fcode(query.get("bookID"));
        }
        if (Radio.serves(host)) {
            return radio.serve(host, path, query);
        }
        if (!HOSTS.contains(host)) {
            return new Page(404, "text/plain", "not served by the content-server stand-in: " + host);
        }
        if (path.startsWith("/cut/")) {
            // "/cut/" + any other path: that page, broken off halfway
            Page whole = serve(host, path.substring(4), query, account);
            whole.cut = true;
            return whole;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (path.startsWith("/dl/")) {
            boolean granted = name.equals(store.downloads.get(query.get("sid")));
            byte[] data = granted ? file(store, name) : null;
            return data == null ? new Page(403, "text/plain", "no download session") : new Page(200, type(name), data);
        }
        if (path.startsWith("/chapter/") || path.startsWith("/audio/")) {
            Store.Chapter c = chapter(id);
            if (c == null || !Store.mayRead(account, bookOf(c), c)) {
                return new Page(c == null ? 404 : 403, "text/plain", "no such chapter or not paid");
            }
            return path.startsWith("/audio/") ? new Page(200, "audio/wav", c.audio)
                    : new Page(200, "text/plain", c.name + "\n\n" + c.text);
        }
        if (path.startsWith("/cover/") && store.books.containsKey(id)) {
            return new Page(200, "image/png", store.books.get(id).cover);
        }
        if (path.startsWith("/welcome/") || path.startsWith("/bbc/weather/")) {
            return new Page(200, "image/png", Store.png(24, 32, 0x2255aa + id.hashCode() % 64));
        }
        if (path.startsWith("/plugin/")) {
            return new Page(200, "application/zip", zip(id + "/voice.txt", "voice " + id));
        }
        if (path.startsWith("/apk/")) {
            // The package is a zip with one plain-text AndroidManifest.xml and no compiled binary
            // manifest, dex code or signature, so Android's package installer would refuse it,
            // unlike an installable APK.
            return new Page(200, "application/vnd.android.package-archive", zip("AndroidManifest.xml", "update " + id));
        }
        return jsp(name, query, account);
    }

    private static String type(String name) {
        return name.endsWith(".wav") ? "audio/wav" : "text/plain; charset=utf-8";
    }

    /** The data pages by name; every other page is plain HTML. */
    private Page jsp(String name, Map<String, String> query, Store.Account a) {
        if ("personaldata.jsp".equals(name)) {
            return xml("<monthlyFlag>" + (a != null && a.paid) + "</monthlyFlag><hasNewMsg>0</hasNewMsg>");
        }
        if ("ShelfRecDataPage.jsp".equals(name)) {
            // the recommended books: text books, which RecBookTask puts on the shelf as such
            StringBuilder list = new StringBuilder();
            for (Store.Book b : store.books.values()) {
                if (!Store.TEXT.equals(b.contentType)) {
                    continue;
                }
                list.append(list.length() == 0 ? "" : ",").append("{\"contentID\":\"").append(b.id)
                        .append("\",\"contentName\":\"").append(b.name).append("\",\"chapterID\":\"")
                        .append(b.chapters.get(0).id).append("\",\"bigLogo\":\"").append(FILES).append("/cover/")
                        .append(b.id).append(".png\",\"contentUrl\":\"").append(bookPage(b.id))
                        .append("\",\"chapterName\":\"").append(b.chapters.get(0).name).append("\",\"author\":\"")
                        .append(b.author).append("\",\"isSerial\":\"0\",\"isPrePackFinished\":\"1\"}");
            }
            return new Page(200, "application/json", "{\"contentList\":[" + list + "]}");
        }
        if ("VipMonthlyDataPage.jsp".equals(name)) {
            StringBuilder list = new StringBuilder();
            for (Store.Book b : store.books.values()) {
                if (a != null && a.paid && Store.BY_CHAPTER.equals(b.chargeMode)) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"vipUserMonthName\":\"Monthly\",")
                            .append("\"vipUserMonthCover\":\"").append(FILES).append("/cover/").append(b.id)
                            .append(".png\",\"vipUserMonthUrl\":\"").append(bookPage(b.id))
                            .append("\",\"vipUserMonthBookName\":\"").append(b.name).append("\"}");
                }
            }
            return new Page(200, "application/json", "{\"vipUserMonthList\":[" + list + "]}");
        }
        if ("t_searchhot.jsp".equals(name)) {
            StringBuilder x = new StringBuilder();
            for (Store.Book b : store.books.values()) {
                x.append("<HotWord>").append(Reply.escape(b.name)).append("</HotWord>");
            }
            return xml(x + "<ExtraUrl>" + FILES + "/rbc/p/t_search.jsp?kw=</ExtraUrl><SearchItem><SearchName>Books"
                    + "</SearchName><SearchUrl>" + FILES + "/rbc/p/t_search.jsp?kw=</SearchUrl></SearchItem>");
        }
        if ("t_searchtips.jsp".equals(name)) {
            StringBuilder x = new StringBuilder();
            for (Store.Book b : matching(query.get("kw"))) {
                x.append("<Tip>").append(Reply.escape(b.name)).append("</Tip>");
            }
            return xml(x.toString());
        }
        if ("Contentdatafound.jsp".equals(name)) {
            // Twelve blocks, more than the client shows at once (ten): block types 1 to 4 in turn
            // (banner, picture and text, list, grid), each with the books from the block's own on.
            // A banner opens the book's page (jump type 1), the others its reader (2, a listening
            // book 5); ftl_src=2 (a refresh) names the title otherwise.
            StringBuilder x = new StringBuilder("<title>").append("2".equals(query.get("ftl_src")) ? "Discover again"
                    : "Discover").append("</title><BlockList>");
            java.util.List<Store.Book> books = new java.util.ArrayList<Store.Book>(store.books.values());
            for (int i = 0; i < 12; i++) {
                int type = i % 4 + 1;
                x.append("<Block><type>").append(type).append("</type><ContentList>");
                for (Store.Book b : books.subList(i % books.size(), books.size())) {
                    String jump = type == 1 ? "1" : Store.LISTENING.equals(b.contentType) ? "5" : "2";
                    x.append("<Content><title>").append(Reply.escape(b.name)).append("</title><description>")
                            .append(b.author).append("</description><pageView>1</pageView><picUrl>").append(FILES)
                            .append("/cover/").append(b.id).append(".png</picUrl><hot>1</hot><contentType>")
                            .append(b.contentType).append("</contentType><jumpType>").append(jump)
                            .append("</jumpType><mediaType>").append(b.contentType).append("</mediaType>")
                            .append("<JumpParams><url>").append(Reply.escape(bookPage(b.id))).append("</url><type>1</type>")
                            .append("<contentId>").append(b.id).append("</contentId><chapterId>").append(b.chapters.get(0).id)
                            .append("</chapterId><chapterNum>1</chapterNum><bookName>").append(Reply.escape(b.name))
                            .append("</bookName><ln>").append(b.id).append("</ln></JumpParams></Content>");
                }
                x.append("</ContentList></Block>");
            }
            return xml(x + "</BlockList>");
        }
        if ("signinInfo.jsp".equals(name) || "checkIn.jsp".equals(name)) {
            return checkIn(a, "checkIn.jsp".equals(name));
        }
        if ("CGetWeatherJson.jsp".equals(name)) {
            // The channel screen's weather: JSON in a div; image and URL are paths on the portal.
            return xml("<div>{\"area\":\"Harbour Town\",\"info\":\"Light rain 12C\",\"image\":"
                    + "\"/bbc/weather/rain.png\",\"URL\":\"/bbc/p/weather.jsp?city=harbour\"}</div>");
        }
        if ("radioCollection.jsp".equals(name)) {
            return radio.collection(query);
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(name).append("</title></head><body>");
        Store.Book shown = store.books.get(query.get("bid") == null ? "" : query.get("bid"));
        if (shown != null) {
            html.append("<h1>").append(Reply.escape(shown.name)).append("</h1><p>").append(shown.author).append("</p><ol>");
            for (Store.Chapter c : shown.chapters) {
                html.append("<li>").append(c.name).append(c.charged ? " (" + shown.price + ")" : "").append("</li>");
            }
            html.append("</ol><h2>Comments</h2><ul>");
            for (Store.Comment c : store.comments) {
                if (c.contentId.equals(shown.id)) {
                    html.append("<li>").append(Reply.escape(c.account)).append(": ").append(Reply.escape(c.text)).append("</li>");
                }
            }
            html.append("</ul>");
        } else {
            html.append("<h1>").append(name).append("</h1><ul>");
            for (Store.Book b : matching(query.get("kw"))) {
                html.append("<li><a href=\"").append(Reply.escape(bookPage(b.id))).append("\">").append(Reply.escape(b.name))
                        .append("</a></li>");
            }
            html.append("</ul>");
        }
        return new Page(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /**
     * The daily check-in as SignInfo reads it: signinInfo.jsp tells whether the request's account
     * may check in today; checkIn.jsp checks in (checkInStatus 0, or 1 when done already today),
     * drawing the lottery every LOTTERY_DAYS days.
     */
    private Page checkIn(Store.Account a, boolean checkIn) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        boolean done = a != null && today.equals(a.checkedOn);
        String status = "";
        boolean draw = false;
        if (checkIn) {
            status = a == null || done ? "1" : "0";
            if (!done && a != null) {
                a.checkedOn = today;
                a.checkedDays++;
                draw = a.checkedDays % Store.LOTTERY_DAYS == 0;
                done = true;
            }
        }
        int days = a == null ? 0 : a.checkedDays;
        return new Page(200, "application/json", "{\"hasCheckIn\":\"" + (a != null && !done) + "\",\"alreadyCheckedDays\":\""
                + days + "\",\"lotteryNeedCheckDays\":\"" + Store.LOTTERY_DAYS + "\",\"getBookToken\":\"\","
                + "\"checkInPrompt\":\"Check in today#Win book tokens\",\"checkInUrl\":\"" + FILES
                + "/hbc/p/checkIn.jsp?vt=9\",\"checkInStatus\":\"" + status + "\",\"hasDraw\":\"" + draw
                + "\",\"lotteryPage\":\"" + FILES + "/hbc/p/lottery.jsp?vt=3\",\"prize\":\""
                + ("0".equals(status) ? "1 book token" : "") + "\"}");
    }

    /** FCodeClient's request: the F-code of a book of the catalogue (status 0), else status 1. */
    private Page fcode(String bookId) {
        Store.Book book = store.books.get(bookId == null ? "" : bookId);
        return new Page(200, "application/json", book == null ? "{\"status\":1}"
                : "{\"status\":0,\"FCode\":\"FC" + book.id + "\",\"productID\":\"" + book.productId + "\"}");
    }

    /** The books whose name or author holds the word (all for none). */
    private java.util.List<Store.Book> matching(String word) {
        java.util.List<Store.Book> found = new java.util.ArrayList<Store.Book>();
        for (Store.Book b : store.books.values()) {
            if (word == null || (b.name + b.author).toLowerCase().contains(word.toLowerCase())) {
                found.add(b);
            }
        }
        return found;
    }

    private static Page xml(String inner) {
        return new Page(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + inner + "</Response>");
    }

    private static byte[] zip(String entry, String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
