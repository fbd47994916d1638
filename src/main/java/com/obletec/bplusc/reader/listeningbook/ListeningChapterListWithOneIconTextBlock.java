/*
 * Keeps an in-memory map from chapter id to a two-element array of book id and chapter time. It
 * exposes the most recently constructed list through a static field. A later add for the same
 * chapter id replaces the earlier entry.
 */
package com.obletec.bplusc.reader.listeningbook;

import java.util.HashMap;

/**
 * The chapter list of the listening book being played: for each chapter id, the book id and the
 * chapter time the list was given. The open list is reachable through getInstance().
 */
public class ListeningChapterListWithOneIconTextBlock {
	private static ListeningChapterListWithOneIconTextBlock instance;

	private HashMap<String, String[]> chapters = new HashMap<String, String[]>();

	public ListeningChapterListWithOneIconTextBlock() {
		instance = this;
	}

	public static ListeningChapterListWithOneIconTextBlock getInstance() {
		return instance;
	}

	public void addChapter(String chapterId, String bookId, String chapterTime) {
		// Index 0 holds the book id and index 1 the chapter time, as the two getters read them.
		chapters.put(chapterId, new String[] { bookId, chapterTime });
	}

	public String getBookId(String chapterId) {
		String[] entry = chapters.get(chapterId);
		return entry == null ? null : entry[0];
	}

	public String getChapterTime(String chapterId) {
		String[] entry = chapters.get(chapterId);
		return entry == null ? null : entry[1];
	}

	/**
	 * Closes the list; getInstance() returns null afterwards.
	 */
	public void close() {
		chapters.clear();
		if (instance == this) {
			instance = null;
		}
	}
}
