/*
 * Both overloads read the reply element through ChapterInfoParser.getReply, so a missing or empty
 * response gives null rather than an exception. The BookInfo returned is the reader UI model, not
 * the book model that NativeRequest carries.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.ui.model.BookInfo;

/**
 * Reads content replies: parse(file) the chapter a subscription or getChapterInfo2 returns,
 * parse(doc) a content's information (getContentInfo: contentId, contentName, nextUrl).
 */
public class ContentInfoParser {

    private static ContentInfoParser instance;

    public static synchronized ContentInfoParser getInstance() {
        if (instance == null) {
            instance = new ContentInfoParser();
        }
        return instance;
    }

    /**
     * Null when the file cannot be read.
     */
    public static ChapterInfo2Rsp parse(String fileName) {
        // Parses the file, then lets a ChapterInfoParser built on that document turn its reply
        // into a ChapterInfo2Rsp.
        return new ChapterInfoParser(new DocumentParser().parse(fileName)).parse();
    }

    public BookInfo parse(ResponseData doc) {
        XmlNode reply = ChapterInfoParser.getReply(doc);
        if (reply == null) {
            return null;
        }
        BookInfo info = new BookInfo(null);
        // Only these three values are set; everything else keeps what BookInfo(null) gives it.
        info.bookId = reply.getChildText("contentId");
        info.setBookName(reply.getChildText("contentName"));
        info.setNextUrl(reply.getChildText("nextUrl"));
        return info;
    }
}
