/*
 * Keeps the last-played record in static fields shared across the process and mirrors them in the
 * "listening_last_played" preferences. init loads the fields, and the setters change them in
 * memory only. send writes the listening-book fields with play mode 1 and broadcasts the update;
 * sendState writes only the mode, and reset clears both memory and file. send and sendState need a
 * context from setContext, init or reset: without one, send does nothing and sendState changes
 * only memory.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps what was played last, a listening-book chapter or the radio, so the mini player and the
 * bookshelf can show it after a restart. The setters fill the record and send() saves it and
 * broadcasts "action_update_playinfo_b+c...".
 */
public class PlayerBroadcaster {
	private static final String PREFS = "listening_last_played";

	/**
	 * Set by setContext, init or reset; null until one of them runs.
	 */
	private static Context context;
	private static boolean online;
	private static String contentId;
	private static String bookName;
	private static String chapterId;
	private static String chapterName;
	private static String catalogId;
	private static String coverUrl;
	private static String pageId;
	private static String percent;
	private static String productVersion;
	private static float offset;
	private static long totalDuration;
	private static long chapterNum;
	/** 1: a listening book was played last, 2: the radio. */
	private static int playMode;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setOnline(boolean isOnline) {
		online = isOnline;
	}

	public static void setBookId(String id) {
		contentId = id;
	}

	public static void setBookName(String name) {
		bookName = name;
	}

	public static void setChapterId(String id) {
		chapterId = id;
	}

	public static void setChapterName(String name) {
		chapterName = name;
	}

	public static void setCatalogId(String id) {
		catalogId = id;
	}

	public static void setCoverUrl(String url) {
		coverUrl = url;
	}

	public static void setOffset(float value) {
		offset = value;
	}

	public static void setTotalDuration(long duration) {
		totalDuration = duration;
	}

	public static void setPercent(String value) {
		percent = value;
	}

	public static void setProductVersion(String version) {
		productVersion = version;
	}

	/**
	 * Saves the listening-book record (play mode 1) and broadcasts the update.
	 */
	public static void send() {
		if (context == null) {
			return;
		}
		// send always saves play mode 1, so a send after the radio started overwrites mode 2.
		playMode = 1;
		// commit writes synchronously, so the saved record is on disk before the broadcast goes
		// out.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("playMode", playMode).putBoolean("online", online)
				.putString("contentId", contentId).putString("bookName", bookName)
				.putString("chapterId", chapterId).putString("chapterName", chapterName)
				.putString("catalogId", catalogId).putString("coverUrl", coverUrl)
				.putString("percent", percent).putString("productVersion", productVersion)
				.putFloat("offset", offset).putLong("totalDuration", totalDuration).commit();
		// The broadcast carries no extras, so the record itself lives only in the fields and the
		// preferences.
		context.sendBroadcast(new Intent("action_update_playinfo_b+ccom.solraren.client"));
	}

	/**
	 * Saves the play mode alone: 2 when the radio starts.
	 */
	public static void sendState(int state) {
		// The in-memory mode changes even without a context; only saving it needs one.
		playMode = state;
		if (context != null) {
			// Only the playMode key is written; the rest of the saved record is kept.
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("playMode", state).commit();
		}
	}

	/**
	 * Forgets the listening-book record.
	 */
	public static void reset(Context ctx) {
		// playMode is not reset in memory, although the cleared file makes a later init read 1.
		context = ctx;
		online = false;
		contentId = bookName = chapterId = chapterName = catalogId = coverUrl = pageId = percent = productVersion = null;
		offset = 0;
		totalDuration = 0;
		chapterNum = 0;
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Loads the saved record.
	 */
	public static void init(Context ctx) {
		context = ctx;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// When nothing is saved, the defaults are mode 1, online true, null strings and zero
		// numbers.
		playMode = prefs.getInt("playMode", 1);
		online = prefs.getBoolean("online", true);
		contentId = prefs.getString("contentId", null);
		bookName = prefs.getString("bookName", null);
		chapterId = prefs.getString("chapterId", null);
		chapterName = prefs.getString("chapterName", null);
		catalogId = prefs.getString("catalogId", null);
		coverUrl = prefs.getString("coverUrl", null);
		percent = prefs.getString("percent", null);
		productVersion = prefs.getString("productVersion", null);
		offset = prefs.getFloat("offset", 0);
		totalDuration = prefs.getLong("totalDuration", 0);
	}

	/**
	 * Before init or sendState this returns 0, the field's default.
	 */
	public static int getPlayMode() {
		return playMode;
	}

	public static int getPlayType() {
		return getPlayMode();
	}

	public static boolean isOnline() {
		return online;
	}

	public static String getContentId() {
		return contentId;
	}

	public static String getBookName() {
		return bookName;
	}

	public static String getChapterId() {
		return chapterId;
	}

	public static String getChapterName() {
		return chapterName;
	}

	public static String getCoverUrl() {
		return coverUrl;
	}

	/** The cover is the book's logo. */
	public static String getBigLogoUrl() {
		return getCoverUrl();
	}

	public static String getBigLogo() {
		return getCoverUrl();
	}

	public static String getPageId() {
		return pageId;
	}

	public static long getChapterNum() {
		return chapterNum;
	}

	public static long getTotalDuration() {
		return totalDuration;
	}
}
