/*
 * Plain serializable record for one downloaded chapter or volume, with public mutable fields that
 * callers fill and read directly; it has no behaviour of its own.
 */
package com.obletec.bplusc.book.model;

import java.io.Serializable;

/**
 * 下载的一个章节或分册，fascicle 表的一行。
 */
public class DownloadChapterItem implements Serializable {

    /**
     * A fixed version id keeps instances serialized into a Bundle readable as long as the class
     * shape stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public Long id;
    public String contentId;
    public String chapterId;
    public String fascicleId;
    public String fascicleName;
    public String fascicleType;
    public String fascicleUrl;
    public String fascicleCover;
    public String firstFascicleId;
    public String createTime;
    public int updateTime;
    public int summary;
    public String tag;
    public String filePath;
    public String localPath;
    public String url;
    public String downloadUrl;
    public String transactionId;
    public String size;
    public String totalSize;
    public int downloadSize;
    public String speed;
    public int status;
}
