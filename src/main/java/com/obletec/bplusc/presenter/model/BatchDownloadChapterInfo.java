/*
 * Base holder for a batch chapter's fields. They are protected so a subclass such as
 * DownloadAuthResult can fill them, while other code reads them only through getters. Being
 * Serializable, instances can be written with Java serialization.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One chapter of the batchDownloadChapter reply.
 */
public class BatchDownloadChapterInfo implements Serializable {

    protected String contentId;

    protected String chapterId;

    protected String downloadUrl;

    protected String chapterUrl;

    protected String catalogId;

    protected String contentType;

    protected int total;

    public String getContentId() {
        return contentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getTotal() {
        return total;
    }
}
