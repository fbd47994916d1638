/*
 * Stands in for the content server's book requests: chapters for the online and the listening
 * reader, catalogues, products, purchases and download authentication. A charged chapter (or a
 * charged book) is answered 2016 with its product unless the account paid (ContentServer.markPaid).
 */
package com.solraren.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class BookReplies {

    /** Result code of a request for content that the catalogue lacks. */
    static final String NO_CONTENT = "2005";
    /** Result code of a request for content that must be bought first. */
    static final String UNPAID = "2016";

    private final Store store;

    BookReplies(Store store) {
        this.store = store;
    }

    void register(Map<String, Function<Request, Reply>> table) {
        table.put("getChapterInfo2", this::chapter);
        table.put("getReloadChapterInfo", this::chapter);
        table.put("subscribeContent2", this::chapter);
        table.put("getContentProductInfo", this::product);
        table.put("getChapterInfo", this::audioChapter);
        table.put("getContentInfo", this::catalogue);
        table.put("getFascicleList", this::catalogue);
        table.put("downloadContent", this::download);
        table.put("batchDownloadChapter", this::batch);
        table.put("batchDownloadFascicle", this::preset);
        for (String purchase : new String[] { "chargeContent", "subscribeContent", "subscribeCatalog",
                "subscribeFascicle" }) {
            table.put(purchase, this::purchase);
        }
        table.put("subscribeContent4", this::parts);
        table.put("getPartContent", this::parts);
        table.put("getPresentBookInfo", this::presentInfo);
        table.put("presentBook", this::present);
        table.put("getShareLink", r -> {
            Store.Book book = book(r);
            return book == null ? new Reply(r.name).code(NO_CONTENT)
                    : new Reply(r.name).el("shareUrl", Pages.bookPage(book.id));
        });
    }

    Store.Book book(Request r) {
        return store.books.get(r.get("contentId", r.get("bookId", "")));
    }

    /** The asked chapter; without one the chapter the account last read, else the first. */
    Store.Chapter chapter(Request r, Store.Book book) {
        String id = r.get("chapterId");
        if (id == null && r.account != null && r.account.positions.containsKey(book.id)) {
            id = r.account.positions.get(book.id).chapterId;
        }
        return id == null ? book.chapters.get(0) : book.chapter(id);
    }

    /** The reply to a request that needs the chapter: null when it may be read. */
    private Reply refusal(Request r, Store.Book book, Store.Chapter chapter) {
        if (book == null || chapter == null) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        return Store.mayRead(r.account, book, chapter) ? null : productOf(new Reply(r.name).code(UNPAID), book, chapter);
    }

    Reply chapter(Request r) {
        Store.Book book = book(r);
        Store.Chapter c = book == null ? null : chapter(r, book);
        Reply refused = refusal(r, book, c);
        int offset = Integer.parseInt(r.get("offset", "0"));
        return refused != null ? refused : chapterInfo(new Reply(r.name), r.account, book, c, offset);
    }

    /**
     * The elements that ChapterInfo2Rsp reads: the chapter's pages, one paragraph each, with the
     * offset of each in the chapter's content; pageIndex names the page that holds the asked offset.
     */
    static Reply chapterInfo(Reply x, Store.Account account, Store.Book book, Store.Chapter c, int at) {
        Store.Chapter prev = book.next(c, -1), next = book.next(c, 1);
        String[] pages = c.text.split("\n");
        int pageIndex = 0;
        for (int i = 0, start = 0; i < pages.length; start += pages[i].length(), i++) {
            pages[i] = "<p>" + pages[i] + "</p>";
            pageIndex = start <= at ? i : pageIndex;
        }
        x.el("contentId", book.id).el("chapterId", c.id).el("chapterName", c.name).el("chapterTitle", c.name)
                .el("chapterNum", c.num).el("prevChapterId", prev == null ? null : prev.id)
                .el("nextChapterId", next == null ? null : next.id).el("productId", book.productId)
                .el("chargeMode", book.chargeMode).el("nextChargeMode", next == null ? null : book.chargeMode)
                .el("chargeFlag", c.charged ? "1" : "0").el("price", c.charged ? book.price : "0")
                .el("nextPrice", next != null && next.charged ? book.price : "0")
                .el("needCharge", next != null && !Store.mayRead(account, book, next))
                .el("isLocked", false).el("cacheFlag", "1").el("downloadAttribute", "1").el("orderNum", c.num)
                .el("contentVersion", "1").el("contentUrl", Pages.bookPage(book.id) + "&cid=" + c.id)
                .el("fileUrl", Pages.address("/chapter/" + c.id + ".txt", account)).el("imageUrl", Pages.FILES + "/cover/" + book.id + ".png")
                .el("imageSize", "12*16").el("pageCount", pages.length).el("pageIndex", pageIndex)
                .open("ImageList").el("imageUrl", Pages.FILES + "/cover/" + book.id + ".png").close("ImageList")
                .open("PageList");
        int offset = 0;
        for (int i = 0; i < pages.length; i++) {
            x.open("Page").el("pageId", c.id + "_" + i).el("pageIndex", i).el("offset", offset)
                    .el("content", pages[i]).close("Page");
            offset += pages[i].length();
        }
        return x.close("PageList");
    }

    Reply product(Request r) {
        Store.Book book = book(r);
        return book == null ? new Reply(r.name).code(NO_CONTENT) : productOf(new Reply(r.name), book, book.chapter(r.get("chapterId", "")));
    }

    /** The elements that ContentProductInfo reads (chapter null: the whole book). */
    static Reply productOf(Reply x, Store.Book book, Store.Chapter c) {
        return x.el("productName", book.name + (c == null ? "" : " - " + c.name)).el("productId", book.productId)
                .el("catalogId", book.id).el("chapterId", c == null ? null : c.id).el("chargeMode", book.chargeMode)
                .el("productCode", "P" + book.productId).el("productType", c == null ? "1" : "2")
                .el("curPrice", book.price);
    }

    /** A listening-book chapter (ChapterInfoRsp): its audio as one stream, and the chapter after it. */
    Reply audioChapter(Request r) {
        Store.Book book = book(r);
        Store.Chapter c = book == null ? null : chapter(r, book);
        Reply refused = refusal(r, book, c);
        if (refused != null) {
            return refused;
        }
        String url = Pages.address("/audio/" + c.id + ".wav", r.account);
        Reply x = new Reply(r.name);
        if (book.next(c, 1) != null) {
            x.el("nextChapterId", book.next(c, 1).id);
        }
        return x.el("bookId", book.id).el("contentId", book.id).el("catalogId", book.id)
                .el("chapterId", c.id).el("chapterName", c.name).el("title", book.name).el("author", book.author)
                .el("price", book.price).el("publisher", "Harbour Press").el("chapterTime", "1")
                .el("chapterUrl", url).el("queryString", "cid=" + c.id).el("pageId", r.get("pageId"))
                .el("blockId", r.get("blockId")).open("StreamList").open("Stream").el("url", url)
                .el("bitrate", "64").close("Stream").close("StreamList");
    }

    /** A book's information and chapter list. */
    Reply catalogue(Request r) {
        Store.Book book = book(r);
        if (book == null) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        Reply x = new Reply(r.name).el("contentId", book.id).el("contentName", book.name)
                .el("authorName", book.author).el("contentType", book.contentType)
                .el("nextUrl", Pages.bookPage(book.id)).open("ChapterList");
        for (Store.Chapter c : book.chapters) {
            x.open("Chapter").el("chapterId", c.id).el("chapterName", c.name).el("chargeMode", c.charged ? book.chargeMode : "0")
                    .close("Chapter");
        }
        return x.close("ChapterList");
    }

    /**
     * Download authentication (DownloadAuthResult) for a book, or for one chapter when asked:
     * a one-off address on this server from which the file can be fetched.
     */
    Reply download(Request r) {
        Store.Book book = book(r);
        Store.Chapter c = book == null || r.get("chapterId") == null ? null : book.chapter(r.get("chapterId"));
        if (book == null || (r.get("chapterId") != null && c == null)) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        if (c != null ? !Store.mayRead(r.account, book, c) : !ownsAll(r.account, book)) {
            return productOf(new Reply(r.name).code(UNPAID), book, c);
        }
        return auth(new Reply(r.name), book, c);
    }

    private static boolean ownsAll(Store.Account account, Store.Book book) {
        for (Store.Chapter c : book.chapters) {
            if (!Store.mayRead(account, book, c)) {
                return false;
            }
        }
        return true;
    }

    private Reply auth(Reply x, Store.Book book, Store.Chapter c) {
        String session = store.newId();
        String name = book.id + (c == null ? "" : "_" + c.id) + (Store.LISTENING.equals(book.contentType) ? ".wav" : ".txt");
        store.downloads.put(session, name);
        return x.el("authUrl", Pages.FILES + "/dl/" + name + "?sid=" + session).el("sessionId", session)
                .el("contentSize", Pages.file(store, name).length).el("chargeMode", book.chargeMode)
                .el("transactionId", "T" + session).el("orderResult", "0");
    }

    /** Download authentication for each asked chapter (all of the book when none is named). */
    Reply batch(Request r) {
        Store.Book book = book(r);
        if (book == null) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        List<Store.Chapter> chapters = new ArrayList<Store.Chapter>();
        for (String id : r.all("chapterId")) {
            if (book.chapter(id) != null) {
                chapters.add(book.chapter(id));
            }
        }
        if (chapters.isEmpty()) {
            chapters.addAll(book.chapters);
        }
        for (Store.Chapter c : chapters) {
            if (!Store.mayRead(r.account, book, c)) {
                return productOf(new Reply(r.name).code(UNPAID), book, c);
            }
        }
        Reply x = new Reply(r.name).open("ChapterList");
        for (Store.Chapter c : chapters) {
            auth(x.open("Chapter").el("contentId", book.id).el("chapterId", c.id).el("catalogId", book.id)
                    .el("contentType", book.contentType).el("total", chapters.size())
                    .el("chapterUrl", Pages.bookPage(book.id) + "&cid=" + c.id), book, c);
            x.el("downloadUrl", Pages.address("/chapter/" + c.id + ".txt", r.account)).close("Chapter");
        }
        return x.close("ChapterList");
    }

    /** The chapter files of a book put on the shelf in advance (read by PresetRequest). */
    Reply preset(Request r) {
        Store.Book book = book(r);
        if (book == null) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        Reply x = new Reply(r.name).open("ChapterList");
        for (Store.Chapter c : book.chapters) {
            if (Store.mayRead(r.account, book, c)) {
                x.open("Chapter").el("contentId", book.id).el("chapterId", c.id).el("fascicleId", book.id)
                        .el("fascicleName", book.name).el("downloadUrl", Pages.address("/chapter/" + c.id + ".txt", r.account))
                        .el("size", c.text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length).close("Chapter");
            }
        }
        return x.close("ChapterList");
    }

    /** A purchase: unpaid (2016) unless it is free or the account paid. */
    Reply purchase(Request r) {
        Store.Book book = book(r);
        if (book == null) {
            return new Reply(r.name).code(NO_CONTENT);
        }
        Store.Chapter c = r.get("chapterId") == null ? null : book.chapter(r.get("chapterId"));
        return Store.mayRead(r.account, book, c) ? new Reply(r.name).el("contentId", book.id)
                : productOf(new Reply(r.name).code(UNPAID), book, c);
    }

    /** The multipart chapter requests: the chapter document, then its cover. */
    Reply parts(Request r) {
        Reply doc = chapter(r);
        if (!"0".equals(doc.code)) {
            return doc.part("text/xml", doc.document());
        }
        return doc.part("text/xml", doc.document()).part("image/png", book(r).cover);
    }

    Reply presentInfo(Request r) {
        Store.Book book = book(r);
        return book == null ? new Reply(r.name).code(NO_CONTENT)
                : new Reply(r.name).el("contentId", book.id).el("contentName", book.name).el("price", book.price);
    }

    /**
     * A gift of a book to a phone number: a purchase too; one the account has not paid for answers
     * resultCode 2053 (not enough book tokens), as the gift screen reads it.
     */
    Reply present(Request r) {
        Reply x = purchase(r);
        if (UNPAID.equals(x.code)) {
            return new Reply(r.name).el("resultCode", "2053");
        }
        return "0".equals(x.code) ? x.el("resultCode", "0").el("message", "Sent " + book(r).name + " to " + r.get("msisdn")) : x;
    }
}
