/*
 * Callback contract ListeningBookManager2 uses to report a chapter request: loaded information,
 * the server refusals by status, failures, and whether the chapter then plays from a file or from
 * a stream.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Results of ListeningBookManager2's chapter requests.
 */
public interface TrackListener {

	/**
	 * Carries the chapter whose information arrived; TrackChangeAdapter refreshes the notification
	 * from it.
	 */
	void onChapterInfoLoaded(BookItem item);

	void onChapterInfoError(String status);

	/** Status 2016: the chapter may not be played. */
	void onChapterForbidden(String status, Object data, String chapterId, BookItem item);

	/** Status 9009: the chapter must be bought first. */
	void onChapterNotBought(String status, Object data, String chapterId, BookItem item);

	/** Status 2053: the tariff limit is reached. */
	void onTariffLimit(BookItem item, String chapterId);

	void onRequestFailed(BookItem item, int request, String status);

	void onPlayError(BookItem item, String status);

	void onBookNameLoaded(String bookName);

	/** The cover image was downloaded to this path (null when there is none). */
	void onFileDownloaded(String path);

	/** The chapter plays from its downloaded file. */
	void onLocalChapterStart(BookItem item, String chapterId);

	/** The chapter is requested from the server and then streamed. */
	void onOnlineChapterStart(BookItem item, String chapterId);
}
