package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderPageListener;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PlayerService;
import com.obletec.bplusc.reader.page.BookPage;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageBuffer;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reader activity for online books. It keeps the displayed page and chapter, drives page display,
 * speech, downloads and layout settings, and publishes itself through the static instance.
 */
public class BookReader extends CMActivity implements ReaderCallback {
    public static boolean isEnabled = true;

    public static BookReader instance = null;

    private ChapterInfo2Rsp currentChapter;

    // currently displayed page response
    ChapterInfo2Rsp currentChapter2;

    ChapterInfo2Rsp prevChapter;

    ChapterInfo2Rsp previewChapter;

    ChapterInfo2Rsp nextChapter;

    // currently displayed page
    PageContent currentPage;

    HtmlPageRenderer pageRenderer;

    int viewHeight;

    float fontScale;

    ReaderDisplaySettingView displaySettingView;

    ReaderProgressView progressView;

    ReaderLightSettingView lightSettingView;

    MoreView moreView;

    TTSMoreView ttsMoreView;

    // reader theme, 5 is night mode
    int themeIndex;

    boolean hasKeyGate;

    private int pluginMode;

    PageFlipWidget pageFlipWidget;

    ContentDisplayView contentView;

    PullAddBookMarkView bookMarkView;

    Context context;

    /**
     * 语音合成对象
     */
    SpeechSynthesizer speechSynthesizer;

    SpeakController speakController;

    private String validDownloadAttribute;

    int pageNumber;

    private int fontSize;

    ChapterListViewBook chapterListView;

    private boolean backKeyPending;

    boolean readerPaused;

    private ClockTimer listeningBookHelper;

    BookBottomMrc bottomMrcView;

    private TTSModeSelectView ttsModeSelectView;

    private KeyEventHandler bookNoteSync;

    private BookNoteLoader bookNoteHelper;

    List bookNotes;

    boolean pendingTtsResume;

    public ReaderToolsBar toolsBar;

    public LoadingDialog loadingView;

    private String lastChapterId = null;

    // full screen or normal screen
    public boolean fullScreen = false;

    private Dialog alertDialog = null;

    String bigLogoUrl = null;

    // the contentId of book in presence state
    String contentId = null;

    // the chapterId of book in presence state
    String chapterId = null;

    // the bookname of book in presence state
    String bookName = null;

    String chargeMode = null;

    String downloadAttribute = "0";

    String authorName = null;

    private LinkedList backupResourceUrlQueue = new LinkedList<>();

    private ChapterInfo2Rsp cachedChapter = null;

    private ChapterInfo2Rsp cachedChapter2 = null;

    private LinkedList pageHistory2 = new LinkedList<>();

    private LinkedList flipQueue = new LinkedList<>();

    // page data cache
    Hashtable chapterCache = new Hashtable<>();

    private String catalogId = null;

    private String baseUrl = null;

    boolean backPressed = false;

    boolean chapterEnd = false;

    String logTag = "BookReader";

    private boolean settingsApplied;

    boolean needExitFullScreen;

    protected String bookId;

    ReaderAction progressAction;

    ReaderAction lastProgressAction;

    boolean isReady;

    private boolean autoBookmarkEnabled;

    private boolean cacheValid;

    private boolean bookmarkPending;

    boolean isSpeakingPaused;

    boolean pageDisplayed;

    boolean themeChanged;

    Boolean isTtsEnabled;

    PageSlot pageFlipState;

    private boolean isPreset;

    boolean isWaitingNext;

    private boolean loadTimerActive;

    boolean forceRedraw;

    boolean isTtsStarted;

    private boolean listeningStarted;

    private String listeningContentId;

    boolean isRetryable;

    private ReaderPageListener ttsListener;

    ReaderModeListener modeListener;

    TtsEventListener moreListener;

    boolean needRelayout;

    private ClockCallback listeningListener2;

    boolean awaitingEnd;

    /**
     * Shows currentPage and brings every dependent control, speech state and bookmark up to date.
     */
    private void showScreenPageContent() {
        // The online-load timer is ended once, on the first page shown after it was started.
        if (loadTimerActive) {
            Logger.d(logTag, "zxc time_bookReadOnlineLoad end");
            Analytics.onEventEnd(context, "time_bookReadOnlineLoad", (Map) null);
            loadTimerActive = false;
        }
        // The condition parses as null page OR (not loaded AND empty). It is reported only, and
        // display continues.
        if (currentPage == null || !currentPage.isLoaded() && currentPage.isEmptyPage()) {
            ErrorReporter.getInstance().report(ErrorCodes.PREFIX + (ErrorCodes.BASE + 30),
                    "showScreenPageContent() is Empty page contentId = " + contentId
                            + " bookName = " + bookName + " chapterId= " + chapterId);
        }

        if (null != chapterListView && !chapterListView.isLoaded()) {
            openChapterDetail();
        }

        if (currentPage != null && null != contentView) {
            if (null != bookNoteSync) {
                bookNoteSync.setPage(currentPage);
                bookNoteSync.setBookInfo(bookName, bigLogoUrl, authorName);
            }

            if (null == bookNoteHelper) {
                loadBookNotes();
            }

            if (chapterListView != null && chapterListView.isRefreshPending()) {
                chapterListView.refresh();
            }

            // 章节不允许加书签的时候隐藏
            Boolean flag = false;
            if (currentPage instanceof BookPage || currentPage.canAddBookmark()) {
                flag = true;
            }
            if (null != bookMarkView) {
                bookMarkView.setAddEnabled(flag);
            }
            updateReaderPlayback();

            if (needExitFullScreen) {
                setFullScreen(false);
            }

            refreshBookmarkState();

            // 判断当前正文是否已填充划线信息
            boolean fillData = false;
            // Note underlines are applied once per entry. fillData tells drawPage that the entry
            // was just filled.
            MebPageEntry pageEntry = currentPage.getPageEntry();
            if (null != pageEntry && false == pageEntry.hasFillExtraAnt()) {
                applyNotesToEntry(pageEntry, bookNotes);
                fillData = true;
            }

            contentView.drawPage(PageBufferPool.getInstance().getBuffer(pageFlipState),
                    currentPage,
                    fillData);
            Boolean downloadFlag = false;
            if (null != bottomMrcView) {
                downloadFlag = bottomMrcView.isPanelVisible() && bottomMrcView.hasDownload();
            }
            contentView.updatePageInfo(currentPage,
                    false,
                    downloadFlag,
                    forceRedraw);

            // Set only after the page has been drawn and its info updated.
            isReady = true;
            updateDownloadAttribute();

            // 刷新拖动条
            if (progressView != null && toolsBar != null && toolsBar.isShowing()) {
                // SEEKBAR keeps the progress view in dragging state across redraws. The button
                // actions are one-shot and are cleared once handled, so lastProgressAction is null
                // after a button.
                if (toolsBar.getCurrentAction() == ReaderAction.PROGRESSBUTTON) {
                    progressView.update(currentPage, true, false);
                    if (toolsBar != null) {
                        if (progressView.isDragging()) {
                            toolsBar.refreshProgress();
                        }
                    }
                    if (progressAction != null) {
                        switch (progressAction) {
                            case SEEKBAR:
                                progressView.setDragging(true);
                                break;
                            case PREBUTTON:
                            case NEXTBUTTON:
                            case RESETBUTTON:
                                progressAction = null;
                                progressView.setDragging(false);
                                break;
                            default:
                                break;
                        }
                    }
                    lastProgressAction = progressAction;
                }
            }

            if (null != chapterListView) {
                chapterListView.setCurrentChapter(currentChapter2.getChapterId(), currentChapter2.chapterName);
            }

            // "4" is used when there is no synthesizer. Every branch that reads currentState also
            // requires a synthesizer, so this default never drives a decision by itself.
            String currentState = "4";
            if (null != speechSynthesizer) {
                currentState = speechSynthesizer.getParameter("tts_play_state");
            }

            // The speech branches are checked in priority order, and only one runs. A paused flag
            // is consumed once and leaves speech alone. Otherwise a page awaited by speech resumes
            // it. Otherwise a retryable state restarts speech from this page. Otherwise the
            // default handling below runs.
            if (isSpeakingPaused) {
                isSpeakingPaused = false;

            } else if (isWaitingNext
                    && currentPage != null && currentPage.isPageReady()) {
                resumeFromPause();

            } else if (isRetryable && speakController != null) {
                pendingTtsResume = false;
                stopSpeaking();
                startTtsPlayback();

            } else {
                pendingTtsResume = false;

                if (hasKeyGate && !backPressed && speakController != null && speechSynthesizer != null) {
                    // isPlayingFlag is 1 when the play state is "2" or "0", and 0 for any other
                    // state. The network prompt replaces a restart only at chapter end, with the
                    // plugin not installed, the network unavailable and isPlayingFlag 0.
                    int isPlayingFlag = !currentState.equals("2") && !currentState.equals("0") ? 0 : 1;
                    if (chapterEnd && !PluginChecker.isInstalled()
                            && !NetworkState.getInstance().isAvailable() && isPlayingFlag == 0) {
                        if (speakController != null) {
                            speakController.showNetworkPrompt();
                        }
                    } else {
                        stopSpeaking();
                        startTtsPlayback();
                    }
                } else if (null != speechSynthesizer
                        && (currentState.equals("4") || currentState.equals("3"))) {
                    stopSpeaking();
                }
            }

            if (isTtsEnabled) {
                Logger.d("reader_tts", "showScreenPageContent");
                startTts(false);
            }
        }

        // An automatic bookmark is added only when autoBookmarkEnabled, bookmarkPending and
        // cacheValid are all true. If the bookmarked page is page 0 of a chapter with no content
        // yet, the next chapter is loaded and the method returns early. That skips the invalidate,
        // pageDisplayed, the isWaitingNext and needRelayout handling, and the awaitingEnd reset
        // below.
        if (autoBookmarkEnabled && bookmarkPending && cacheValid) {
            bookmarkPending = false;
            addBookmark(false);
            saveReadingProgress();
            if (currentChapter2 != null) {
                if (currentPage != null && currentPage.getPageIndex() == 0) {
                    if (currentChapter2.getChapterContent() == null) {
                        loadNextChapter();
                        return;
                    }
                }
            }
        }
        // Cleared on every path that reaches here, so a pending bookmark request never carries
        // over to a later page display.
        bookmarkPending = false;

        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
        pageDisplayed = true;
        // Cleared here because it was read above to decide whether to resume speech.
        if (isWaitingNext) {
            isWaitingNext = false;
        }
        if (needRelayout) {
            resetPageFlip();
        }
        // Reset on every path that reaches the end. The early return above skips it.
        awaitingEnd = false;
    }

    // 设置更多菜单中下载按钮的显示状态
    private void updateDownloadAttribute() {
        if (null != currentChapter2) {
            downloadAttribute = currentChapter2.downloadAttribute;
            Logger.d("reader_dl",
                    "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + currentChapter2.downloadAttribute);
            // validDownloadAttribute keeps the first "0", "1" or "2" seen and is never overwritten
            // here. Later chapters change downloadAttribute, which drives the menu, but not the
            // value that startCurrentDownload acts on.
            if (("1".equals(downloadAttribute)
                    || "2".equals(downloadAttribute)
                    || "0".equals(downloadAttribute))
                    && validDownloadAttribute == null) {
                validDownloadAttribute = downloadAttribute;
            }

            Logger.d("reader_dl", "bookreader...2138..validDownloadAttribute=" + validDownloadAttribute);

            // The download item is hidden for "0" or null and shown for every other value,
            // including values other than "1" and "2".
            if (moreView != null) {
                if (downloadAttribute != null) {
                    if ("0".equals(downloadAttribute)) {
                        moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.GONE);
                    } else {
                        moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.VISIBLE);
                    }
                } else {
                    moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.GONE);
                }
            }
        }
    }

    // 获取当前页面用于朗读的文本
    private String getPageText(boolean flag, boolean debugLog) {
        // Returns null when there is no page or the page is a BookPage. For other pages
        // speakController must be non-null. flag picks the text from the current position instead
        // of the whole page.
        String pageText = null;
        if (currentPage != null && !(currentPage instanceof BookPage)) {
            if (null == speakController.pageContent) {
                speakController.loadPageContent(currentPage);
            }
            if (flag) {
                pageText = speakController.getTextFromPosition(currentPage);
            } else {
                pageText = speakController.getFullPageText(currentPage);
            }

        }
        return pageText;
    }

    // 刷新当前界面
    final void refreshCurrentPage() {
        if (null != currentPage) {
            updateDownloadAttribute();

            refreshBookmarkState();

            contentView.drawPage(PageBufferPool.getInstance().getBuffer(pageFlipState),
                    currentPage,
                    true);
            Boolean isDownload = false;
            if (null != bottomMrcView) {
                isDownload = bottomMrcView.isPanelVisible() && bottomMrcView.hasDownload();
            }
            contentView.updatePageInfo(currentPage,
                    true,
                    isDownload,
                    false);
            // 刷新拖动条
            if (progressView != null && toolsBar != null && toolsBar.isShowing()) {
                if (toolsBar.getCurrentAction() == ReaderAction.PROGRESSBUTTON) {
                    progressView.update(currentPage, true, false);
                    if (toolsBar != null) {
                        if (progressView.isDragging()) {
                            toolsBar.refreshProgress();
                        }
                    }
                    if (progressAction != null) {
                        switch (progressAction) {
                            case SEEKBAR:
                                progressView.setDragging(true);
                                break;
                            case PREBUTTON:
                            case NEXTBUTTON:
                            case RESETBUTTON:
                                progressAction = null;
                                progressView.setDragging(false);
                                break;
                            default:
                                break;
                        }
                    }
                    lastProgressAction = progressAction;
                }
            }

            if (null != chapterListView && null != currentChapter2) {
                chapterListView.setCurrentChapter(currentChapter2.getChapterId(), currentChapter2.chapterName);
            }
        }

        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
    }

    /**
     * Start the download content request.
     */
    final void startCurrentDownload() {
        BookInfo bookInfo = null;
        // A preset book always takes the "2" path with no BookInfo, so the download map is built
        // from this activity's fields and IS_PRESET is true. Otherwise a preset BookInfo, if
        // present, is used in place of the fields.
        if (isPreset) {
            validDownloadAttribute = "2";
        } else {
            bookInfo = getPresetBookInfo();
        }
        // "2" sends a bundle with DownloadType 1. "1" goes through startDownloadContent with type
        // 2. Any other value, including null, only shows a toast.
        if ("2".equals(validDownloadAttribute)) {
            ArrayList downloadDatas = new ArrayList<>();
            if (null != bookInfo) {
                bookInfo.downloadStatus = 0;
                downloadDatas.add(bookInfo);
            } else {
                HashMap download = new HashMap<>();
                download.put("contentID", contentId);
                download.put("authorName", "");
                download.put("catalogId", catalogId);
                download.put("contentName", bookName);
                download.put("bigLogo", bigLogoUrl);
                download.put("chargeMode", chargeMode);
                download.put("contentType", "1");
                downloadDatas.add(DownloadContentController.buildContent(download, 1));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("datas", downloadDatas);
            bundle.putString("imageUrl", bigLogoUrl);
            bundle.putInt("DownloadType", 1);
            bundle.putBoolean("IS_PRESET", isPreset);
            DownloadContentController.getInstance(this).startDownload(bundle);
        } else if ("1".equals(validDownloadAttribute)) {
            HashMap downloadMap = new HashMap<>();
            if (null != bookInfo) {
                downloadMap.put("contentID", bookInfo.contentId);
                downloadMap.put("authorName", "");
                downloadMap.put("catalogId", bookInfo.catalogId);
                downloadMap.put("contentName", bookInfo.contentName);
                downloadMap.put("bigLogo", bookInfo.bigLogo);
                downloadMap.put("chargeMode", String.valueOf(bookInfo.chargeMode));
                downloadMap.put("contentType", "1");
            } else {
                downloadMap.put("contentID", contentId);
                downloadMap.put("authorName", "");
                downloadMap.put("catalogId", catalogId);
                downloadMap.put("contentName", bookName);
                downloadMap.put("bigLogo", bigLogoUrl);
                downloadMap.put("chargeMode", chargeMode);
                downloadMap.put("contentType", "1");
            }

            startDownloadContent(downloadMap, 2);
        } else {
            Toast.makeText(context,
                    getString(R.string.no_download_chapter),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 收听模式切换
     */
    protected void showTtsModeSelect() {
        if (null == ttsModeSelectView) {
            ttsModeSelectView = new TTSModeSelectView(this.context);
            ttsModeSelectView.setModeListener(this.modeListener);
        }
        // The mode-select panel appears only when speech has started and a listening book exists.
        // In every other case speech starts directly.
        if (isTtsStarted) {
            if (hasListeningBook()) {
                toolsBar.showPanel(ttsModeSelectView, ReaderAction.TTSSECLET);
                startIdleTimer();
            } else {
                startTts(true);
            }
        } else {
            startTts(true);
        }
    }

    /**
     * 即时收听界面出现
     */
    protected void showTtsMoreView(boolean showTopBar) {
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setPageListener(ttsListener);
            ttsMoreView.setEventListener(this.moreListener);
        }

        // The timer is created once but gets the callback again on every call.
        if (this.listeningBookHelper == null) {
            listeningBookHelper = new ClockTimer();
        }
        listeningBookHelper.setCallback(listeningListener2);

        toolsBar.showPanel(ttsMoreView, ReaderAction.TTSBUTTON, showTopBar);

        if (toolsBar.isShowing() || isTtsEnabled) {
            // Speech is restarted unless there is a synthesizer, the key gate is set, and the play
            // state is "1", "2" or "3". isTtsEnabled is then cleared, so the auto-start from
            // showScreenPageContent runs only once.
            if (null == speechSynthesizer || !hasKeyGate
                    || (!speechSynthesizer.getParameter("tts_play_state").equals("2")
                    && !speechSynthesizer
                    .getParameter("tts_play_state").equals("3")
                    && !speechSynthesizer
                    .getParameter("tts_play_state").equals("1"))) {
                loadVoiceSettings();
                saveVoiceSettings();
                startSpeaking(true);
                if (ttsMoreView != null) {
                    ttsMoreView.setSelectedMode(ttsMoreView.getModeIndex(pluginMode));
                }
                ReaderSettingsManager settingsManager = ReaderSettingsManager.getInstance(this);
                settingsManager.setCoverUrl(bigLogoUrl);
                settingsManager = ReaderSettingsManager.getInstance(instance);
                settingsManager.refresh();
            }
            isTtsEnabled = false;
        }

        ttsMoreView.setChapterEnd(chapterEnd);
        startIdleTimer();
    }

    /**
     * Start the download content.
     *
     * @param data The download parameter.
     */
    private void startDownloadContent(HashMap data, int downLoadType) {
        // 构造书籍对象
        ArrayList downloadDatas = new ArrayList<>();
        // A preset BookInfo found here takes precedence over data, but imageUrl and contentType
        // still come from data.
        BookInfo book = getPresetBookInfo();
        if (null != book) {
            book.downloadStatus = 0;
            downloadDatas.add(book);
        } else {
            downloadDatas.add(DownloadContentController.buildContent(data, downLoadType));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", downloadDatas);
        bundle.putInt("DownloadType", downLoadType);
        bundle.putString("imageUrl", (String) data.get("bigLogo"));
        bundle.putString("contentType", (String) data.get("contentType"));
        // is_have_ordered is put in the bundle only as false, and only when the map holds "0". Any
        // other value leaves the key absent.
        if ("0".equalsIgnoreCase((String) data.get("is_have_ordered"))) {
            bundle.putBoolean("is_have_ordered", false);
        }
        DownloadContentController.getInstance(this.context).startDownload(bundle);
    }

    /**
     * 跳转到听书页面
     */
    final void startListeningBook() {
        Intent intent = new Intent(this.context, ListeningBookActivity.class);
        ListeningBookInfo listeningInfo = null;

        if (bottomMrcView != null) {
            listeningInfo = bottomMrcView.getListeningBookInfo();
        }

        if (listeningInfo != null) {
            // Consumed by onResumeListening on the next resume of this activity.
            listeningStarted = true;
            String bookContentId = listeningInfo.contentId;
            String bookChapterId = listeningInfo.chapterId;
            int chapterNum = listeningInfo.chapterNum;

            // A local system bookmark for the listening content overrides its chapter id and
            // number, so the listening screen resumes where the user last was. The number is
            // narrowed from long to int.
            SystemBookmark bkm = SystemBookmarkManager.getInstance().findByKey(bookContentId);
            if (bkm != null && bkm.getChapterId() != null) {
                bookChapterId = bkm.getChapterId();
                chapterNum = (int) (bkm.getChapterNum().longValue());
            }

            intent.putExtra("CONTENT_ID_TAG", bookContentId);
            intent.putExtra("CHAPTER_ID_TAG", bookChapterId);
            intent.putExtra("BOOKNAME_TAG", listeningInfo.bookName);
            intent.putExtra("BIG_LOGO_TAG", listeningInfo.bigLogo);
            intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
            intent.putExtra("book_to_listenging", true);
            startActivity(intent);
        }
        Logger.d(logTag, "zxc listeing startListeningBookActivity()");
    }

    /**
     * Resume from listeing book.
     */
    private void onResumeListening() {
        Logger.d(logTag, "zxc listeing bookreader onresume");
        if (listeningStarted) {
            listeningStarted = false;
            if (bottomMrcView != null && listeningContentId != null) {
                ListeningBookInfo listeningInfo = bottomMrcView.getListeningBookInfo();

                // Playback is stopped only if the player exists and the listening content id
                // matches the current listening book. The flag and the stored id are cleared in
                // every case.
                if (null != PlayerService.getInstance() && listeningInfo != null
                        && listeningContentId.equals(listeningInfo.contentId)) {
                    PlayerService.getInstance().stopPlayback();
                }
            }
            listeningContentId = null;
        }
    }

    public void setListeningContentId(String contentId) {
        this.listeningContentId = contentId;
    }

    private boolean hasListeningBook() {
        return bottomMrcView != null && bottomMrcView.getListeningBookInfo() != null;
    }

    private void changeFontSize(ReaderAction action) {
        int newSize = 0;
        switch (action) {
            case DECREASEBUTTON:
                // Font size moves in steps of 2 within 12..35. For example, 13 decreased gives
                // max(11, 12) = 12, and 34 increased gives min(36, 35) = 35.
                newSize = Math.max((fontSize - 2), 12);
                break;
            case INCREASEBUTTON:
                newSize = Math.min((fontSize + 2), 35);
                break;
            default:
                break;
        }
        if (newSize != fontSize) {
            // Cached pages were paginated at the old size, so the cache is dropped and the
            // renderer layout reset before relayout.
            chapterCache.clear();
            contentView.setFontSize(newSize);

            if (null != pageRenderer) {
                pageRenderer.resetLayout();
            }

            fontSize = newSize;

            relayoutPages();
        }
        refreshFontSizeButtons();
    }

    private void changeTheme(ReaderAction action) {
        switch (action) {
            case THEMEWHITE:
                themeIndex = 0;
                break;
            case THEMEGREEN:
                themeIndex = 1;
                break;
            case THEMESHEEPSKIN:
                themeIndex = 2;
                break;
            case THEMEPINK:
                themeIndex = 3;
                break;
            case THEMEDARK:
                themeIndex = 4;
                break;
            default:
                break;
        }

        // The theme is reapplied when the index differs from the stored one, or whenever night
        // mode is on. No case in the switch above assigns 5.
        boolean night = com.obletec.bplusc.preferences.AppConfig.isNightMode();
        if (themeIndex != com.obletec.bplusc.preferences.AppConfig.getThemeIndex()
                || night) {
            if (themeIndex == 5) {
                applyNightMode(true);
                setScreenLock(true);
            } else {
                applyNightMode(false);
                setScreenLock(false);
            }
            refreshTheme();
            if (progressView != null) {
                progressView.applyTheme();
            }
        }
    }

    private void changeLineFormat(ReaderAction action) {
        // Normal spacing is 1.34 line and 0.4 paragraph. Compact is 1.14 and 0.2, loose is 1.54
        // and 0.6. The margins come from dimension resources and are the same for every format.
        float lineSpacing = 1.34f;
        float paragraphSpacing = 0.4f;
        float verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        float horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        switch (action) {
            case FORMATCOMPACT:
                lineSpacing = 1.14f;
                paragraphSpacing = 0.2f;
                break;
            case FORMATLOOSE:
                lineSpacing = 1.54f;
                paragraphSpacing = 0.6f;
                break;
            default:
                break;
        }

        applyLayoutSettings(lineSpacing, paragraphSpacing, verticalSpace, horizontalSpace);
    }

    private void relayoutPages() {
        if (pageRenderer == null) {
            return;
        }

        // A BookPage is reloaded in place and only redrawn. Any other page is taken from the
        // renderer, its neighbours are loaded, and it goes through the full display path,
        // including speech and bookmark handling.
        if (null != currentPage && currentPage instanceof BookPage) {
            releaseChapterInfos();
            pageRenderer.reloadCurrentPage();
            refreshCurrentPage();
        } else {
            releaseChapterInfos();
            currentPage = pageRenderer.getCurrentPage();
            pageRenderer.loadAdjacentPages();
            showScreenPageContent();
            showCurrentPage(true);
        }
    }

    private void refreshTheme() {
        if (pageRenderer == null) {
            return;
        }
        // Unlike relayoutPages, chapter infos are held rather than released, and chapterCache is
        // not cleared.
        holdChapterInfos();
        if (com.obletec.bplusc.preferences.AppConfig.isNightMode()) {
            pageRenderer.applyNightTheme();
        } else {
            pageRenderer.applyDayTheme();
        }
        if (null != PageBufferPool.getInstance()) {
            // Every page buffer is recycled so no slot keeps a bitmap drawn in the previous theme.
            PageBufferPool.getInstance().release();
        }
        refreshCurrentPage();
        showCurrentPage(true);

        themeChanged = true;
    }

    /**
     * Sets the screen brightness, limited to 30..255.
     *
     * @param targetBrightness the target brightness
     */
    private void setScreenBrightness(int targetBrightness) {
        int brightness = targetBrightness;
        // Brightness is clamped to 30..255 and stored as a 0..1 window fraction. For example, 10
        // becomes 30, which is 30/255 ≈ 0.118, and 128 gives ≈ 0.502.
        if (brightness <= 30) {
            brightness = 30;
        }
        if (brightness > 255) {
            brightness = 255;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float targetBrightnessVal = (float) (brightness) / 255;
        lp.screenBrightness = targetBrightnessVal;
        getWindow().setAttributes(lp);

        // 更改pdf,pic页面亮度
        Intent intent = new Intent("pdf_broadcast_receivercom.solraren.client");
        intent.putExtra("BRIGHTNESS", brightness);
        intent.putExtra("ISAUTOBRIGHT", BrightnessSettings.isAutoBrightness());
        sendBroadcast(intent);
        com.obletec.bplusc.preferences.AppConfig.setBrightness(brightness);
        com.obletec.bplusc.preferences.AppConfig.save();

        Map clickBirightnessMap = new HashMap<>();
        clickBirightnessMap.put("Birightness_click", "" + brightness);
        Analytics.onEvent(this, "bookReaderPage_clickBirightness", clickBirightnessMap, 0);
    }

    private void setLineSpacingRatio(float ratio) {
        // Returning when the value is unchanged avoids clearing the cache and a full relayout.
        if (ratio == com.obletec.bplusc.preferences.AppConfig.getLineSpacingRatio()) {
            return;
        }

        chapterCache.clear();
        contentView.setLineSpacingRatio(ratio);

        com.obletec.bplusc.preferences.AppConfig.setLineSpacingRatio(ratio);
        com.obletec.bplusc.preferences.AppConfig.save();

        relayoutPages();
    }

    private void setParagraphSpacing(float ratio) {
        if (ratio == com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            return;
        }

        chapterCache.clear();
        contentView.setParagraphSpacing(ratio);

        com.obletec.bplusc.preferences.AppConfig.setParagraphSpacing(ratio);
        com.obletec.bplusc.preferences.AppConfig.save();

        relayoutPages();
    }

    private void setTopMargin(float space) {
        if (space == com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            return;
        }

        chapterCache.clear();
        contentView.setTopMargin(space);

        com.obletec.bplusc.preferences.AppConfig.setTopMargin(space);
        com.obletec.bplusc.preferences.AppConfig.save();

        relayoutPages();
    }

    private void setBottomMargin(float space) {
        if (space == com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            return;
        }

        chapterCache.clear();
        contentView.setBottomMargin(space);

        com.obletec.bplusc.preferences.AppConfig.setBottomMargin(space);
        com.obletec.bplusc.preferences.AppConfig.save();

        relayoutPages();
    }

    private void applyLayoutSettings(float spacingRatio, float paragraphSpacing, float topMargin,
                                     float bottomMargin) {
        // The cache is cleared and pages relaid out even when no value changed. Each changed value
        // is saved separately.
        chapterCache.clear();

        if (spacingRatio != com.obletec.bplusc.preferences.AppConfig.getLineSpacingRatio()) {
            contentView.setLineSpacingRatio(spacingRatio);

            com.obletec.bplusc.preferences.AppConfig.setLineSpacingRatio(spacingRatio);
            com.obletec.bplusc.preferences.AppConfig.save();
        }

        if (paragraphSpacing != com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            contentView.setParagraphSpacing(paragraphSpacing);

            com.obletec.bplusc.preferences.AppConfig.setParagraphSpacing(paragraphSpacing);
            com.obletec.bplusc.preferences.AppConfig.save();
        }

        if (topMargin != com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            contentView.setTopMargin(topMargin);

            com.obletec.bplusc.preferences.AppConfig.setTopMargin(topMargin);
            com.obletec.bplusc.preferences.AppConfig.save();
        }

        if (bottomMargin != com.obletec.bplusc.preferences.AppConfig.getParagraphSpacing()) {
            contentView.setBottomMargin(bottomMargin);

            com.obletec.bplusc.preferences.AppConfig.setBottomMargin(bottomMargin);
            com.obletec.bplusc.preferences.AppConfig.save();
        }

        relayoutPages();
    }

    public void refreshFontSizeButtons() {
        // This method also clamps fontSize into 12..35, not just the button states.
        if (fontSize >= 35) {
            fontSize = 35;
            displaySettingView
                    .setButtonEnabled(ReaderAction.INCREASEBUTTON, false);
        } else {
            displaySettingView
                    .setButtonEnabled(ReaderAction.INCREASEBUTTON, true);
        }
        if (fontSize <= 12) {
            fontSize = 12;
            displaySettingView
                    .setButtonEnabled(ReaderAction.DECREASEBUTTON, false);
        } else {
            displaySettingView
                    .setButtonEnabled(ReaderAction.DECREASEBUTTON, true);
        }
    }

    /**
     * 获取页面Bitmap
     *
     * @param pageSlot the page slot whose buffer is drawn
     * @return the page bitmap, or null if it is not available
     */
    private Bitmap getPageBitmap(View view, PageSlot pageSlot) {
        Bitmap cachePageBitmap = null;

        // Returns null when the pool is absent or the slot's bitmap is null or recycled.
        if (null != PageBufferPool.getInstance()) {
            // 获得pageslot对应的pagebuffer
            PageBuffer buffer = PageBufferPool.getInstance().getBuffer(pageSlot);
            Bitmap bufferBitmap = buffer.getBitmap();
            if (null != bufferBitmap && !bufferBitmap.isRecycled()) {
                // This is a reference comparison, so a buffer holding any other page object is
                // redrawn with the current page before its bitmap is returned.
                if (buffer.getTag() != currentPage && null != contentView) {
                    contentView.drawPage(buffer, currentPage, true);
                }
                // For a logged-in user, taking the bitmap also resets the bookmark view to not
                // added.
                if (LoginModel.isUserLoggedIn()) {
                    bookMarkView.setBookmarkAdded(false);
                }
                cachePageBitmap = bufferBitmap;
            }
        }

        return cachePageBitmap;
    }

}
