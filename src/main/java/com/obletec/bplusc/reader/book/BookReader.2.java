package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.NightModeSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements ReaderCallback {

    /**
     * Static reference to the live reader; onDestroy clears it only while it still points to that
     * activity.
     */
    public static BookReader instance = null;
    public static boolean isActive = false;

    private ChapterInfo2Rsp currentChapter;
    ChapterInfo2Rsp currentChapter2;
    ChapterInfo2Rsp pendingChapter;
    ChapterInfo2Rsp prevChapter;
    BookNoteContent currentPage;
    ReaderPageManager pageManager;
    int viewWidth;
    float touchDownX;
    float touchDownY;
    boolean isSelectionStarting;
    private int selectionHandle;
    ReaderDisplaySettingView displaySettingView;
    ReaderProgressView progressView;
    ReaderLightSettingView lightSettingView;
    int lineStyle;
    int listLayout;
    boolean hasKeyGate;
    private int pluginMode;
    private String pageId;
    private String blockId;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentView;
    PullAddBookMarkView bookMarkView;
    String pageTitle;
    String pageSubtitle;
    String bookReaderDir;
    Context context;
    SpeechSynthesizer speechSynthesizer;
    private String lastContentId;
    float fontScale;
    float lineSpacing;
    float verticalSpace;
    float horizontalSpace;
    int bgColor;
    int textColor;
    int linkColor;
    int hintColor;
    int brightness;
    private int fontSize;
    private int lastY;
    BookContentLayout bookContainerLayout;
    ChapterListViewBook chapterListView;
    private boolean landscapeLocked;
    boolean isStopped;
    private BookmarkRequest bookmarkRequest;
    private ArrayList bookmarksAdded;
    private ArrayList bookmarkList;
    private ArrayList bookmarkHistory;
    private ClockTimer listeningBookHelper;
    private boolean isFinishedByUser;
    private int[] bookshelfItemLocation;
    private boolean hasBookshelfLocation;
    BookBottomMrc bottomMrcView;
    private KeyEventHandler bookNoteSync;
    private BookNoteLoader bookNoteHelper;
    List bookNotes;
    boolean bookNotesLoaded;
    private boolean isNightMode;
    public ReaderToolsBar toolsBar;
    public LoadingDialog loadingView;
    private boolean isBookshelfView = false;
    private boolean isReserving = false;
    private boolean downloadFlag = false;
    private boolean isChapterReady = false;
    private String subscribePrice = null;
    private boolean comeFromOffline = false;
    boolean isFlipAnimation = false;
    private Dialog alertDialog = null;
    LoadingDialog loadingDialog = null;
    BookFlipAnimationLayout flipLayout = null;
    String bigLogoUrl = null;
    private String smallLogoUrl = null;
    String contentId = null;
    String chapterId = null;
    String fascicleId = null;
    String bookName = null;
    String chargeMode = null;
    private String productId = null;
    String authorName = null;
    private ChapterInfo2Rsp cachedChapter = null;
    private ChapterInfo2Rsp cachedChapter2 = null;
    private LinkedList pageHistory2 = new LinkedList<>();
    LinkedList pageQueue = new LinkedList<>();
    private LinkedList flipQueue = new LinkedList<>();
    Hashtable chapterCache = new Hashtable<>();
    private String catalogId = null;
    boolean isWaitingPlugin = false;
    String logTag = "BookReader";
    private final float baseFontSize;
    String currentChapterId;
    int displayOffset;
    int characterOffset;
    int displayPage;
    private GestureDetector gestureDetector;
    boolean isSelectionMode;
    LoadState loadState;
    protected String bookId2;
    private boolean shouldAutoAddToShelf;
    ChapterLoadResult fallbackChapterLoader;
    ChapterLoadResult chapterLoader;
    boolean isPlayingBook;
    boolean hasContent;
    List bookmarkedIds;
    private String currentFontFamily;
    boolean isReady;
    private boolean isDataLoaded;
    private Boolean fromDetailForTrack;
    Boolean isTtsEnabled;
    private Boolean fromBookshelfTrack;
    private Boolean fromDownloadNotice;
    boolean skipNextLoad;
    boolean isSpeaking;
    boolean isTouchConsumed;
    private boolean bookmarkApplied;
    private boolean isPreset;
    boolean isWaitingNext;
    private boolean isLoaded;
    private boolean isRunning;
    boolean isIntentHandled;
    boolean needsBottomRefresh;
    private boolean isScreenTimerOn;
    private boolean isFromTestMeb;
    private String localFilePath;
    GestureDetector.OnGestureListener gestureListener;
    private BroadcastReceiver networkReceiver;
    private Handler errorHandler;
    private BroadcastReceiver timeReceiver;
    Handler pageHandler;
    boolean awaitingEnd;

    private boolean readIntentData() {
        if (toolsBar != null && toolsBar.isShown()) {
            toolsBar.hide();
        }

        // The old ids must be captured before the intent overwrites the fields; the reset and
        // early-return checks below compare against them.
        String oldContentId = contentId;
        String oldFascicleId = fascicleId;
        String oldChapterId = null;
        // The chapter on screen wins over the requested id when deciding whether the same chapter
        // is being reopened.
        if (currentChapter2 == null)
            oldChapterId = currentChapterId;
        else
            oldChapterId = currentChapter2.getChapterId();
        Intent intent = getIntent();
        this.isFromTestMeb = intent.getBooleanExtra("mIsFromTestMeb", false);
        this.localFilePath = intent.getStringExtra("mTestMebFilePath");
        this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
        this.fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
        this.fromDetailForTrack = intent.getBooleanExtra(
                "TAG_FROM_DETAIL_FORTRACK", false);
        this.isTtsEnabled = intent.getBooleanExtra("TTS", false);
        this.fromBookshelfTrack = intent.getBooleanExtra(
                "TAG_FROM_BOOKSHELF_FROTRACK", false);

        this.fromDownloadNotice = intent.getBooleanExtra(
                "COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);

        this.chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        this.currentChapterId = chapterId;

        this.characterOffset = intent.getIntExtra(
                "CHAPTER_NUM_TAG", 0);

        this.authorName = intent.getStringExtra("AUTHOR_NAME_TAG");

        // A launch from the download-complete notice with no offset starts at getTotalPages()
        // instead of 0. Negative offsets are then clamped to 0.
        if (characterOffset == 0 && fromDownloadNotice) {
            characterOffset = getTotalPages();
        }
        characterOffset = (characterOffset < 0) ? 0 : characterOffset;

        // A reset happens when no book was open yet, when the content id differs, or when the
        // fascicle id differs from a known old one. A null old fascicle id never forces a reset on
        // its own, so reopening the same content id with a fascicle now set keeps the loaded
        // state.
        if (oldContentId == null || !oldContentId.equals(contentId)
                || (oldFascicleId != null && !oldFascicleId.equals(fascicleId))) {
            // A different book (or fascicle) is opened: reset all per-book state.
            this.bookName = intent.getStringExtra("BOOKNAME_TAG");
            this.bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            this.smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
            this.isPreset = intent.getBooleanExtra("IS_PRESET", false);
            this.hasBookshelfLocation = intent.getBooleanExtra(
                    "from_bookshelf", false);
            this.bookshelfItemLocation = intent
                    .getIntArrayExtra("bookshelf_item_location");

            stopSpeaking2();
            cancelTimer();
            loadState = LoadState.EInit;
            isReserving = false;
            isChapterReady = false;
            subscribePrice = null;
            currentChapter = null;
            currentChapter2 = null;
            pendingChapter = null;
            cachedChapter2 = null;
            flipQueue.clear();
            pageQueue.clear();
            pageHistory2.clear();
            chapterCache.clear();
            prepareLocalImage();
            refreshUserState();
            // Unlike the outer check, a first open (old content id null) does not clear
            // lastContentId; only a real switch of content or fascicle does.
            if (((oldFascicleId != null && !oldFascicleId.equals(fascicleId)) || (oldContentId != null && !oldContentId
                    .equals(contentId)))) {
                lastContentId = null;
            }
            // The chapter list, bookmarks and book notes are rebuilt only when the content id
            // itself changed. A fascicle-only change keeps them.
            if (oldContentId != null
                    && !oldContentId.equals(contentId)
                    && this.chapterListView != null) {
                isPlayingBook = false;
                isSpeaking = false;
                bookmarkRequest = null;
                if (bookmarksAdded != null)
                    bookmarksAdded.clear();
                if (bookmarkList != null)
                    bookmarkList.clear();
                if (bookmarkHistory != null)
                    bookmarkHistory.clear();
                // Both views are removed and the bookmark view is added back after the new list,
                // so it stays above the list in drawing order.
                bookContainerLayout.removeView(this.chapterListView);
                bookContainerLayout.removeView(this.bookMarkView);
                this.chapterListView.recycle();
                this.chapterListView = new ChapterListViewBook(this);
                bookContainerLayout.addView(this.chapterListView);
                int listIndex = AppConfig.getListLayout();
                // Night mode always uses list mode 5, whatever layout is stored.
                if (!AppConfig.isNightMode())
                    this.chapterListView.setListMode(listIndex);
                else
                    this.chapterListView.setListMode(5);
                bookContainerLayout.addView(this.bookMarkView);
                this.chapterListView.setNightMode(AppConfig.isNightMode());
                if (bookNoteHelper != null) {
                    bookNoteHelper.cancel();
                    bookNoteHelper = null;
                    bookNotesLoaded = false;
                }

                bookNotes = null;
            }
            skipNextLoad = false;
            isReady = false;
        } else if (skipNextLoad) {
            skipNextLoad = false;
        } else if ((currentChapterId == null && oldChapterId == null)
                || (currentChapterId != null && currentChapterId
                        .equals(oldChapterId))) {
            // Same book and same chapter (both ids null also counts as same) means nothing is
            // reloaded. The product, charge and page fields below are then not re-read from the
            // new intent.
            return false;
        }
        isIntentHandled = true;
        isDataLoaded = false;
        this.productId = intent.getStringExtra("ProductId");
        this.catalogId = intent.getStringExtra("CATALOG_ID_FLAG");
        this.chargeMode = intent.getStringExtra("CHARGEMODE");
        this.downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        this.comeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
        this.isBookshelfView = intent.getBooleanExtra("BSVIEW_FLAG", false);

        this.pageId = intent.getStringExtra("PAGE_ID_TAG");
        this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
        this.isLoaded = true;

        this.isFlipAnimation = intent.getBooleanExtra("FLIP_ANIMATION", false);

        // Missing or empty ids get fixed defaults so later code can compare them as strings
        // without null checks.
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        // Any speech still running from the previous chapter or book is stopped before the new
        // content loads.
        if (speechSynthesizer != null) {
            Logger.d("zc_1", "998...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            ReaderSettingsManager.stopPlayback();
            cancelTimer();
        }
        this.displayOffset = -2;
        this.displayPage = 1;
        this.hasKeyGate = false;

        ReaderSettingsManager readerSettings = ReaderSettingsManager.getInstance(this);
        readerSettings.setBookName(bookName);
        Logger.d(
                this.logTag,
                "BookReader.getIntentData() entered: mContentID="
                        + this.contentId + ", mToDisplayChapterID="
                        + this.currentChapterId + ", mCharacterOffset="
                        + this.characterOffset);
        return true;
    }

    private void initViews() {
        this.lineStyle = AppConfig.getLineStyle();
        this.listLayout = AppConfig.getListLayout();
        this.fontScale = AppConfig.getFontScaleValue();
        this.lineSpacing = AppConfig.getLineSpacingValue();

        // Fill in defaults for unset (-1) font scale and line spacing.
        if (this.fontScale == -1.0f)
            this.fontScale = 1.34f;
        else if (lineSpacing == -1.0f) {
            // Font scale is set but line spacing is not: stored steps 1.0 and 1.5 become 1.14 and
            // 1.54, and any other value becomes 1.34.
            if (fontScale == 1.0f)
                fontScale = 1.14f;
            else if (fontScale == 1.5f)
                fontScale = 1.54f;
            else
                fontScale = 1.34f;
        }
        if (lineSpacing == -1.0f) {
            if (fontScale == 1.0f)
                lineSpacing = 0.2f;
            else if (fontScale == 1.5f)
                lineSpacing = 0.6f;
            else
                lineSpacing = 0.4f;
        }

        this.verticalSpace = AppConfig.getVerticalSpaceValue();
        // context must already be set, since the fallback reads a dimension resource through it.
        if (this.verticalSpace == -1.0f)
            this.verticalSpace = this.context.getResources().getDimension(
                    R.dimen.reader_common_vertical_space);
        this.horizontalSpace = AppConfig.getHorizontalSpaceValue();
        if (this.horizontalSpace == -1.0f)
            this.horizontalSpace = this.context.getResources().getDimension(
                    R.dimen.reader_common_horizontal_space);
        this.bgColor = AppConfig.getBgColor();
        // -1 marks an unset color and selects the default at index 0 to 3 (background, text, link,
        // hint). An opaque white stored as 0xFFFFFFFF is also -1 as an int and gets the default
        // too.
        if (this.bgColor == -1)
            this.bgColor = ReaderSeekBarController.getDefaultValue(
                    this.context, 0);
        this.textColor = AppConfig.getTextColor();
        if (this.textColor == -1)
            this.textColor = ReaderSeekBarController.getDefaultValue(
                    this.context, 1);
        this.linkColor = AppConfig.getLinkColor();
        if (this.linkColor == -1)
            this.linkColor = ReaderSeekBarController.getDefaultValue(
                    this.context, 2);
        this.hintColor = AppConfig.getHintColor();
        if (this.hintColor == -1)
            this.hintColor = ReaderSeekBarController.getDefaultValue(
                    this.context, 3);
        this.brightness = AppConfig.getBrightnessValue();
        this.fontSize = AppConfig.getFontStyle();

        this.lastY = AppConfig.getScrollY();

        this.isNightMode = AppConfig.isNightMode();

        loadingDialog = new LoadingDialog(this, false, false);
        loadingDialog
                .setMessage(getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        if (loadingDialog.getDialog() != null) {
            loadingDialog.getDialog().setCanceledOnTouchOutside(false);
        }

        loadingDialog.setTimeoutListener(new LoadingTimeoutListener(this));
        loadingDialog.setCancelListener(new LoadingCancelListener(this));

        flipLayout = new BookFlipAnimationLayout(this, true);
        contentView.addView(flipLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With the flip animation requested, the layout stays hidden with its front side shown;
        // otherwise it is set up for normal use.
        if (!isFlipAnimation)
            flipLayout.setup();
        else {
            flipLayout.setVisibility(View.GONE);
            flipLayout.hideBack();
            flipLayout.showFront();
        }
        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(
                new ReaderLayoutListener(this));
        // gestureListener must be assigned before this call, because GestureDetector rejects a
        // null listener.
        gestureDetector = new GestureDetector(this, gestureListener);

        applyNightMode(isNightMode);

        updateContentLayoutParams();
    }

    /**
     * Runs when chapter data arrives. State changes only apply while waiting for data; the
     * progress view refresh and the dropping of both loaders happen in any state.
     */
    final void onDataReady() {
        if (loadState == LoadState.EWaitingData) {
            if (currentChapter2 == null) {
                if (pendingChapter != null) {
                    loadState = LoadState.EIdle;
                    // No chapter was shown yet, so the pending chapter becomes current. The
                    // requested id is cleared so it is not loaded again.
                    currentChapter2 = pendingChapter;
                    pendingChapter = null;
                    currentChapterId = null;
                } else {
                    // Nothing to show and nothing pending: the reader stops and closes.
                    loadState = LoadState.EStop;
                    finish();
                }
            } else {
                loadState = LoadState.EIdle;
            }

            if (bookmarkApplied) {
                bookmarkApplied = false;
            }
            if (isWaitingNext) {
                isWaitingNext = false;
            }
        }
        awaitingEnd = false;

        if (progressView != null && progressView.isShown()) {
            progressView.bindChapterInfo(currentPage, true, false);
            if (toolsBar != null && progressView.isProgressChanged()) {
                toolsBar.updateProgressButton();
            }
            chapterLoader = null;
            fallbackChapterLoader = null;
            progressView.onModeChanged(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(logTag, "BookReader.onResume() entered!");

        finishOtherReaders();
        LocalFontManager.getInstance().loadLocalFonts(
                "/sdcard/Reader_solraren/Fonts/");
        if (displaySettingView != null) {
            displaySettingView.setFontList(LocalFontManager.getInstance()
                    .getFontFiles());
        }
        this.lastY = AppConfig.getScrollY();
        this.contentView.refresh();

        this.toolsBar.refresh();
        this.toolsBar.setToolsEnabled(!AppConfig.isMenuHidden());

        landscapeLocked = isLandscapeLocked();
        if (landscapeLocked) {
            applyScreenBrightness();
        } else if (displaySettingView != null) {
            refreshFontSizeButtons();
        }

        // currentFontFamily is passed as a content key; the settings view is refreshed only when
        // that key is not cached.
        if (displaySettingView != null && !isContentCached(currentFontFamily)) {
            displaySettingView.refresh();
        }

        if (bookContainerLayout != null) {
            bookContainerLayout.refresh();
        }

        if (lightSettingView != null)
            lightSettingView.refresh();

        // Check settings and update rendering if changed.
        checkSettingsChanged();

        // Check TTS plugin installation.
        checkPluginUpdate();

        if (this.needsBottomRefresh) {
            this.needsBottomRefresh = false;
            if (bottomMrcView != null) {
                this.bottomMrcView.refresh(contentId);
            }
        }
        if (this.bookMarkView != null)
            this.bookMarkView.requestLayout();

        onResumeListening();
    }

    /**
     * Does nothing while waiting for a plugin. Otherwise, when the selected engine's plugin (mode
     * 11 or 10) is missing and hasKeyGate is set, it switches to the other plugin or, with none
     * installed, to another engine when online or waits when offline. Voice settings are saved on
     * every call that gets past the wait check.
     */
    private void checkPluginUpdate() {
        if (!isWaitingPlugin) {
            boolean install11 = PluginChecker.isPlugin11Installed();
            boolean install10 = PluginChecker.isPlugin10Installed();
            boolean bMode = false;
            if (pluginMode == 11 && !install11) {
                bMode = true;
            } else if (pluginMode == 10 && !install10) {
                bMode = true;
            }

            if (bMode && hasKeyGate) {
                if (!install11 && !install10) {
                    if (NetworkState.getInstance().isNetworkAvailable())
                        switchVoiceEngine(true);
                    else {
                        isWaitingPlugin = true;
                        startSpeaking(false);
                    }
                } else {
                    applyPluginState();
                }
            }
            saveVoiceSettings();
        }
    }

    /**
     * Keeps the current mode when its plugin is installed; otherwise takes the one that is.
     * Example: mode 11 with only plugin 10 installed becomes 10. With neither installed it returns
     * and leaves isWaitingPlugin set.
     */
    private void applyPluginState() {
        if (hasKeyGate) {
            boolean install11 = PluginChecker.isPlugin11Installed();
            boolean install10 = PluginChecker.isPlugin10Installed();
            if (!install11 && !install10) {
                return;
            }
            isWaitingPlugin = false;

            if (pluginMode == 11 && install11) {
                pluginMode = 11;
            } else if (pluginMode == 10 && install10) {
                pluginMode = 10;
            } else if (!install11) {
                pluginMode = 10;
            } else {
                pluginMode = 11;
            }

            startSpeaking(false);
        }
    }

    private void checkSettingsChanged() {
        String fontFamily = AppConfig.getFontFamily();
        int newLineStyle = AppConfig.getLineStyle();
        // equalsIgnoreCase(null) is false, so the first call after currentFontFamily is still null
        // always counts as a font change.
        boolean changeFont = !fontFamily.equalsIgnoreCase(currentFontFamily);
        boolean changeLineStyle = lineStyle != newLineStyle;
        boolean nightMode = AppConfig.isNightMode();
        boolean changeNightMode = nightMode != isNightMode;

        if (changeNightMode) {
            isNightMode = nightMode;

            applyNightMode(isNightMode);
        }

        if (changeLineStyle) {
            setFlipAnimation(newLineStyle);
            this.contentView.applyPageMode(this.contentView.pageMode);
            this.chapterListView.setListMode(this.contentView.pageMode);
        }

        if (changeFont) {
            // Cached chapters were laid out with the old font and cannot be reused.
            if (chapterCache != null)
                chapterCache.clear();

            currentFontFamily = fontFamily;

            if (contentView != null) {
                this.contentView.setFontFamily(fontFamily);
            }

            if (pageManager != null) {
                pageManager.onFontChanged();
            }
        }

        // Only one re-render runs: a font relayout also covers theme and line style, and a theme
        // refresh takes priority over the line style redraw.
        if (changeFont && isReady) {
            relayoutPages();
        } else if (changeNightMode && isReady) {
            refreshTheme();
        } else if (changeLineStyle && isReady && PageBufferPool.getInstance() != null) {
            contentView.showPage(PageBufferPool.getInstance().getBuffer(PageSlot.CUR_PAGE), true);
            showCurrentPage(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bookmark is added before progress is saved and bookmarks are synced, so the sync
        // includes it.
        addBookmark(true);

        // Save current chapter and position.
        saveReadingProgress();

        syncBookmarks();

        if (pageFlipWidget != null)
            pageFlipWidget.pauseAnimation();

        // The book is auto-added to the shelf only if it is already known by shelf bookmarks or
        // bookmarkedIds, auto-add is enabled, and the user did not close the reader.
        if (((contentId != null && ShelfBookmarkManager.getInstance()
                .existsByKey(contentId))
                || (bookmarkedIds != null && contentId != null && bookmarkedIds
                        .contains(contentId)))
                && shouldAutoAddToShelf && !isFinishedByUser) {
            addToShelf(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        isStopped = true;
        isRunning = false;
        // Speech is stopped, destroyed and nulled, and the timer helper released and nulled, so a
        // second finish() skips both releases.
        if (this.speechSynthesizer != null) {
            stopListeningService();
            stopSpeaking2();
            Logger.d("zc_1", "6419...stopSpeaking()");
            this.speechSynthesizer.stopSpeaking();
            this.speechSynthesizer.destroy();
            this.speechSynthesizer = null;
        }
        if (listeningBookHelper != null) {
            listeningBookHelper.stop();
            this.listeningBookHelper.release();
            this.listeningBookHelper = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long now = System.currentTimeMillis();
        // The chapter cache is saved before clear() drops reader state.
        BookChapterCache.saveChapterCache(contentId, currentChapter2,
                cachedChapter2, cachedChapter);
        long end = System.currentTimeMillis();
        Logger.d(logTag, "zxc BookChapterCache.saveChapterCache(...) time "
                + (end - now));
        NightModeSettings.saveNightMode((Context) this,
                NightModeSettings.loadNightMode(this));
        ListeningBookManager lbmgr = ListeningBookManager
                .getInstance(getApplicationContext());
        lbmgr.release();
        clear();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so both receivers must have been registered earlier in this activity's life.
        unregisterReceiver(this.networkReceiver);
        unregisterReceiver(timeReceiver);
        pageHandler = null;
        timeReceiver = null;
        networkReceiver = null;
        System.gc();
        // The static instance is cleared only if it still points here, so a newer reader that took
        // over is kept.
        instance = instance == this ? null : instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the chapter purchase screen: result 2 is a successful reserve, 1 a
        // cancel, 3 an error. Result 5 for request 0 closes the reader.
        switch (resultCode) {
        case 2:
            if (requestCode == 10) {
                this.isReserving = false;
                this.isChapterReady = true;
                if (data != null)
                    subscribePrice = data.getStringExtra("PRODUCT_PRICE");
                Logger.d(
                        logTag,
                        "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                                + this.subscribePrice);
            }
            break;
        case 1:
            if (requestCode == 10) {
                this.isReserving = false;
                Logger.d(
                        logTag,
                        "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");
                // After a cancel with nothing shown, the pending chapter is shown or the reader
                // closes. With a chapter shown, queued pages are dropped and the reader goes back
                // to idle on that chapter.
                if (currentChapter2 == null) {
                    if (pendingChapter != null) {
                        currentChapter2 = pendingChapter;
                        pendingChapter = null;
                        currentChapterId = null;
                        if (progressView != null && progressView.isShown()) {
                            progressView.bindChapterInfo(currentPage, true,
                                    false);
                            if (toolsBar != null && progressView.isProgressChanged()) {
                                toolsBar.updateProgressButton();
                            }
                            chapterLoader = null;
                            fallbackChapterLoader = null;
                            progressView.onModeChanged(false);
                        }
                    } else {
                        finish();
                    }
                } else {
                    pageQueue.clear();
                    pageHistory2.clear();
                    dismissProgress();
                    currentChapterId = null;
                    loadState = LoadState.EIdle;
                    if (chapterListView != null) {
                        chapterListView.setCurrentChapter(currentChapter2.getChapterId(),
                                currentChapter2.chapterNum);
                    }
                    if (progressView != null && progressView.isShown()) {
                        progressView.bindChapterInfo(currentPage, true, false);
                        if (toolsBar != null && progressView.isProgressChanged()) {
                            toolsBar.updateProgressButton();
                        }
                        chapterLoader = null;
                        fallbackChapterLoader = null;
                        progressView.onModeChanged(false);
                    }
                }
            }
            break;
        case 3:
            if (requestCode == 10) {
                this.isReserving = false;
                Logger.d(
                        logTag,
                        "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve error");
                finish();
            }
            break;
        case 5:
            if (requestCode == 0) {
                this.closeReader2();
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Until the reader is ready, every touch is dropped and returns false without reaching any
        // view.
        if (this.isReady) {
            this.isTouchConsumed = false;
            // With no chapter loaded, touches are consumed without being dispatched.
            if (this.currentChapter2 == null) {
                handled = true;
            } else if (this.hasContent
                    && (this.chapterListView == null || !this.chapterListView
                            .isOpened())) {
                if (this.bookNoteSync != null && this.bookNoteSync.canHandle(ev)) {
                    handled = this.bookNoteSync.handle(ev);
                } else if (this.bookNoteSync == null || !this.bookNoteSync.shouldIntercept(ev)) {
                    // The page's own touch view gets the event first, but only when nothing else
                    // (selection, toolbar, flip, list or bookmark pull) is active.
                    if (!this.isSelectionMode && this.toolsBar.isCollapsed()
                            && this.pageFlipWidget.isIdle()
                            && !this.bookContainerLayout.isListVisible()
                            && !this.bookMarkView.isPulling()
                            && this.currentPage != null
                            && this.currentPage.getTouchView() != null) {
                        this.isTouchConsumed = this.currentPage.getTouchView()
                                .onTouchEvent(ev);
                        if (this.isTouchConsumed) {
                            if (pageFlipWidget != null)
                                pageFlipWidget.stopFlip();
                            // A consumed touch also stops any running flip and never reaches the
                            // activity's views.
                            return handled;
                        }
                    }

                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (errorHandler != null) {
                            // A new press cancels pending message 3 on errorHandler.
                            errorHandler.removeMessages(3);
                        }
                        if (pageFlipWidget != null)
                            pageFlipWidget.stopFlip();

                        int x = (int) ev.getX();
                        int y = (int) ev.getY();

                        // && binds tighter than ||: the list is shown for a press outside an
                        // expanded toolbar, or whenever it is already visible.
                        if (!this.toolsBar.isCollapsed() && !this.toolsBar.containsPoint(x, y)
                                || this.bookContainerLayout.isListVisible()) {
                            this.bookContainerLayout.setListVisible(true);
                            this.chapterListView.setVisibility(View.VISIBLE);
                        } else {
                            this.bookContainerLayout.setListVisible(false);
                            this.chapterListView.setVisibility(View.GONE);
                        }
                    } else if ((ev.getAction() == MotionEvent.ACTION_UP
                            || ev.getAction() == MotionEvent.ACTION_CANCEL)
                            && isScreenTimerOn) {
                        startIdleTimer();
                    }

                    if (this.isSelectionMode
                            && !this.contentView.handleTouch(ev)) {
                        int curX = (int) ev.getRawX();
                        int curY = (int) ev.getRawY();

                        switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            selectionHandle = contentView.hitTest(curX, curY);
                            // A press that misses every selection target ends selection mode and
                            // consumes the event.
                            if (selectionHandle == -1) {
                                setSelectionMode(false);
                                return true;
                            }
                            this.contentView.selectPage(selectionHandle);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isSelectionStarting) {
                                // Pick the selection direction once the finger moved far enough.
                                if (curY - touchDownY > 10.0f || curX - touchDownX > 10.0f) {
                                    selectionHandle = 1;
                                } else if (touchDownY - curY > 10.0f || touchDownX - curX > 10.0f) {
                                    selectionHandle = 0;
                                } else {
                                    selectionHandle = -1;
                                }

                                if (selectionHandle != -1) {
                                    this.contentView.selectPage(selectionHandle);
                                    // The move is rewritten as a press so the content view starts
                                    // dragging the chosen handle from here.
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    isSelectionStarting = false;
                                }
                            }
                            break;
                        default:
                            selectionHandle = -1;
                            break;
                        }
                    } else {
                        // The gesture detector gets every event outside selection mode, and in
                        // selection mode only the events the content view handled itself.
                        gestureDetector.onTouchEvent(ev);
                    }
                    handled = super.dispatchTouchEvent(ev);
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handled are never consumed by the activity.
        return false;
    }
}
