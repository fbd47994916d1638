/*
 * Plain data record with public fields and no logic beyond clone; callers read and write the
 * fields directly. Serializable needs every object reachable from it, including each item in
 * fascicles, to be serializable too, or writing the record throws NotSerializableException.
 */
package com.obletec.bplusc.book.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载与书架记录：一本书（或一个插件、一个章节）的下载信息，在 DownloadDataManager、下载服务、
 * 书架之间传递，经 Bundle 序列化；clone 为浅拷贝。
 */
public class BookInfo implements Serializable, Cloneable {

    /**
     * Fixed, so records written before stay readable when fields are added or removed, while
     * changing a field's type breaks them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No constructor sets defaults, so a new record has null strings, zero numbers and false
     * flags; readPosition starts at 0, not -1, so a caller must set -1 itself to mark a book
     * unread.
     */
    public int id;
    public String bookId;
    public String bookName;
    public String contentId;
    public String contentName;
    public String contentType;
    public String chapterId;
    public String chapterName;
    public int chapterNum;
    public String chapterUrl;
    public String catalogId;
    public String catalogInfo;
    public String category;
    public String categoryId;
    public int chargeMode;
    public String chargeType;
    public String author;
    public String authorInfo;
    public String bigLogo;
    public String smallLogo;
    public String coverUrl;
    public String coverPath;
    public String description;
    public String displayName;
    public String contentTag;
    public String extraTag;
    public String displayTag;
    public String bookType;
    public String type;
    public String typeCode;
    public String format;
    public String quality;
    public String language;
    public String remark;
    public String tag;
    public String subtitle;
    public String section;
    public String rating;
    public String locked;
    public String sourceId;
    public String sourceName;
    public String md5;
    public String effectiveUrl;
    public String url;
    public int urlValue;
    public int nameValue;
    public String filePath;
    public long fileSize;
    public String cachePath;
    public String savePath;
    public String realPath;
    public String path;
    public String paperName;
    public String name;
    public String version;
    public String productId;
    public String downloadUrl;
    public String authUrl;
    public String sessionId;
    public String transactionId;
    public String contentSize;
    public String contentUrl;
    public String downloadType;
    public int downloadState;
    public int state;
    public int status;
    public String statusMessage;
    /**
     * These sizes are int and hold at most Integer.MAX_VALUE, while fileSize is a long.
     */
    public int downloadSize;
    public int downloadedSize;
    public int totalSize;
    public String total;
    public long progress;
    public String readProgress;
    public String speed;
    public long duration;
    public long downloadTime;
    public long count;
    public String countText;
    public int lastUpdate;
    public long createTime;
    public long updateTime;
    public long startTime;
    public long finishTime;
    public String extra;
    public String extraInfo;
    public String extraParams;
    public String bookSource;
    public String sourceType;
    public String extraData;
    public String extraValue;
    public String extendInfo;
    public String bookParams;
    public String bookKey;
    public String bookmarkId;
    public String bookmarkDetail;
    public String imageId;
    public String freeFlag;
    public String serialFlag;
    public String serviceInfo;
    public String isSerial;
    public String isFinish;
    public String recordType;
    public String fasciculeStatus;
    public String firstChapterId;
    public String presetTitle;
    public String recordId;
    public int rowId;
    public int taskId;
    public int localBookId;
    public int shelfOrder;
    public boolean visible;
    public boolean ordered;
    public boolean order;
    public boolean valid;
    public boolean available;
    public boolean fromDatabase;
    public boolean upgraded;
    public boolean persisted;
    public boolean isBook;
    public boolean isOrdered;
    public boolean isReaderDownload;
    public boolean isBatchItem;
    public boolean isBatchNotice;
    public boolean isSummary;
    public boolean isTaskCreated;
    public boolean canDownload;
    public boolean downloadFlag;
    public boolean autoDownload;
    public boolean presetFlag;
    public boolean refreshNotification;
    public boolean batchMode;
    public boolean batchFirst;
    public boolean batchHasMore;
    public boolean batchStart;
    public boolean sendNotice;
    public boolean updateNotice;
    public boolean firstNotified;
    public boolean flushBatch;
    public boolean showToast;
    public boolean skipFlags;
    public boolean noSpace;
    public boolean paused;
    public boolean stopOnIdle;

    // 书架显示用：阅读位置（-1 表示未读）、最近阅读时间、角标标志、是否本地书
    public long readPosition;
    public long lastReadTime;
    public String updateFlag;
    public String newChapterFlag;
    public String remindFlag;
    public String syncFlag;
    public String stealFlag;
    public String probationFlag;
    public String presentType;
    public boolean isLocal;

    /** 章节（分册）：要下载的章节，也是子表（分册）记录 */
    public List<DownloadChapterItem> fascicles = new ArrayList<DownloadChapterItem>();

    /**
     * Object.clone copies fields one by one, so the copy shares the fascicles list and its items
     * with the original: adding a chapter to one adds it to both. It succeeds only because the
     * class implements Cloneable, and callers must cast the Object result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
