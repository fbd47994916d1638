/*
 * Stands in for the content server's requests on what a signed-in account keeps there: reading
 * positions and bookmarks, notes, favourites and comments. What one request saves, later replies
 * return; requests without a signed-in account are answered 9009 (sign in first).
 */
package com.solraren.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class UserDataReplies {

    private final Store store;

    UserDataReplies(Store store) {
        this.store = store;
    }

    void register(Map<String, Function<Request, Reply>> table) {
        put(table, "addUserBookmark", this::addBookmark);
        put(table, "updateUserBookmark", this::updateBookmark);
        put(table, "deleteUserBookmark", this::deleteBookmark);
        put(table, "getUserBookmark", this::bookmarks);
        put(table, "getNewBookmark", this::newBookmarks);
        put(table, "updateUserNote", this::saveNote);
        put(table, "getUserNotes", this::notes);
        put(table, "getContentNotes", this::notes);
        put(table, "addFavorite", r -> favourite(r, true));
        put(table, "deleteContentFavorite", r -> favourite(r, false));
        put(table, "getFavorite", this::favourites);
        put(table, "addPhbComment", this::comment);
        put(table, "submitComment", this::comment);
    }

    /** Registers a reply that needs a signed-in account. */
    private static void put(Map<String, Function<Request, Reply>> table, String name, Function<Request, Reply> reply) {
        table.put(name, r -> r.account == null ? AccountReplies.refuse(r) : reply.apply(r));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private String chapterName(String contentId, String chapterId) {
        Store.Book book = store.books.get(contentId == null ? "" : contentId);
        Store.Chapter c = book == null || chapterId == null ? null : book.chapter(chapterId);
        return c == null ? "" : c.name;
    }

    /**
     * With isResponse the client reports its reading position (one per book, the last one
     * kept); without it, a bookmark.
     */
    Reply addBookmark(Request r) {
        Store.Mark m = new Store.Mark();
        m.id = store.newId();
        m.contentId = r.get("contentId");
        m.chapterId = r.get("chapterId");
        m.chapterName = chapterName(m.contentId, m.chapterId);
        m.position = r.get("position", "0");
        m.time = now();
        if (r.get("isResponse") != null) {
            r.account.positions.put(m.contentId, m);
        } else {
            r.account.bookmarks.add(m);
        }
        return new Reply(r.name).el("bookmarkId", m.id);
    }

    /** The bookmark or reading position with this id, or the reading position in this chapter. */
    private Store.Mark mark(Store.Account a, String id) {
        for (Store.Mark m : a.bookmarks) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        for (Store.Mark m : a.positions.values()) {
            if (m.id.equals(id) || id.equals(m.chapterId)) {
                return m;
            }
        }
        return null;
    }

    Reply updateBookmark(Request r) {
        Store.Mark m = mark(r.account, r.get("bookmarkId", ""));
        if (m == null) {
            return new Reply(r.name).code(BookReplies.NO_CONTENT);
        }
        m.chapterId = r.get("chapterId", m.chapterId);
        m.chapterName = chapterName(m.contentId, m.chapterId);
        m.position = r.get("position", m.position);
        m.time = now();
        return new Reply(r.name).el("bookmarkId", m.id);
    }

    Reply deleteBookmark(Request r) {
        Store.Mark m = mark(r.account, r.get("bookmarkId", ""));
        if (m == null) {
            return new Reply(r.name).code(BookReplies.NO_CONTENT);
        }
        r.account.bookmarks.remove(m);
        r.account.positions.values().remove(m);
        return new Reply(r.name);
    }

    /** One ContentInfo as the bookmark parsers read it. */
    private void contentInfo(Reply x, Store.Mark m) {
        Store.Book book = store.books.get(m.contentId == null ? "" : m.contentId);
        x.open("ContentInfo").el("contentID", m.contentId).el("contentName", book == null ? "" : book.name)
                .el("bigLogo", book == null ? "" : Pages.FILES + "/cover/" + book.id + ".png")
                .el("smallLogo", book == null ? "" : Pages.FILES + "/cover/" + book.id + ".png")
                .el("authorName", book == null ? "" : book.author).el("bookmarkID", m.id).el("position", m.position)
                .el("chapterName", m.chapterName).el("chapterID", m.chapterId)
                .el("contentType", book == null ? Store.TEXT : book.contentType).el("time", m.time)
                .el("isUpdate", "0").close("ContentInfo");
    }

    /** The account's bookmarks in one book, or in all when none is named. */
    Reply bookmarks(Request r) {
        Reply x = new Reply(r.name);
        for (Store.Mark m : r.account.bookmarks) {
            if (r.get("contentId") == null || r.get("contentId").equals(m.contentId)) {
                contentInfo(x, m);
            }
        }
        return x;
    }

    /** The reading positions (system bookmarks) and the bookmarks of the account. */
    Reply newBookmarks(Request r) {
        Reply x = new Reply(r.name).open("GetSystemBookmarkRsp");
        for (Store.Mark m : r.account.positions.values()) {
            contentInfo(x, m);
        }
        x.close("GetSystemBookmarkRsp").open("GetUserBookmarkRsp");
        for (Store.Mark m : r.account.bookmarks) {
            contentInfo(x, m);
        }
        return x.close("GetUserBookmarkRsp");
    }

    /** Adds a note, or changes the one named by noteId. */
    Reply saveNote(Request r) {
        Store.Note n = null;
        for (Store.Note old : r.account.notes) {
            if (old.id.equals(r.get("noteId"))) {
                n = old;
            }
        }
        if (n == null) {
            n = new Store.Note();
            n.id = store.newId();
            n.createTime = now();
            n.userId = r.account.userId;
            r.account.notes.add(n);
        }
        n.contentId = r.get("contentId", n.contentId);
        n.chapterId = r.get("chapterId", n.chapterId);
        n.chapterName = chapterName(n.contentId, n.chapterId);
        n.startOffset = r.get("startOffset", n.startOffset);
        n.endOffset = r.get("endOffset", n.endOffset);
        n.content = r.get("content", n.content);
        n.remark = r.get("remark", n.remark);
        n.updateTime = now();
        return new Reply(r.name).el("noteId", n.id);
    }

    /** The account's notes in one book (NoteList.Note), or in all when none is named. */
    Reply notes(Request r) {
        Reply x = new Reply(r.name).open("NoteList");
        for (Store.Note n : r.account.notes) {
            if (r.get("contentId") == null || r.get("contentId").equals(n.contentId)) {
                x.open("Note").el("noteId", n.id).el("contentId", n.contentId).el("chapterId", n.chapterId)
                        .el("chapterName", n.chapterName).el("startOffset", n.startOffset)
                        .el("endOffset", n.endOffset).el("content", n.content).el("remark", n.remark)
                        .el("createTime", n.createTime).el("updateTime", n.updateTime).el("userId", n.userId)
                        .close("Note");
            }
        }
        return x.close("NoteList");
    }

    Reply favourite(Request r, boolean add) {
        String id = r.get("contentId");
        if (id == null || !store.books.containsKey(id)) {
            return new Reply(r.name).code(BookReplies.NO_CONTENT);
        }
        if (add) {
            r.account.favourites.add(id);
        } else {
            r.account.favourites.remove(id);
        }
        return new Reply(r.name);
    }

    Reply favourites(Request r) {
        Reply x = new Reply(r.name).open("ContentList");
        for (Iterator<String> it = r.account.favourites.iterator(); it.hasNext();) {
            Store.Book book = store.books.get(it.next());
            x.open("Content").el("contentID", book.id).el("contentName", book.name).el("authorName", book.author)
                    .el("bigLogo", Pages.FILES + "/cover/" + book.id + ".png").el("contentType", book.contentType)
                    .close("Content");
        }
        return x.close("ContentList");
    }

    /** A comment on a book; the book's page (Pages.bookPage) lists it. */
    Reply comment(Request r) {
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.contentId = r.get("contentId");
        c.account = r.account.nickName;
        c.text = r.get("comment", r.get("content"));
        if (c.contentId == null || !store.books.containsKey(c.contentId) || c.text == null) {
            return new Reply(r.name).code(BookReplies.NO_CONTENT);
        }
        store.comments.add(c);
        return new Reply(r.name).el("commentId", c.id);
    }
}
