/*
 * Holds the data for one book or media entry. Each field is filled through its public setter, with
 * no checks or defaults. Only bookName and nextUrl have getters, so the other fields are read
 * directly by classes in this package. The container given to the constructor is fixed for the
 * object's life. Fields that are never set keep Java's defaults: null for strings, 0 for numbers
 * and false for booleans.
 */
package com.obletec.bplusc.reader.ui.model;

import java.util.ArrayList;

public class BookInfo {
    /**
     * bookId is the only public field, so code outside this package can read it, and also write it
     * without going through setBookId.
     */
    public String bookId;

    String bookName;

    String author;

    String publisher;

    String language;

    String category;

    String coverUrl;

    String chapterId;

    String chapterName;

    String orderId;

    String contentId;

    String msisdn;

    String message;

    String resultCode;

    int pageSize;

    String source;

    String format;

    int pageCount;

    String url;

    /**
     * timestamp is the only long field; every other number here is an int.
     */
    long timestamp;

    int duration;

    int width;

    int height;

    int quality;

    int bitrate;

    /**
     * fileSize is an int, so a caller must narrow any size above 2147483647 before it can be
     * stored.
     */
    int fileSize;

    String title;

    String subtitle;

    String summary;

    String tags;

    String rating;

    String imageUrl;

    String shareUrl;

    int pageIndex;

    String errorMsg;

    String nextUrl;

    int bookType;

    int chapterCount;

    int sortType;

    /**
     * These flags are false until their setters are called.
     */
    boolean enabled;

    boolean free;

    boolean vip;

    boolean selected;

    boolean cached;

    String description;

    String audioUrl;

    String logoUrl;

    String iconUrl;

    /**
     * The container is assigned once in the constructor and has no setter, so this entry stays
     * tied to the same container.
     */
    final BookInfoContainer container;

    public BookInfo(BookInfoContainer container) {
        this.container = container;
    }

    /**
     * A raw ArrayList with no element type. setItems stores the caller's list itself, so any later
     * change the caller makes to that list shows up here.
     */
    ArrayList items;

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Returns null until setBookName has been called.
     */
    public String getBookName() {
        return bookName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * The count is stored as given, with no range check; zero and negative values are kept.
     */
    public void setPageCount(int pageCount) {

        this.pageCount = pageCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Nothing here keeps pageIndex within pageCount or pageSize, so callers must keep the three
     * consistent.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;

    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Returns null until setNextUrl runs, so callers reading it must handle null.
     */
    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}
