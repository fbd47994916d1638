/*
 * Holds a listening-book or downloaded chapter, read field by field from a reply element, plus its
 * audio streams gathered from every StreamList.Stream child in document order. All fields stay
 * reply strings without parsing, so price and chapterTime are text. There are no setters, so an
 * object made with the no-argument constructor keeps every field null and the stream list empty.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chapter of a listening book or a downloaded content (reply of getChapterInfo): its ids,
 * description, audio streams and the next chapter.
 */
public class ChapterInfoRsp implements Serializable {

    private String bookId;

    private String contentId;

    private String catalogId;

    private String chapterId;

    private String chapterName;

    private String title;

    private String author;

    private String price;

    private String publisher;

    private String chapterTime;

    private String chapterUrl;

    private String queryString;

    private String pageId;

    private String blockId;

    private String nextChapterId;

    /**
     * Initialised at declaration, so getStreams never returns null, even after the no-argument
     * constructor. The list itself is returned, so changes a caller makes show up here.
     */
    private ArrayList<ChapterInfoRsp_Stream> streams = new ArrayList<ChapterInfoRsp_Stream>();

    public ChapterInfoRsp() {
    }

    /**
     * Reads the reply element (Response.GetChapterInfoRsp); each StreamList.Stream holds url and
     * bitrate.
     */
    public ChapterInfoRsp(XmlNode node) {
        bookId = node.getChildText("bookId");
        contentId = node.getChildText("contentId");
        catalogId = node.getChildText("catalogId");
        chapterId = node.getChildText("chapterId");
        chapterName = node.getChildText("chapterName");
        title = node.getChildText("title");
        author = node.getChildText("author");
        price = node.getChildText("price");
        publisher = node.getChildText("publisher");
        chapterTime = node.getChildText("chapterTime");
        chapterUrl = node.getChildText("chapterUrl");
        queryString = node.getChildText("queryString");
        pageId = node.getChildText("pageId");
        blockId = node.getChildText("blockId");
        nextChapterId = node.getChildText("nextChapterId");
        // Every StreamList is read, not just the first: two lists of two streams each give four
        // entries.
        for (XmlNode list : node.getChildren("StreamList")) {
            for (XmlNode item : list.getChildren("Stream")) {
                // url and bitrate are stored as plain strings; bitrate is not parsed, so a value
                // such as "64" stays text.
                ChapterInfoRsp_Stream stream = new ChapterInfoRsp_Stream();
                stream.setUrl(item.getChildText("url"));
                stream.setBitrate(item.getChildText("bitrate"));
                streams.add(stream);
            }
        }
    }

    public String getBookId() {
        return bookId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPrice() {
        return price;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getChapterTime() {
        return chapterTime;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getPageId() {
        return pageId;
    }

    public String getBlockId() {
        return blockId;
    }

    /** The chapter the listening book goes on with; empty after its last chapter. */
    public String getNextChapterId() {
        return nextChapterId;
    }

    public ArrayList<ChapterInfoRsp_Stream> getStreams() {
        return streams;
    }
}
