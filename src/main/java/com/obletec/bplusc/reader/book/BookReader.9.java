package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ContentLoader;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.page.BookNoteContent;
import com.obletec.bplusc.reader.page.BookPage;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能与接口描述： 书籍阅读器
 */
public class BookReader extends CMActivity implements ReaderCallback {
	/**
	 * Static, so the value is shared by every reader instance.
	 */
	public static boolean autoFlip = true;
	/**
	 * 书签最大数添加
	 */
	private static int maxBookmarkCount = 5;
	public static boolean isActive = false;
	ChapterInfo2Rsp currentChapter2;
	ChapterInfo2Rsp nextChapterInfo;
	BookNoteContent currentPage;
	private BookNoteContent lastPage;
	HtmlPageRenderer pageRenderer;
	int viewWidth;
	int viewHeight;
	private Toast toast;
	float screenDensity;
	float fontScale;
	boolean isPlayingBook;
	ReaderDisplaySettingView displaySettingView;
	MoreView moreView;
	TTSMoreView ttsMoreView;
	int currentChapterIndex;
	boolean hasKeyGate;
	private int pluginMode;
	int voiceSpeed;
	ContentDisplayView contentView;
	PullAddBookMarkView bookMarkView;
	private ContentLoader contentLoader;
	private Map matchedBookmark;
	Context context;
	SpeechSynthesizer speechSynthesizer;
	SpeakController speakController;
	float fontScale2;
	float startY;
	ChapterListViewBook chapterListView;
	boolean bookmarkLoading;
	private BookmarkRequest bookmarkRequest;
	private ArrayList bookmarksAdded;
	private ArrayList bookmarkList;
	private ArrayList bookmarkHistory;
	List bookNotes;
	private boolean isNightMode;
	ReaderDialog ttsDialog;
	public ReaderToolsBar toolsBar;
	public LoadingDialog loadingView;
	private boolean isReserving = false;
	private boolean isChapterReady = false;
	public boolean fullScreen = false;
	private Dialog alertDialog = null;
	String contentId = null;
	String bookName = null;
	String chapterIndex = "0";
	/**
	 * 保存文件路径
	 */
	private String cacheKey = null;
	private LinkedList pageHistory2 = new LinkedList();
	private LinkedList flipQueue = new LinkedList();
	boolean chapterEnd = false;
	boolean voiceChanged = true;
	String logTag = "BookReader";
	private final float baseFontSize;
	String currentChapterId;
	int displayOffset;
	int characterOffset;
	int displayPage;
	private GestureDetector gestureDetector;
	private boolean backKeyPending;
	boolean touchHandled;
	LoadState loadState;
	protected String bookId;
	boolean bookmarkSynced;
	int ttsCursor;
	boolean bookmarkRequesting;
	boolean isRetryable;
	GestureDetector.OnGestureListener gestureListener;
	Handler memoryHandler;
	Handler bookmarkHandler;
	private Handler presenterHandler;
	private Handler errorHandler;
	InitListener synthListener;

	/**
	 * 说明4 ： 此方法是请求书签的方法
	 */
	final void requestBookmarks() {
		if (NetworkState.getInstance().isConnected()) {
			/**
			 * 说明5 ： 判断是否登录
			 */
			if (LoginModel.isLoggedIn()) {
				// Only one bookmark request is in flight at a time. When offline or logged out,
				// the call does nothing.
				if (!bookmarkRequesting) {
					Logger.debug(logTag, "zxc sendGetContentBookMarkRequest()");
					bookmarkRequesting = true;
					bookmarkRequest = new BookmarkRequest(this, contentId, bookmarkHandler);
				}
			}
		}
	}

	/**
	 * 说明 7 : 处理获取书签请求返回的结果
	 */
	private void processGetContentBookmark(String status, int totalSize, ResponseData response) {
		if (status != null && status.equals("0")) {
			if (bookmarkRequest == null) {
				return;
			}
			bookmarksAdded = bookmarkRequest.parseBookmarks(response);
			boolean existBookmark = false;
			if (bookmarkList != null && bookmarkList.size() > 0) {
				existBookmark = true;
			}
			// The server list is merged only on the first successful reply. bookmarkSynced, set
			// below, stops later replies from adding the same entries again.
			if (bookmarksAdded != null && !bookmarkSynced) {
				if (bookmarkList == null) {
					bookmarkList = new ArrayList();
				}
				bookmarkList.addAll(bookmarksAdded);
			}
			// Trimming runs only when local entries already existed, so a first load from the
			// server keeps every entry it returns.
			if (existBookmark) {
				trimBookmarks();
			}
			if (memoryHandler != null) {
				memoryHandler.sendEmptyMessage(0);
			}
			bookmarkSynced = true;
			refreshBookmarkState();
		} else if (status != null && status.equalsIgnoreCase("7071") && !ErrorDialog.isShowing(context)) {
			new ErrorDialog(context).show(true, status, new RetryResendListener(this));
		}
		// Cleared on both the success and the error path so a later requestBookmarks call can send
		// again.
		bookmarkRequesting = false;
		if (chapterListView != null) {
			chapterListView.refreshBookmarkList();
		}
		Logger.debug(logTag, "zxc processGetContentBookMark() status = " + status);
	}

	/**
	 * 说明8 ： 限制最多书签个数
	 */
	private void trimBookmarks() {
		if (bookmarkList != null) {
			int listSize = bookmarkList.size();
			if (listSize > maxBookmarkCount) {
				// Entries move from the tail into bookmarkHistory until exactly maxBookmarkCount
				// remain, so the newest, kept at index 0, survive. With 7 entries and a limit of
				// 5, the last two move, the seventh first.
				for (int i = listSize; i > maxBookmarkCount; i--) {
					bookmarkHistory.add(bookmarkList.get(bookmarkList.size() - 1));
					bookmarkList.remove(bookmarkList.size() - 1);
				}
			}
		}
	}

	/**
	 * 说明9 ：添加BookMark
	 */
	private void addBookmarkAt(String contentId, String chapterId, String position) {
		Logger.debug(logTag, "zxc addBookMark() position = " + position);
		// Evicting the tail before inserting keeps the list at or below maxBookmarkCount. The new
		// bookmark goes to index 0.
		if (bookmarkList.size() >= maxBookmarkCount) {
			bookmarkHistory.add(bookmarkList.get(bookmarkList.size() - 1));
			bookmarkList.remove(bookmarkList.size() - 1);
		}
		boolean added = false;
		// An evicted entry with the same content, chapter and location is moved back instead of
		// duplicated, keeping any fields it carries, such as a bookmarkID. The loop breaks right
		// after removing from bookmarkHistory, so the iterator is never advanced over the modified
		// list.
		Iterator it = bookmarkHistory.iterator();
		while (it.hasNext()) {
			Map bookmark = (Map) it.next();
			if (bookmark.get("contentId").equals(contentId)
					&& bookmark.get("chapterID").equals(chapterId)
					&& bookmark.get("location").equals(position)) {
				bookmarkList.add(0, bookmark);
				bookmarkHistory.remove(bookmark);
				added = true;
				break;
			}
		}
		if (!added) {
			// A new entry has no bookmarkID, and syncBookmarks treats that as not yet on the
			// server.
			Map bookmark = new HashMap();
			bookmark.put("contentId", contentId);
			bookmark.put("chapterID", chapterId);
			bookmark.put("location", position);
			bookmark.put("chapterName", currentPage.getChapterName());
			bookmarkList.add(0, bookmark);
		}
	}

	private void removeBookmarksInRange(String contentId, String chapterId, int begin, int end) {
		int size = bookmarkList != null ? bookmarkList.size() : 0;
		for (int i = 0; i < size; i++) {
			Map bookmark = (Map) bookmarkList.get(i);
			// Every location must be a decimal string. It is parsed before the content and chapter
			// check, so a non-numeric one throws NumberFormatException even for another chapter's
			// entry. Ranges are half-open: begin is included, end is not.
			int location = Integer.parseInt((String) bookmark.get("location"));
			if (bookmark.get("contentId").equals(contentId) && bookmark.get("chapterID").equals(chapterId)) {
				if (location >= begin && location < end) {
					size--;
					bookmarkList.remove(bookmark);
					bookmarkHistory.add(bookmark);
					// The removed entry's successor shifts into index i, so i and size step back
					// together to keep it from being skipped.
					i--;
				}
			}
		}
	}

	final void removeCurrentBookmark() {
		if (currentPage != null) {
			int offset = getTotalPages();
			int pageSize = currentPage.getPageSize();
			String chapterId = currentChapter2.getChapterId();
			removeBookmarksInRange(contentId, chapterId, offset, pageSize);
			bookMarkView.setMarked(false);
			bookMarkView.playMarkAnimation(false);
			toolsBar.bookmarkButton.setMarked(false);
		}
	}

	final void addCurrentBookmark() {
		int offset = getTotalPages();
		String chapterId = currentChapter2.getChapterId();
		addBookmarkAt(contentId, chapterId, String.valueOf(offset));
		bookMarkView.setMarked(true);
		bookMarkView.playMarkAnimation(true);
		toolsBar.bookmarkButton.setMarked(true);
		Logger.debug(logTag, "addBookMark() chapterID = " + chapterId + ", offset = " + offset);
	}

	/**
	 * 说明10 ：同步书签
	 */
	private void syncBookmarks() {
		// Entries dropped locally are deleted on the server only if they already have a non-empty
		// bookmarkID.
		Iterator it = bookmarkHistory.iterator();
		while (it.hasNext()) {
			Map bookmark = (Map) it.next();
			if (bookmark.get("bookmarkID") != null && !bookmark.get("bookmarkID").equals("")) {
				deleteBookmark((String) bookmark.get("bookmarkID"));
			}
		}
		// Entries without a bookmarkID, null or empty, each trigger a chapter request carrying
		// their numeric location.
		it = bookmarkList.iterator();
		while (it.hasNext()) {
			Map bookmark = (Map) it.next();
			if (bookmark.get("bookmarkID") == null || bookmark.get("bookmarkID").equals("")) {
				String chapterId = (String) bookmark.get("chapterID");
				int location = Integer.parseInt((String) bookmark.get("location"));
				fetchChapterAt(chapterId, location);
			}
		}
	}

	/**
	 * 说明 : 刷新书签状态
	 */
	final void refreshBookmarkState() {
		// While bookmarkLoading is set, the marker state is left as it is.
		if (!bookmarkLoading) {
			if (bookmarkList != null && currentChapter2 != null && currentPage != null) {
				matchedBookmark = null;
				int beginOffset = currentPage.getStartOffset();
				int endOffset = currentPage.getEndOffset();
				String chapterId = currentChapter2.getChapterId();
				// A BookPage never shows as bookmarked. Otherwise the first entry whose location
				// lies in [start, end) of the current page wins.
				if (currentPage != null && currentPage instanceof BookPage) {
					matchedBookmark = null;
				} else {
					Iterator it = bookmarkList.iterator();
					while (it.hasNext()) {
						Map bookmark = (Map) it.next();
						int location = Integer.parseInt((String) bookmark.get("location"));
						if (bookmark.get("contentId").equals(contentId)
								&& bookmark.get("chapterID").equals(chapterId)) {
							if (location >= beginOffset && location < endOffset) {
								matchedBookmark = bookmark;
								break;
							}
						}
					}
				}
				boolean setVisiblity = false;
				if (matchedBookmark != null) {
					setVisiblity = true;
				}
				if (setVisiblity == true) {
					bookMarkView.setMarked(true);
					toolsBar.bookmarkButton.setMarked(true);
				} else {
					bookMarkView.setMarked(false);
					toolsBar.bookmarkButton.setMarked(false);
				}
			}
		}
	}

	private void fetchChapterAt(String chapterId, int location) {
		AbsPresenter addBookMarkPresenter = new AddBookmarkPresenter(this, presenterHandler);
		Bundle addBookmarkBundle = new Bundle();
		addBookmarkBundle.putString("contentID", contentId);
		addBookmarkBundle.putString("chapterID", chapterId);
		addBookmarkBundle.putInt("position", location);
		addBookMarkPresenter.sendRequest(addBookmarkBundle);
	}

	/**
	 * 说明 :删除书签的方法
	 */
	private void deleteBookmark(String bookmarkId) {
		/**
		 * 创建删除书签的请求类
		 */
		DeleteBookmarkPresenter deleteBookMarkPresenter = new DeleteBookmarkPresenter(this, presenterHandler);
		Bundle deleteBookmarkBundle = new Bundle();
		deleteBookmarkBundle.putString("bookmarkId", bookmarkId);
		deleteBookMarkPresenter.sendRequest(deleteBookmarkBundle);
	}

	/**
	 * 购买接口
	 */
	private void processSubscribeResult(int event, String status) {
		Logger.trace(logTag, "BookReader.processSubscribeContentResult() entered, status=" + status + ", mToDisplayChapterID="
						+ currentChapterId + ", mSubscribeContentChapterIDLinkedList[0]="
						+ (pageHistory2.isEmpty() ? null : (String) pageHistory2.getFirst()) + ", mReaderStatus=" + loadState
						+ ", isFirstPageDisplayed=" + (currentChapter2 != null));
		String subscribeChapterId;
		// pageHistory2 is a FIFO of chapter ids awaiting a subscribe result. Each result consumes
		// one, and with none queued the displayed chapter is used.
		if (pageHistory2.isEmpty()) {
			subscribeChapterId = currentChapterId;
		} else {
			subscribeChapterId = (String) pageHistory2.removeFirst();
		}

		dismissProgress();
		switch (StringUtil.toInt(status)) {
		// These codes show a retry dialog bound to the chapter just taken from the queue, unless
		// an error dialog is already showing.
		case -1:
		case 7071:
		case 9002:
		case 9003:
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, status, new SubscribeRetryListener(this, subscribeChapterId));
			}
			break;
		// Both codes count as success: pending flips are dropped and the chapter reopens at the
		// saved offsets. Event 82 also resets chapterIndex to "1" and reloads.
		case 0:
		case 2022:
			isChapterReady = true;
			flipQueue.clear();
			Toast.makeText(context, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
			openChapter(currentChapterId, displayOffset, characterOffset, true);
			if (event == 82) {
				chapterIndex = "1";
				reloadContent();
			}
			break;
		case 2049:
			DialogUtil.showMessage(context, getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			// autoFlip is static, so clearing it affects every reader instance until it is set
			// again.
			autoFlip = false;
			finish();
			break;
		case 2053:
			autoFlip = false;
			// The product page opens only when the failed subscription was for the chapter on
			// screen.
			if (subscribeChapterId != null && subscribeChapterId.equalsIgnoreCase(currentChapterId)) {
				isReserving = false;
				gotoChapterProductInfo();
			}
			break;
		default:
			Toast.makeText(context, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
			autoFlip = false;
			finish();
		}
	}

	/**
	 * 刷新页面的方法
	 */
	private void showCurrentPage(boolean resetContent) {
		if (currentPage != null && (currentPage == null || !(currentPage instanceof BookPage)) && pageRenderer != null
				&& PageBufferPool.getInstance() != null && contentView != null) {
			BookNoteContent page = pageRenderer.getRenderedPage(currentPage);
			// When the renderer has no page for currentPage, the next chapter's page is shown
			// instead.
			if (page == null) {
				page = loadNextChapterPage();
			}
			if (page != null) {
				MebPageEntry entry = page.getPageEntry();
				if (entry != null) {
					// Notes are merged into a page entry only once. When that happens the view is
					// told to reset its content.
					if (!entry.hasFillExtraAnt()) {
						applyNotesToEntry(entry, bookNotes);
						resetContent = true;
					}
				}
			}
			contentView.showPage(PageBufferPool.getInstance().getBuffer(PageSlot.NEXT_PAGE), page, resetContent);
		}
	}

	/**
	 * 说明 ：判断内容是否缓存
	 */
	private boolean isContentCached(String contentIdId) {
		return contentIdId != null ? LocalFontManager.getInstance().contains(contentIdId) : false;
	}

	/**
	 * 更新工具菜单栏
	 */
	public void refreshViews() {
		if (toolsBar != null) {
			toolsBar.refreshTheme();
		}
		if (moreView != null) {
			moreView.refresh();
		}
		if (contentView != null) {
			contentView.refresh();
		}
		isNightMode = AppConfig.isNightMode();
	}

	/**
	 * 说明 ： 得到封面图的路径
	 */
	private String getCoverImagePath() {
		String coverImagePath = StoragePaths.getCoverCacheDir() + contentId + ".jpg";
		// cacheKey keeps the first path built and is not replaced here.
		if (cacheKey == null) {
			cacheKey = coverImagePath;
		}
		return coverImagePath;
	}

	private boolean isCoverOversized() {
		boolean isOversized = false;
		try {
			String coverImagePath = getCoverImagePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image bounds are read, so no pixels are allocated. If decoding fails the
			// bounds stay -1, their product is 1, and the cover counts as not oversized. A 480 x
			// 360 cover gives 172800 and counts as oversized.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(coverImagePath, options);
			if ((options.outWidth * options.outHeight) >= 172800) {
				isOversized = true;
			}
		} catch (OutOfMemoryError err) {
			// An out-of-memory error is reported and treated as not oversized. Other exceptions
			// are ignored and give the same result.
			String key = ErrorCodes.PREFIX + (ErrorCodes.BASE + 3);
			ErrorReporter.getInstance().report(key, "Pic is OutOfMemory Error");
		} catch (Exception ex) {
			// Do nothing here.
		}
		return isOversized;
	}

	/**
	 * @param canPlay
	 *            说明 ： 开始朗读
	 */
	private void startSpeaking(boolean canPlay) {
		ReaderSettingsManager.getInstance(this).setBookName(bookName != null ? bookName : "");
		ReaderSettingsManager.getInstance(this).setChapterId(getCurrentChapterId());
		// hasKeyGate stays false while the engine is rebuilt and becomes true just before playback
		// or pause.
		hasKeyGate = false;
		if (ttsMoreView != null) {
			ttsMoreView.updatePlayState(hasKeyGate, false, hasKeyGate);
		}
		ChapterLoadResult chapterLoadResult = ttsMoreView.getVoice(pluginMode);
		Setting.setLocationEnable(false);
		// Any previous synthesizer is destroyed before a new one is created, so only one engine is
		// held at a time.
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
		String voiceName;
		// chapterEnd false selects the local engine, using the male resource file for pluginMode
		// 11 and the female one otherwise. true selects the cloud engine.
		if (!chapterEnd) {
			initSpeechUtility();
			if (pluginMode == 11) {
				voiceName = "/sdcard/Reader_solraren/TTS/Male/Resource_xiaofeng.irf";
			} else {
				voiceName = "/sdcard/Reader_solraren/TTS/Female/Resource_xiaoyan.irf";
			}
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, synthListener);
			speechSynthesizer.setParameter("engine_type", "local");
			speechSynthesizer.setParameter("engine_start", "tts");
			voiceName = buildTtsResourcePath(voiceName);
			speechSynthesizer.setParameter("tts_res_path", voiceName);
		} else {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, synthListener);
			speechSynthesizer.setParameter("engine_type", "cloud");
		}
		speechSynthesizer.setParameter("request_audio_focus", "false");
		if (ttsMoreView != null) {
			ttsMoreView.setVoice(chapterLoadResult);
		}
		setVoiceSpeed(voiceSpeed);
		hasKeyGate = true;
		if (!canPlay) {
			pauseAndSaveProgress();
		} else {
			startTtsPlayback();
		}
		startIdleTimer();
	}

	private String buildTtsResourcePath(String resourcePath) {
		StringBuffer tempBuffer = new StringBuffer();
		tempBuffer.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.path, resourcePath));
		tempBuffer.append(",");
		// The result has the form "<resolved path>,voice_name=<name>". For the local female voice,
		// pluginMode 10, the name is xiaoyan.
		tempBuffer.append("voice_name=" + getVoiceName());
		return tempBuffer.toString();
	}

	private void loadVoiceSettings() {
		voiceSpeed = AppConfig.getVoiceSpeed();
		boolean isMaleAvailable = PluginChecker.hasMaleVoice();
		boolean isFemaleAvailable = PluginChecker.hasFemaleVoice();
		boolean preferOnline = AppConfig.isOnlineVoice();
		Logger.info("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + voiceSpeed);
		// chapterEnd here stands for the cloud engine. Online is used when preferred or when no
		// local voice is installed, but only while connected. Local codes 10 and 11 are then
		// replaced by 1.
		if (preferOnline || (!isMaleAvailable && !isFemaleAvailable)) {
			if (NetworkState.getInstance().isConnected()) {
				chapterEnd = true;
				AppConfig.setOnlineVoice(true);
				pluginMode = AppConfig.getVoiceType();
				if (pluginMode == 11 || pluginMode == 10) {
					pluginMode = 1;
				}
			} else {
				preferOnline = false;
			}
		}
		// Code 11 keeps the male voice when it is installed. Any other code prefers female, then
		// male. With neither installed it falls back to cloud voice 1, even offline.
		if (!preferOnline) {
			if (AppConfig.getVoiceType() == 11) {
				if (isMaleAvailable) {
					pluginMode = 11;
					chapterEnd = false;
				} else if (isFemaleAvailable) {
					pluginMode = 10;
					chapterEnd = false;
				} else {
					pluginMode = 1;
					chapterEnd = true;
				}
			} else if (isFemaleAvailable) {
				pluginMode = 10;
				chapterEnd = false;
			} else if (isMaleAvailable) {
				pluginMode = 11;
				chapterEnd = false;
			} else {
				pluginMode = 1;
				chapterEnd = true;
			}
		}
	}

	final void saveVoiceSettings() {
		// chapterEnd is persisted as the online-voice flag.
		AppConfig.setOnlineVoice(chapterEnd);
		AppConfig.setVoiceSpeed(voiceSpeed);
		AppConfig.setVoiceType(pluginMode);
		AppConfig.commit();
	}

	private void switchVoiceEngine(boolean preferLocal) {
		// An argument of true asks for the cloud engine, since it is compared with and copied into
		// chapterEnd. Nothing happens when that engine is already in use and speech is active.
		if (preferLocal != chapterEnd || !hasKeyGate) {
			// A cloud request while offline falls back to a local voice, or shows a network hint
			// and returns when none is installed.
			if (!preferLocal || !NetworkState.getInstance().isConnected()) {
				if (preferLocal) {
					if (!PluginChecker.hasLocalVoice()) {
						Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
				}
				boolean isMaleAvailable = PluginChecker.hasMaleVoice();
				boolean isFemaleAvailable = PluginChecker.hasFemaleVoice();
				// With no local voice the TTS management screen opens. Otherwise the current local
				// voice is kept if installed, else whichever one is installed is used.
				if (!isMaleAvailable && !isFemaleAvailable) {
					openTtsManagement(true);
				} else {
					chapterEnd = false;
					if (pluginMode == 11 && isMaleAvailable) {
						pluginMode = 11;
					} else if (pluginMode == 10 && isFemaleAvailable) {
						pluginMode = 10;
					} else if (!isMaleAvailable) {
						pluginMode = 10;
					} else {
						pluginMode = 11;
					}
					startSpeaking(false);
				}
			} else {
				chapterEnd = preferLocal;
				startSpeaking(false);
			}
		}
	}

	private void selectVoice(ChapterLoadResult type) {
		setAudioFocus(true);
		// The ids below match the pluginMode codes read by getVoiceName: 0 to 9 online, 10 local
		// female, 11 local male. Unknown types map to 1.
		boolean isLocalVoice = type == ChapterLoadResult.LOC_VOICE_FEMALE
				|| type == ChapterLoadResult.LOC_VOICE_MALE;
		int voiceId;
		switch (type) {
		case VOICE_MALE:
			voiceId = 0;
			break;
		case VOICE_FEMALE:
			voiceId = 1;
			break;
		case VOICE_NET_XIAOLING:
			voiceId = 2;
			break;
		case VOICE_NET_XIAOHUI:
			voiceId = 3;
			break;
		case VOICE_NET_XIAOYING:
			voiceId = 4;
			break;
		case VOICE_NET_XIAOXIN:
			voiceId = 5;
			break;
		case VOICE_NET_GUANGDONG:
			voiceId = 6;
			break;
		case VOICE_NET_SICHUAN:
			voiceId = 7;
			break;
		case VOICE_NET_DONGBEI:
			voiceId = 8;
			break;
		case VOICE_NET_HUNAN:
			voiceId = 9;
			break;
		case LOC_VOICE_FEMALE:
			voiceId = 10;
			break;
		case LOC_VOICE_MALE:
			voiceId = 11;
			break;
		default:
			voiceId = 1;
			break;
		}
		if (!isLocalVoice) {
			// Choosing the online voice already in use does nothing. When offline, speech switches
			// to a local voice if one is installed.
			if (voiceId != pluginMode) {
				chapterEnd = true;
				if (NetworkState.getInstance().isConnected()) {
					voiceChanged = true;
					pluginMode = voiceId;
					saveVoiceSettings();
					startSpeaking(false);
				} else if (PluginChecker.hasLocalVoice()) {
					Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
					switchVoiceEngine(false);
				} else {
					Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			boolean isMaleAvailable = PluginChecker.hasMaleVoice();
			boolean isFemaleAvailable = PluginChecker.hasFemaleVoice();
			// The same local voice, still installed, needs no restart.
			if (voiceId == pluginMode && (voiceId == 11 && isMaleAvailable || voiceId == 10 && isFemaleAvailable)) {
				return;
			} else if (!isMaleAvailable && !isFemaleAvailable) {
				openTtsManagement(true);
			} else {
				chapterEnd = false;
				if (voiceId == 11) {
					if (!isMaleAvailable) {
						openTtsManagement(true);
						return;
					}
					pluginMode = 11;
				} else if (voiceId == 10) {
					if (!isFemaleAvailable) {
						openTtsManagement(true);
						return;
					}
					pluginMode = 10;
				} else {
					if (isFemaleAvailable) {
						pluginMode = 10;
					} else {
						pluginMode = 11;
					}
				}
				startSpeaking(false);
			}
		}
	}

	private void openTtsManagement(boolean showError) {
		if (showError) {
			Toast.makeText(context, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
		}
		startActivity(new Intent(this, TTSManagement.class));
	}

	/**
	 * 说明 ：得到语音名称
	 */
	private String getVoiceName() {
		String voiceName;
		if (chapterEnd) {
			switch (pluginMode) {
			case 0:
				voiceName = "vivixiaohong";
				break;
			case 1:
				voiceName = "vixy";
				break;
			case 2:
				voiceName = "xiaoling";
				break;
			case 3:
				voiceName = "xiaohui";
				break;
			case 4:
				voiceName = "xiaorui";
				break;
			case 5:
				voiceName = "vixx";
				break;
			case 6:
				voiceName = "vixm";
				break;
			case 7:
				voiceName = "vixr";
				break;
			case 8:
				voiceName = "xiaoqian";
				break;
			case 9:
				voiceName = "vixqa";
				break;
			// Unknown online codes use the same name as code 1. Any local code other than 10 uses
			// the male name.
			default:
				voiceName = "vixy";
			}
		} else if (pluginMode == 10) {
			voiceName = "xiaoyan";
		} else {
			voiceName = "xiaofeng";
		}
		return voiceName;
	}

	/**
	 * 说明 ： 停止朗读
	 */
	final void stopSpeaking2() {
		if (speechSynthesizer != null) {
			Logger.debug("zc_1", "7859...stopSpeaking()");
			speechSynthesizer.stopSpeaking();
			// The highlight and play state are reset only when a synthesizer exists. The cursor is
			// always reset to -1.
			contentView.clearHighlight();
			hasKeyGate = false;
			if (ttsMoreView != null) {
				ttsMoreView.updatePlayState(false, false, hasKeyGate);
			}
			ReaderSettingsManager.getInstance(this).clear();
		}
		if (speakController != null) {
			speakController.reset();
		}
		isRetryable = false;
		ttsCursor = -1;
	}

	/**
	 * 说明 ：暂停朗读
	 */
	public void pauseSpeaking2() {
		if (hasKeyGate && speechSynthesizer != null) {
			speechSynthesizer.pauseSpeaking();
			ReaderSettingsManager.getInstance(this).clear();
			if (ttsMoreView != null) {
				ttsMoreView.updatePlayState(false, false, hasKeyGate);
			}
		}
		isRetryable = false;
		ttsCursor = -1;
	}

	/**
	 * 说明 ：暂停并保存进度
	 */
	final void pauseAndSaveProgress() {
		if (ttsDialog != null && ttsDialog.isShowing()) {
			ttsDialog.dismiss();
		}
		if (hasKeyGate && speechSynthesizer != null) {
			if (loadingView != null) {
				loadingView.stopLoading();
			}
			speechSynthesizer.pauseSpeaking();
			// The page text is read before playback stops and is then handed to playText.
			String utterance = getPageText(true, false);
			stopTtsPlayback();
			playText(utterance);
		}
	}

	private void sendErrorMessage(int errorCode) {
		Message msg = new Message();
		Bundle errBundle = new Bundle();
		errBundle.putInt("errorCode", errorCode);
		msg.setData(errBundle);
		msg.what = 1;
		// The error is posted only while speech is active, with what 1 and errorCode in its
		// bundle, and arrives 2000 ms later.
		if (hasKeyGate) {
			errorHandler.sendMessageDelayed(msg, 2000L);
		}
	}
}
