package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.listeningbook.FocusListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.request.PageRequester;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 阅读器
 */
public class BookReader extends CMActivity implements ReaderCallback {
	public static BookReader instance = null;

	public static boolean isActive = false;

	public static boolean autoFlip = true;

	private boolean hasPendingPlay;
	boolean hasKeyGate;
	boolean backPressed = false;

	boolean needsRelayout;
	boolean ignoreFocusChange;
	boolean isCallActive;

	boolean isRetryable;

	/** 音频焦点广播监听 */
	private BroadcastReceiver audioFocusReceiver;

	private FocusListener listeningListener;

	boolean bookmarkLoading;
	boolean isBookLocked;

	public boolean fullScreen = false;

	Context context;

	DisplayMetrics displayMetrics;

	/**
	 * UI相关
	 */
	Handler handler;
	ContentDisplayView contentView;
	BookContentLayout bookContainerLayout;
	BookFlipAnimationLayout flipLayout = null;
	ChapterListViewBook chapterListView;

	/** 工具栏 */
	public ReaderToolsBar toolsBar;
	MoreView moreView;

	private int toolbarState;

	ReaderProgressView progressView;
	TTSMoreView ttsMoreView;

	HtmlPageRenderer pageRenderer;
	ChapterInfo2Rsp prevChapter;
	ChapterInfo2Rsp currentChapter2;

	String contentId = null;
	String bookName = null;

	BookNoteContent currentPage;

	private ChapterInfo2Rsp cachedChapter = null;

	private PageRequester chapterSource = null;

	ChapterLoadResult chapterLoader;

	ChapterLoadResult fallbackChapterLoader;

	boolean chapterEnd = false;

	SpeakController speakController;
	SpeechSynthesizer speechSynthesizer;
	private ContentProductInfo productInfo;
	boolean isSpeakingPaused;

	/**
	 * book type, i.e online or local
	 */
	LoadType bookType;

	int chapterIndex2;

	int chapterCount;

	int currentChapterIndex;

	ReaderActionListener progressListener;

	GestureDetector.OnGestureListener gestureListener;

	String defaultSummary;
	ShareDialog subscribeDialog;

	List bookNotes;

	boolean isPlayingBook;

	boolean bookNotesLoaded;

	private BookNoteLoader bookNoteHelper;

	/**
	 * first page dialog
	 */
	ReaderDialog firstPageDialog;

	/**
	 * 听书断连对话框
	 */
	ReaderDialog ttsConnectDialog;

	/**
	 * bookmarks
	 */
	private BookmarkRequest bookmarkRequest;

	boolean bookmarkRequesting;

	private ArrayList bookmarksAdded;

	private ArrayList bookmarkHistory;

	/** 书目信息 **/
	private BookInfo bookInfo;

	ReaderLightSettingView lightSettingView;

	float startY;

	float horizontalSpace;

	ReaderEventListener readerEventListener;

	ReaderSeekBarController readerSettingsPanel;

	ReaderDisplaySettingView displaySettingView;

	float lineSpacing;

	float fontScale2;

	/**
	 * 关闭听书相关的工具栏
	 */
	final void closeTtsToolsBar() {
		if (toolsBar != null && !toolsBar.isClosed()) {
			ChapterLoadResult item = toolsBar.getCurrentItem();
			if (item == ChapterLoadResult.TTSBUTTON || item == ChapterLoadResult.TTSSECLET
					|| item == ChapterLoadResult.TTSTIMER) {
				// The bar animates out only when this activity is in front. Otherwise it is
				// removed at once.
				if (getCurrentActivity() == this) {
					toolsBar.dismissAnimated();
				} else {
					toolsBar.dismissImmediately();
				}
			}
			// Called whenever the bar is open, even when the item shown is not a TTS one and the
			// bar stays visible.
			onToolsBarClosed();
		}
	}

	/**
	 * 电话状态
	 */
	@Override
	public void onPhoneRing() {
		if (hasKeyGate) {
			pauseSpeaking2();
		}
	}

	@Override
	public void onPhoneIdle() {
		if (!backPressed && hasKeyGate) {
			pauseAndSaveProgress();
		}
	}

	private void detachReaderHelper() {
		ReaderSettingsManager.getInstance(this).removeListener();
	}

	private void attachReaderHelper() {
		ReaderSettingsManager.getInstance(this).setListener(readerEventListener);
	}

	/**
	 * Returns the trimmed chapter title, or an empty string when there is no chapter or title.
	 */
	private String getCurrentChapterId() {
		String id = "";
		if (currentChapter2 != null) {
			String title = currentChapter2.getChapterTitle();
			id = title == null ? "" : title.trim();
		}
		return id;
	}

	/**
	 * 注册音频焦点广播监听
	 */
	private void registerAudioFocusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc");
		filter
				.addAction("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc");

		audioFocusReceiver = new ReaderForwardReceiver(this);
		this.registerReceiver(audioFocusReceiver, filter);
		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(
				listeningListener);
	}

	private void onAudioFocusBroadcast(Context context, Intent intent) {
		// 获取Action信息
		final String action = intent.getAction();

		// 判断是否失去焦点
		if (action
				.equals("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {
			Logger.debug("zc_3", "LOSE_FOCUS=7454=" + hasKeyGate);
			if (hasKeyGate) {
				pauseSpeaking2();
			}
		} else if (action
				.equals("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc")) {
			Logger.debug("zc_3", "GET_FOCUS=7463=" + hasKeyGate);
			// Playback resumes on regaining focus only if it was active, back was not pressed and
			// no call is in progress.
			if (!backPressed && hasKeyGate && !isCallActive) {
				// ignoreFocusChange is false only while pauseAndSaveProgress runs and is left true
				// afterwards.
				ignoreFocusChange = false;
				pauseAndSaveProgress();
				ignoreFocusChange = true;
			}
		}
	}

	/**
	 * 注销音频焦点广播监听
	 */
	private void unregisterAudioFocusReceiver() {
		if (audioFocusReceiver != null) {
			unregisterReceiver(audioFocusReceiver);
			audioFocusReceiver = null;
		}

		// Always clears the focus listener, even when no receiver was registered.
		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(null);
	}

	/**
	 * 根据听书状态更新播放显示
	 */
	private void updateReaderPlayback() {
		ReaderSettingsManager.getInstance(instance)
				.setTitle(getCurrentChapterId());
		// The title is always updated. The playing or paused state is only set while hasKeyGate is
		// true.
		if (hasKeyGate) {
			if (!backPressed) {
				ReaderSettingsManager.getInstance(instance).showPlaying();
			} else {
				ReaderSettingsManager.getInstance(instance).showPaused();
			}
		}
	}

	/**
	 * start text-to-speech playback from current page
	 */
	public synchronized void startTtsPlayback() {
		if (currentPage != null && speakController != null
				&& speechSynthesizer != null && contentView != null) {
			isSpeakingPaused = false;
			isRetryable = false;
			contentView.clearSelection();
			// Earlier speech is stopped first when back was pressed.
			if (backPressed) {
				Logger.debug("zc_1", "8152...pauseSpeaking()");
				speechSynthesizer.stopSpeaking();
			}

			// The controller is reset and pointed at the current page before the text is taken.
			// The next block is queued as next_text before playText starts, so the synthesizer has
			// the following text ready.
			speakController.reset();
			speakController.setPage(currentPage);

			hasKeyGate = true;
			String pageText = getPageText(false, false);
			appendNextTtsBlock();
			playText(pageText);
		}
	}

	/**
	 * pause text-to-speech playback
	 */
	public synchronized void pauseTtsPlayback() {
		String playerState = speechSynthesizer.getParameter("tts_play_state");
		// Runs when hasKeyGate or backPressed is set, or when the player reports state "2" or "0".
		if (hasKeyGate || playerState.equals("2") || playerState.equals("0")
		 || backPressed) {
			speechSynthesizer.pauseSpeaking();
			String pageText = getPageText(true, false);
			appendNextTtsBlock();
			playText(pageText);
		}
	}

	/**
	 * append next TTS block 自动添加下一段方法。
	 */
	public synchronized void appendNextTtsBlock() {
		if (pageRenderer != null && speechSynthesizer != null && speakController != null) {
			String appendContent = speakController.getNextBlockText(currentPage);
			Logger.info("TTSPlayer", "appendNextBlockContent() appendContent = " + appendContent);
			speechSynthesizer.setParameter("next_text", appendContent);
			speechSynthesizer.setParameter("book_type",
					getResources().getString(R.string.tts_novel_type));
			speechSynthesizer.setParameter("book_title", bookName);
			DeviceInfo.recordListening(bookName, getResources().getString(R.string.tts_novel_type));
		}
	}

    /**
     * 显示听书断连对话框
     */
    private void showTtsConnectDialog(boolean rebuildSession) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.bookstore_dialog, null);

		TextView title = (TextView) dialogView.findViewById(R.id.TitleText);
		title.setText(R.string.book_reader_exit_remind);
		TextView msgTxt = (TextView) dialogView.findViewById(R.id.DialogText);
		msgTxt.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		LinearLayout noteLayout = (LinearLayout) dialogView.findViewById(R.id.line_layout);
		noteLayout.setVisibility(View.VISIBLE);
		RelativeLayout checkboxLayout = (RelativeLayout) dialogView
				.findViewById(R.id.DialogLinearLayout_checkbox);
		context.getResources().getDimension(
				R.dimen.cm_reader_dialog_width);
		context.getResources().getDimension(
				R.dimen.Common_Padding2);
		String Text = instance.getResources().getString(
				R.string.tts_connect_tip);
		msgTxt.setText(Text);
		checkboxLayout.setVisibility(View.GONE);
		// A new dialog is built on every call and replaces the stored one.
		ttsConnectDialog = new ReaderDialog(context, 0, 2);
		ttsConnectDialog
				.setCustomView(dialogView)
				.setPositiveButton(R.string.tts_connect_retry,
						new PageSwitchChoiceListener(this, rebuildSession))
				.setNegativeButton(R.string.tts_connect_cancle,
						new PageSwitchConfirmListener(this));
		ttsConnectDialog.setOnCancelListener(new PageSwitchCancelListener(this));
		ttsConnectDialog.show();
	}

	/**
	 * 获取或者释放听书焦点
	 */
	final void setAudioFocus(boolean isStartListeningService) {
		ListeningBookManager.getInstance(getApplicationContext()).requestAudioFocus(
				isStartListeningService);
		// The broadcast is sent only when focus is taken, not when it is released.
		if (isStartListeningService) {
			ListeningBookManager.getInstance(context).sendAction("action_audiofucusnamager_getcom.solraren.client");
		}
	}

	/** 获取听书焦点 */
	final boolean requestAudioFocus() {
		// Set before the request so the focus change it triggers is flagged.
		ignoreFocusChange = true;
		boolean audioFocusStatus = ListeningBookManager
				.getInstance(getApplicationContext()).requestAudioFocus(true);
		return audioFocusStatus;
	}

	private boolean isFlipLayoutHidden() {
		return flipLayout == null
				|| flipLayout.getVisibility() != View.VISIBLE;
	}

    final BookNoteContent loadNextChapterPage() {
		BookNoteContent page = null;
		if (pageRenderer != null && currentChapter2 != null) {
			int nextIndex = currentChapter2.currentPageIndex + 1;
			if (currentChapter2.hasPage(nextIndex)) {
				ChapterInfo2Rsp_PageInfo pageInfo = currentChapter2.getPageInfo(nextIndex);
				if (pageInfo != null) {
					String inputProtocol = null;
					if (nextIndex == 0) {
						String chapterContent = currentChapter2.getChapterTitle();
						try {
							if (bookType != LoadType.ONLINE) {
								// Local books pass the chapter title to the parser when the
								// content version is missing or below 2. Online books pass it only
								// when a version is present and below 2. For example "1" gives the
								// title and "2" gives null. A version that fails to parse also
								// gives the title.
								if (currentChapter2.getContentVersion() == null || Integer.parseInt(currentChapter2.getContentVersion()) < 2) {
									inputProtocol = chapterContent;
								}
							} else if (currentChapter2.getContentVersion() != null && Integer.parseInt(currentChapter2.getContentVersion()) < 2) {
								inputProtocol = chapterContent;
							}
						} catch (Exception exc) {
							exc.printStackTrace();
							inputProtocol = chapterContent;
						}
					}

					// parse html to compute layout
					String pageContent = pageInfo.getContent();
					// The parsed document is stored on the page info, so each page is parsed and
					// prepared once.
					if (pageInfo.getDocument() == null && pageContent != null) {
						// Each of these three characters becomes one space, so the content length
						// and the offsets into it stay the same.
						pageContent = pageContent.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
						HtmlDocumentRsp doc = HtmlViewer.getIntance().parseHtmlDocument(pageContent, HtmlParseType.PARSE_MEB_BOOK, true,
								pageInfo.getPageIndex(), inputProtocol);
						pageRenderer.prepareDocument(currentChapter2.getChapterId(), pageInfo.getPageId(), doc, bookType == LoadType.ONLINE, chapterSource);
						pageInfo.setDocument(doc);
					}

					// render book note page
					page = pageRenderer.createPage(currentChapter2, nextIndex);
				}
			} else if (prevChapter != null || cachedChapter != null) {
				ChapterInfo2Rsp prevOrCached = prevChapter != null ? prevChapter : cachedChapter;
				// pre-check available next chapter's first page
				String chapterId = currentChapter2.getNextChapterId();
				if (chapterId != null && chapterId.equalsIgnoreCase(prevOrCached.getChapterId())) {
					ChapterInfo2Rsp_PageInfo pageInfo = prevOrCached.getPageInfo(0);
					if (pageInfo != null) {
						String content = prevOrCached.getChapterTitle();
						String template = null;
						try {
							if (bookType != LoadType.ONLINE) {
								if (prevOrCached.getContentVersion() == null || Integer.parseInt(prevOrCached.getContentVersion()) < 2) {
									template = content;
								}
							} else if (prevOrCached.getContentVersion() != null && Integer.parseInt(prevOrCached.getContentVersion()) < 2) {
								template = content;
							}
						} catch (Exception exc) {
							exc.printStackTrace();
							template = content;
						}

						// parse html to compute layout
						String pageContent = pageInfo.getContent();
						if (pageInfo.getDocument() == null && pageContent != null) {
							pageContent = pageContent.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
							HtmlDocumentRsp doc = HtmlViewer.getIntance().parseHtmlDocument(pageContent, HtmlParseType.PARSE_MEB_BOOK, true,
									0, template);
							pageRenderer.prepareDocument(prevOrCached.getChapterId(), pageInfo.getPageId(), doc, bookType == LoadType.ONLINE, chapterSource);
							pageInfo.setDocument(doc);
						}

						// render book note page
						page = pageRenderer.createPage(prevOrCached, 0);
					}
				}
			}
		}

		return page;
	}

    /**
     * 获取预申码书籍的书目信息
     */
	private BookInfo getPresetBookInfo() {
		if (bookInfo != null) {
			bookInfo = DownloadDataManager.getInstance().getTaskWithParts(contentId);
			String bookComment = bookInfo.bookSource;
			if (bookComment != null && bookComment.contains("pre_")) {
				return bookInfo;
			}
		}
		return null;
	}

	public void onVoiceSelected(String voiceType) {
		if (ttsMoreView == null && !hasKeyGate) {
			showTtsMoreView(false);
		}
		// The engine switch always runs. Only "0401" and "0402" then pick a voice, and other
		// values select none.
		switchVoiceEngine(false);
		if ("0401".equals(voiceType)) {
			selectVoice(ChapterLoadResult.LOC_VOICE_MALE);
		} else if ("0402".equals(voiceType)) {
			selectVoice(ChapterLoadResult.LOC_VOICE_FEMALE);
		}
	}

	/**
	 * show first page dialog
	 */
	final void showFirstPageDialog() {
		// The dialog is built once and reused. It is shown only if it is not already showing.
		if (firstPageDialog == null) {
			String message = instance.getResources().getString(
					R.string.readlocal_first_chapter);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(R.layout.bookstore_dialog, null);

			TextView title = (TextView) dialogView.findViewById(R.id.TitleText);
			title.setTextColor(ColorUtil.getColor(R.color.blue));
			title.setText(context.getResources().getString(
					R.string.book_reader_fist_page_title));
			TextView msgTxt = (TextView) dialogView.findViewById(R.id.DialogText);
			msgTxt.setTextColor(ColorUtil.getColor(R.color.black));
			RelativeLayout checkboxLayout = (RelativeLayout) dialogView
					.findViewById(R.id.DialogLinearLayout_checkbox);
			TextView checkBoxTxt = (TextView) dialogView.findViewById(R.id.DialogText_checkbox);
			checkBoxTxt.setTextColor(ColorUtil.getColor(R.color.black));
			msgTxt.setText(message);
			checkboxLayout.setVisibility(View.GONE);
			firstPageDialog = new ReaderDialog(context, 0, 2);
			firstPageDialog.setCustomView(dialogView);
			firstPageDialog.setCanceledOnTouchOutside(false);
			firstPageDialog.setPositiveButton(R.string.readlocal_confirm, new FirstPageConfirmListener(this))
					.setNegativeButton(R.string.readlocal_cancel, new FirstPageCancelListener(this));
			firstPageDialog.setOnCancelListener(new FirstPageDismissListener(this));
		}
		if (!firstPageDialog.isShowing()) {
			firstPageDialog.show();
		}
	}

	/**
	 * reopen current chapter
	 */
	final void reopenLastChapter() {
		if (chapterSource != null) {
			Intent intent = getIntent();
			// Reuses the launch intent and restarts at chapter number 0 by calling onNewIntent
			// directly.
			intent.putExtra("CHAPTER_ID_TAG", chapterSource.getChapterId());
			intent.putExtra("CHAPTER_NUM_TAG", 0);
			onNewIntent(intent);
		}
	}

	public boolean isChapterListReady() {
		// Reports ready when no chapter list view exists.
		return chapterListView != null ? ChapterListViewBook.chaptersLoaded : true;
	}

    public boolean isBookStateBusy() {
		return bookContainerLayout != null && !bookContainerLayout.isLayoutDone();
	}

	/**
	 * show text-to-speech controls
	 *
	 * @param result
	 */
	private void showTtsControls(ChapterLoadResult result) {
		if (!bookmarkLoading && handler != null) {
			// Created once and added to the tools bar. Later calls reuse it.
			if (progressView == null) {
				progressView = new ReaderProgressView(context);
				progressView.setScreenSize(displayMetrics.widthPixels, displayMetrics.density);
				progressView.setActionListener(progressListener);
				toolsBar.addPanel(progressView);
			}

			needsRelayout = false;
			// The progress view and loader fields reset only when the bar is hidden or showing
			// another item, so reopening the same panel keeps its state.
			if (!toolsBar.isShowing() || toolsBar.getCurrentItem() != result) {
				progressView.update(currentPage, true, false);
				fallbackChapterLoader = null;
				chapterLoader = null;
				progressView.setTracking(false);
			}
			toolsBar.showPanel(progressView, result, false);
		}
	}

	final boolean initSpeechUtility() {
		StringBuffer param = new StringBuffer();
		param.append("appid=YOUR_APP_ID");
		param.append(",besturl_search=0,server_url="
				+ "http://speech-server.example/msp.do");
		param.append(",lib_name=msc_heyuedu");
		SpeechUtility.createUtility(BookReader.this, param.toString());

		// Always returns true.
		return true;
	}

	/**
	 * 书签请求状态
	 */
	public boolean isRecentlyReadActive() {
		return bookmarkRequest != null && bookmarkRequesting;
	}

    /**
     * 显示预申码下载对话框
     */
	private void showPresetBookDialog() {
		BookInfo preSetBookInfo = DownloadDataManager.getInstance().getTaskByKey(contentId);
		// The full-book dialog is shown only for tasks whose extra params contain
		// "isPreSetBook=1". Otherwise a toast is shown.
		if (preSetBookInfo != null && preSetBookInfo.extraParams.contains("isPreSetBook=1")) {
			// 显示对话框,提示用户可以下载完整图书
			PresetBookDialog.newInstance(preSetBookInfo).showDialog(getSupportFragmentManager(), "preset");
		} else {
			Toast.makeText(this, R.string.preset_book_full_downloaded, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * load book notes for current book
	 */
	public void loadBookNotes() {
		// A running loader is cancelled first so only one load is in flight.
		if (bookNoteHelper != null) {
			bookNoteHelper.cancel();
			bookNoteHelper = null;
		}
		// Set when loading starts, not when it finishes.
		bookNotesLoaded = true;
		isBookLocked = false;
		bookNoteHelper = new BookNoteLoader(this, contentId, new BookNoteLoadCallback(this));
	}

    /**
	 * apply all book notes to given page
	 *
	 * @param noteContent
	 * @param list
	 */
	private void applyNotesToPage(BookNoteContent noteContent, List list) {
		MebPageEntry entry;

		if (noteContent != null && (entry = noteContent.getPageEntry()) != null) {
			applyNotesToEntry(entry, list);
		}
	}

	/**
	 * apply all book notes to given page
	 *
	 * @param entry
	 * @param list
	 */
	private void applyNotesToEntry(MebPageEntry entry, List list) {
		// Old extra annotations are always dropped first, so calling this again rebuilds the
		// page's notes rather than duplicating them.
		entry.clearExtraAnnotations();
		if (list != null) {
			String chapterId = entry.getChapterId();
			int start = entry.getOffset();
			int end = start + entry.getContentLength();
			start = entry.transformOffset(start, true);
			end = entry.transformOffset(end, true);
			Iterator iter = list.iterator();
            while (iter.hasNext()) {
				BookNote bookNote = (BookNote) iter.next();
				if (bookNote.getChapterId() != null && bookNote.getChapterId().equalsIgnoreCase(chapterId)) {
					int bookNote_start = bookNote.getStartOffset();
					int bookNote_end = bookNote.getEndOffset();
					// A note overlaps the page when the half-open ranges intersect. For example,
					// page range 15..40 and note 10..20 overlap because 15 < 20 and 40 > 10, but a
					// note ending exactly at 15 does not. The page range is converted with
					// transformOffset(..., true) before the test, and the note's offsets are
					// converted with false only after it passes.
					if (start < bookNote_end && end > bookNote_start) {
						bookNote_start = entry.transformOffset(bookNote_start, false);
						bookNote_end = entry.transformOffset(bookNote_end, false);
						BookNoteAnnotation annotion = new BookNoteAnnotation(bookNote
								.getNoteId(), bookNote_start, bookNote_end, bookNote.getSummary(), bookNote.getNoteText());
						annotion.setRelatedData(bookNote);
						entry.addExtraAnnotion(annotion);
					}
				}
			}
		}
		// Set even when the list is null, so the page counts as filled after its old annotations
		// were cleared.
		entry.setHasFillExtraAnt(true);
	}

	/**
	 * 笔记是否已开始加载
	 */
	public boolean isBookNotesLoaded() {
		return bookNotesLoaded;
	}

    private List filterOverlappingNotes(String chapterId, int start, int end, List list) {
		List list2 = null;

		if (list != null) {
			Iterator iter = list.iterator();
            while (iter.hasNext()) {
				BookNote bookNote = (BookNote) iter.next();
				// Uses the same half-open overlap test as applyNotesToEntry. Returns null rather
				// than an empty list when nothing matches.
				if (chapterId != null && bookNote.getChapterId() != null && bookNote.getChapterId().equalsIgnoreCase(chapterId)) {
					int bookNote_start = bookNote.getStartOffset();
					if (start < bookNote.getEndOffset() && end > bookNote_start) {
						if (list2 == null) {
							list2 = new ArrayList();
						}
						list2.add(bookNote);
					}
				}
			}
		}
		return list2;
	}

	/**
	 * Merge overlapping notes as one action
	 *
	 * @param chapterId
	 * @param start
	 * @param end
	 * @param selectedText
	 * @param noteText
	 * @return
	 */
	private BookNote mergeNotes(String chapterId, int start, int end,
	                            String selectedText, String noteText) {
		List notes = null;
		StringBuilder noteTextBuilder;
		String summary;
		summary = selectedText;

		if (bookNotes != null && bookNotes.size() > 0) {
            // search for overlapping notes
			notes = filterOverlappingNotes(chapterId, start, end, bookNotes);
			if (notes != null && notes.size() > 0) {
				BookNote firstNote = null;
				BookNote lastNote = null;

				noteTextBuilder = new StringBuilder("");
				Iterator iter = notes.iterator();
				while (iter.hasNext()) {
					BookNote note = (BookNote) iter.next();
                    String noteContent;
					// Deleted notes neither widen the range nor add text, but they stay in the
					// list passed to the merged BookNote.
					if (note.isDeleted()) {
						continue;
					}

                    int noteStart = note.getStartOffset();
					int noteEnd = note.getEndOffset();

					// Start and end only widen. With a selection of 30..50 and notes 20..35 and
					// 45..60, the range grows to 20..60, the first note is 20..35 and the last is
					// 45..60.
					if (noteStart < start) {
						firstNote = note;
						start = noteStart;
					}
					if (noteEnd > end) {
						lastNote = note;
						end = noteEnd;
					}

					noteContent = note.getNoteText();
					if (noteContent != null) {
						noteTextBuilder.append(noteContent);
					}
				}

				if (noteText != null) {
					// The new note text goes before the text of the notes it merges with.
					noteTextBuilder.insert(0, noteText);
				}
				noteText = noteTextBuilder.toString();

				// first and/or last overlapping notes found
				if (firstNote != null && lastNote != null) {
					if (firstNote != lastNote) {
						// Summary of the example: first summary + view text 35..45 + last summary.
						// If the two notes touch or cross, the selected text is used instead.
						if (firstNote.getEndOffset() < lastNote.getStartOffset()) {
							summary = firstNote.getSummary() + contentView.getText(firstNote.getEndOffset(), lastNote.getStartOffset())
									+ lastNote.getSummary();
						} else {
							// unexpected overlapping
							summary = selectedText;
						}
					} else {
						summary = firstNote.getSummary();
					}
				} else if (firstNote != null && lastNote == null) {
					summary = firstNote.getSummary() + contentView.getText(firstNote.getEndOffset(), end);
				} else if (firstNote == null && lastNote != null) {
					summary = contentView.getText(start, lastNote.getStartOffset()) + lastNote.getSummary();
				} else {
					// Reached when notes overlap but none reaches outside the selection, so the
					// summary falls back to defaultSummary.
					summary = defaultSummary;
				}
			} else {
				notes = null;
			}
		}

		// Summary and note text longer than 256 characters are cut to their first 255.
		if (summary != null && summary.length() > 256) {
			summary = summary.substring(0, 255);
		}
		if (noteText != null && noteText.length() > 256) {
			noteText = noteText.substring(0, 255);
		}
		return new BookNote(contentId, chapterId, start, end, summary, noteText, notes);
	}

	/**
	 * 删除笔记
	 *
	 * @param note
	 */
	public void removeBookNote(BookNote note) {
		if (bookNotes != null && note != null && bookNotes.contains(note)) {
			bookNotes.remove(note);
			refreshNotes();
			isBookLocked = true;
			if (chapterListView != null) {
				chapterListView.refreshTab("0");
			}
		}
	}

	/**
	 * 查找笔记ID
	 *
	 * @param chapterId
	 * @param start
	 * @param end
	 * @return
	 */
	public String findNoteId(String chapterId, int start, int end) {
		String noteId = null;
		if (bookNotes != null && bookNotes.size() != 0) {
			Iterator iter = bookNotes.iterator();
            while (iter.hasNext()) {
				BookNote bookNote = (BookNote) iter.next();
				if (chapterId != null && chapterId.equalsIgnoreCase(bookNote.getChapterId())) {
					// Only an exact match on both offsets counts. The chapter is compared ignoring
					// case, and the first match wins.
					if (start == bookNote.getStartOffset() && end == bookNote.getEndOffset()) {
						noteId = bookNote.getNoteId();
						break;
					}
				}
			}
		}
		return noteId;
	}

	/**
	 * 添加笔记
	 *
	 * @param bookNote
	 */
	public void addBookNote(BookNote bookNote) {
		if (bookNote != null) {
			if (bookNotes == null) {
				bookNotes = new ArrayList();
			}
			// Duplicates by equals are ignored. New notes go to the front of the list.
			if (!bookNotes.contains(bookNote)) {
				bookNotes.add(0, bookNote);
				refreshNotes();
				isBookLocked = true;
				if (chapterListView != null) {
					chapterListView.refreshTab("0");
				}
			}
		}
	}
}
