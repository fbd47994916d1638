/*
 * Holds one chapter's data as plain fields. Most members are accessors, and several are second
 * names that read or write the same field as another accessor. A few members derive values: the
 * duration in seconds from the chapter time text, a logo with a cover fallback, and the bitrate
 * parsed from text with a fallback.
 */
package com.obletec.bplusc.reader.listeningbook;

import java.util.ArrayList;

/**
 * One chapter of a listening book as the player sees it: the book and chapter ids and names, the
 * audio source (a downloaded file or a stream url), the chosen bitrate and the play position.
 */
public class BookItem {
	private String contentId;
	private String bookId;
	private String bookName;
	private String author;
	private String catalogId;
	private String catalogName;
	private String chapterId;
	private String chapterName;
	private String chapterTime;
	private String chapterUrl;
	private String localPath;
	private String pageId;
	private String blockId;
	private String subscribeId;
	private String productVersion;
	private String coverUrl;
	private String bigLogoUrl;
	private String nextChapterId;
	private String prefetchChapterId;
	private String fetchRemaining;
	/**
	 * A raw list, so it places no type rule on its elements; it is set only through setStreams.
	 */
	private ArrayList streams;
	/** 32, 64 or 128 kbps; -1 while none was chosen. */
	private int bitrate = -1;
	/**
	 * Starts true, so a new item counts as streamed until setOnline(false) is called; isLocal
	 * reports the opposite.
	 */
	private boolean online = true;
	private int chapterNum;
	/** Start position in milliseconds. */
	private int progress;
	private long localDuration;
	private long remainTime;
	private long fallbackTime;
	private long fileSize;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Reads the same field as getAuthor.
	 */
	public String getAuthorName() {
		return getAuthor();
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterTime() {
		return chapterTime;
	}

	public void setChapterTime(String chapterTime) {
		this.chapterTime = chapterTime;
	}

	/**
	 * The chapter length in seconds, read from the chapter time the server sends; 0 when it is
	 * missing or not a number.
	 */
	public long getDuration() {
		try {
			// Surrounding spaces are trimmed, so " 95 " gives 95. A null value throws
			// NullPointerException and text such as "1:35" throws NumberFormatException; both are
			// caught and give 0.
			return Long.parseLong(chapterTime.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	/**
	 * The same url as getChapterUrl.
	 */
	public String getListenUrl() {
		return getChapterUrl();
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getBigLogoUrl() {
		return bigLogoUrl;
	}

	public void setBigLogoUrl(String bigLogoUrl) {
		this.bigLogoUrl = bigLogoUrl;
	}

	/**
	 * The same field as getBigLogoUrl; setBigLogo also writes that field.
	 */
	public String getBigLogo() {
		return getBigLogoUrl();
	}

	public void setBigLogo(String bigLogo) {
		setBigLogoUrl(bigLogo);
	}

	/**
	 * The logo shown for the chapter: the big logo, or the cover when there is none.
	 */
	public String getLogoUrl() {
		// A non-null big logo wins even when a cover is set; when both are null, null is returned.
		return bigLogoUrl != null ? bigLogoUrl : coverUrl;
	}

	public String getNextChapterId() {
		return nextChapterId;
	}

	public void setNextChapterId(String nextChapterId) {
		this.nextChapterId = nextChapterId;
	}

	public String getPrefetchChapterId() {
		return prefetchChapterId;
	}

	public String getFetchRemaining() {
		return fetchRemaining;
	}

	public void setStreams(ArrayList streams) {
		this.streams = streams;
	}

	public int getBitrate() {
		return bitrate;
	}

	/**
	 * The same value as getBitrate.
	 */
	public int getBitRate() {
		return getBitrate();
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	/**
	 * Sets the bitrate from its text, such as "64" from a download record.
	 */
	public void setBitrateText(String bitrate) {
		try {
			// Parses " 64 " as 64. A null or non-numeric text falls back to 32, and any parsed
			// integer is stored without a range check.
			this.bitrate = Integer.parseInt(bitrate.trim());
		} catch (Exception e) {
			this.bitrate = 32;
		}
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isLocal() {
		return !isOnline();
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public int getChapterNum() {
		return chapterNum;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getLocalDuration() {
		return localDuration;
	}

	/**
	 * Package-private, so only classes in this package can set the local duration.
	 */
	void setLocalDuration(long localDuration) {
		this.localDuration = localDuration;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public long getFallbackTime() {
		return fallbackTime;
	}

	public long getFileSize() {
		return fileSize;
	}
}
