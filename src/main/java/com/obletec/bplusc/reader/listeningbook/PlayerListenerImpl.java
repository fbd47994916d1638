/*
 * Adapts TrackListener events from ListeningBookManager2 to the mini player. Loaded or started
 * chapters go through playerCallback.onChapterChanged, and every other event only refreshes the
 * controls.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * The mini player's listener on ListeningBookManager2: a chapter that starts or whose information
 * arrives is shown, and the controls follow every other result.
 */
class PlayerListenerImpl implements TrackListener {
	final MiniPlayerView view;

	PlayerListenerImpl(MiniPlayerView view) {
		this.view = view;
	}

	public void onChapterInfoLoaded(BookItem item) {
		// Info loaded, local start and online start are all shown the same way, through
		// onChapterChanged.
		view.playerCallback.onChapterChanged(item);
	}

	public void onLocalChapterStart(BookItem item, String chapterId) {
		view.playerCallback.onChapterChanged(item);
	}

	public void onOnlineChapterStart(BookItem item, String chapterId) {
		view.playerCallback.onChapterChanged(item);
	}

	public void onBookNameLoaded(String bookName) {
		// The name is stored before the refresh so that the redraw can show it.
		view.bookName = bookName;
		view.refreshControls();
	}

	public void onFileDownloaded(String path) {
		view.refreshControls();
	}

	/**
	 * Errors, refusals and limits change nothing but the controls; the mini player stays on its
	 * chapter.
	 */
	public void onChapterInfoError(String status) {
		view.refreshControls();
	}

	public void onChapterForbidden(String status, Object data, String chapterId, BookItem item) {
		view.refreshControls();
	}

	public void onChapterNotBought(String status, Object data, String chapterId, BookItem item) {
		view.refreshControls();
	}

	public void onTariffLimit(BookItem item, String chapterId) {
		view.refreshControls();
	}

	public void onRequestFailed(BookItem item, int request, String status) {
		view.refreshControls();
	}

	public void onPlayError(BookItem item, String status) {
		view.refreshControls();
	}
}
