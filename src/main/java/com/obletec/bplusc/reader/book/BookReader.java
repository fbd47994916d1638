package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.login.LoginListener;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.net.RequestManager;
import com.obletec.bplusc.net.callback.ResponseListener;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter2;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterDownloadHelper;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.ReaderMoreListener;
import com.obletec.bplusc.reader.ReaderPageListener;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.FocusListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.note.BookNoteContent;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.model.TextSpan;
import com.neusoft.reader.ui.pageflip.PageListener;
import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reader activity for a book. The static instance field points to the most recently created
 * reader.
 */
public class BookReader extends CMActivity implements ReaderCallback {
    public static boolean showReaderGuide = true;
    public static BookReader instance = null;
    private static int retryLimit = 5;
    public static boolean autoFlip = false;
    private ChapterInfo2Rsp currentChapterInfo;
    ChapterInfo2Rsp prefetchChapter;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp previousChapterInfo;
    ChapterInfo2Rsp cachedChapterInfo;
    BookNoteContent noteContent;
    private BookNoteContent pendingNoteContent;
    BookContentHelper contentHelper;
    int screenWidth;
    int screenHeight;
    private Toast toast;
    float touchDownX;
    float touchDownY;
    boolean isTouchMoved;
    private int touchSlop;
    ReaderPopupMenu popupMenu;
    ReaderDisplaySettingView displaySettingView;
    ReaderFontPanel fontPanel;
    ReaderProgressView progressView;
    ReaderLightSettingView lightSettingView;
    MoreView moreView;
    TTSMoreView ttsMoreView;
    int currentPageIndex;
    int pageCount;
    int currentChapterNum;
    boolean hasKeyGate;
    private int timerDuration;
    int voiceSpeed;
    private String lastChapterId;
    private String lastChapterName;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentView;
    PullAddBookMarkView bookMarkView;
    Rect contentRect;
    private ChapterDownloadHelper downloadHelper;
    String chapterUrl;
    String chapterTitle;
    String pageTitle;
    private Map chapterCache;
    Context context;
    SpeechSynthesizer speechSynthesizer;
    private TtsPlayHelper ttsHelper;
    private BroadcastReceiver screenReceiver;
    SpeakController speakController;
    private BookInfo bookInfo;
    private String bigLogoUrl;
    ReaderDialog ttsDialog;
    float fontScale;
    float lineSpacing;
    float horizontalSpace;
    float paragraphSpacing;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    int backgroundColor;
    private int brightness;
    private int screenTimeout;
    private AddUserBookMarkRsp addBookMarkRsp;
    BookContentLayout bookContainerLayout;
    ChapterListViewBook chapterListView;
    ChapterPrefetcher chapterPrefetcher;
    private boolean isPaused;
    boolean isActivityVisible;
    private BookmarkRequest bookmarkRequest;
    private ArrayList chapterList;
    private ArrayList bookmarkHistory;
    private ArrayList noteList;
    private ClockTimer clockTimer;
    private long lastClickTime;
    ChapterLoadResult selectedItem;
    private boolean isSelecting;
    private int[] bookshelfItemLocation;
    private boolean isNoteMode;
    BookBottomMrc bottomMrcView;
    private TTSModeSelectView ttsModeSelectView;
    TTSTimerView ttsTimerView;
    boolean ttsActive;
    ReaderDialog orderDialog;
    boolean isOrientationChanged;
    private KeyEventHandler keyEventHandler;
    private BookNoteLoader bookNoteLoader;
    List bookNotes;
    TextSpan selectedSpan;
    BookNote currentBookNote;
    boolean isNoteEditing;
    private boolean isFullScreen;
    private boolean isHeadsetPlugged;
    private HeadSetPlugListenner headSetPlugListener;
    ReaderDialog networkDialog;
    long ttsStartTime;
    boolean isTtsInitialized;
    ReloadChapterInfoPresenter2 reloadChapterPresenter;
    public ReaderToolsBar toolsBar;
    boolean isLoading;
    public LoadingDialog loadingDialog;
    ReaderActionHandler actionHandler;
    private boolean isBookOrdered;
    private boolean isFromBookshelf = false;
    private boolean isFromDownload = false;
    private boolean isOffline = false;
    private boolean isChapterLoaded = false;
    private boolean isStopped = false;
    private String catalogId = null;
    public boolean isExiting = false;
    private boolean isRefreshing = false;
    boolean isResumed = false;
    private Dialog dialog = null;
    LoadingDialog progressDialog = null;
    BookFlipAnimationLayout flipLayout = null;
    protected Thread loadThread = null;
    String chapterId = null;
    private String chapterName = null;
    String contentId = null;
    String authorName = null;
    String description = null;
    String bookName = null;
    String productCode = null;
    private String pageUrl = null;
    private String chargeMode = "1";
    String offset = "0";
    String fascicleId = null;
    private String sourceBlockId = null;
    private LinkedList chapterHistory = new LinkedList<>();
    private LinkedList offsetHistory = new LinkedList<>();
    private ChapterInfo2Rsp preloadedNextChapter = null;
    private ChapterInfo2Rsp preloadedPrevChapter = null;
    private LinkedList pageHistory = new LinkedList<>();
    LinkedList chapterQueue = new LinkedList<>();
    private LinkedList requestQueue = new LinkedList<>();
    Hashtable chapterTable = new Hashtable<>();
    private RequestManager requestManager = null;
    private String recentChapterId = null;
    private String recentOffset = null;
    private String recentPageId = null;
    boolean backPressed = false;
    boolean chapterEnd = false;
    boolean voiceChanged = true;
    String logTag = "BookReader";
    private final float flipThreshold;
    private int pageTurnDirection;
    String chapterOffset;
    int fontSizeLevel;
    int themeIndex;
    int lineSpacingLevel;
    private GestureDetector gestureDetector;
    private boolean isGestureEnabled;
    boolean isMenuShown;
    ReaderState readerState;
    private ContentProductInfo contentProductInfo;
    protected String pageSource;
    private boolean isFirstShow;
    ChapterLoadResult pendingItem;
    ChapterLoadResult lastItem;
    boolean isNightMode;
    boolean showChapterTip;
    List bookmarkedIds;
    private String searchKeyword;
    boolean bookmarkRequesting;
    private boolean isNetworkAvailable;
    private boolean isDownloading;
    private boolean isDownloadPaused;
    boolean isTtsMode;
    boolean canFlipPage;
    int ttsCursor;
    boolean isFirstChapter;
    private boolean isLastChapter;
    Handler handler;
    private Boolean isAddedToShelf;
    Boolean isDataLoaded;
    private Boolean isOrderSuccess;
    private Boolean isOrderCanceled;
    boolean firstPageRetry;
    boolean isChapterListShown;
    boolean isLightPanelShown;
    Intent pendingIntent;
    boolean isNeedRefresh;
    PageSlot currentSlot;
    boolean isBookmarkAdded;
    private boolean isToolbarAnimating;
    private boolean isScrollMode;
    boolean isAutoBuy;
    boolean hasLayout;
    List downloadedChapters;
    private boolean isTtsPaused;
    private boolean isTtsStopped;
    private boolean isScreenTimerOn;
    private boolean isPortrait;
    private boolean themeChanged;
    private int ttsMode;
    private int ttsVoiceIndex;
    boolean showTtsGuide;
    boolean isTtsPanelShown;
    boolean showProgress;
    boolean isTimerStarted;
    private boolean isUrlReady;
    private String pendingUrl;
    private boolean isBookLocked;
    boolean isRetryable;
    int ttsRetryCount;
    private SynthesizerListener synthesizerListener;
    private boolean awaitingEnd;
    private String ttsTextCache;
    private ResponseListener responseListener;
    Handler uiHandler;
    private ToolbarCallback toolbarCallback;
    private ReaderMenuListener menuListener;
    Handler loadHandler;
    ReaderEventListener readerEventListener;
    ProgressChangeListener progressListener;
    private ReaderPageListener pageListener;
    SeekBarCallback seekBarCallback;
    ContentCallback modeListener;
    ReaderNavigator readerNavigator;
    private PageFlipTouchFilter touchFilter;
    private PageListener pageFlipListener;
    GestureDetector.OnGestureListener gestureListener;
    Handler ttsHandler;
    private LoginListener loginListener;
    LoginListener orderLoginListener;
    LoginListener bookmarkLoginListener;
    LoginListener noteLoginListener;
    LoginListener downloadLoginListener;
    LoginListener shelfLoginListener;
    LoginListener commentLoginListener;
    private LoginListener shareLoginListener;
    LoginListener rewardLoginListener;
    Handler chapterHandler;
    private PullBookMarkListener playbackGate;
    private Handler timerHandler;
    private BroadcastReceiver networkReceiver;
    boolean ignoreFocusChange;
    TtsEventListener ttsEventListener;
    private Handler noteHandler;
    LoginListener ttsLoginListener;
    ReaderMoreListener readerMoreListener;
    private AnimationEndListener animationEndListener;
    private ClockCallback clockCallback;
    private BroadcastReceiver timeReceiver;
    private boolean isTtsBound;
    boolean isTtsServiceReady;
    Handler ttsInitHandler;
    InitListener ttsInitListener;
    PageChangeListener pageChangeListener;
    private FocusListener focusListener;
    boolean isExitRequested;
    private String ttsChapterId;
    private String ttsChapterName;
    private String ttsContentId;
    boolean isTtsChapterLoading;
    Handler bookmarkHandler;
    private BottomMrcListener bottomMrcListener;

    /**
     * These are defaults for a fresh reader. The Handler is bound to the looper of the
     * constructing thread, and the listeners and handlers all keep a reference to this activity.
     * ttsCursor starts at -1, the same value playText resets it to.
     */
    public BookReader() {
        flipThreshold = 0.167F;
        pageTurnDirection = 1;
        chapterOffset = null;
        fontSizeLevel = 0;
        themeIndex = 0;
        lineSpacingLevel = 1;
        gestureDetector = null;
        isGestureEnabled = false;
        isMenuShown = false;
        readerState = ReaderState.EInit;
        contentProductInfo = null;
        pageSource = null;
        isFirstShow = true;
        pendingItem = null;
        lastItem = null;
        isNightMode = false;
        showChapterTip = true;
        bookmarkedIds = null;
        searchKeyword = "";
        bookmarkRequesting = false;
        isNetworkAvailable = true;
        isDownloading = false;
        isDownloadPaused = false;
        isTtsMode = false;
        canFlipPage = true;
        ttsCursor = -1;
        isFirstChapter = true;
        isLastChapter = false;
        handler = new Handler();
        isAddedToShelf = false;
        isDataLoaded = false;
        isOrderSuccess = false;
        isOrderCanceled = false;
        firstPageRetry = false;
        isChapterListShown = false;
        isLightPanelShown = false;
        pendingIntent = null;
        isNeedRefresh = false;
        currentSlot = PageSlot.CUR_PAGE;
        isBookmarkAdded = false;
        isToolbarAnimating = false;
        isScrollMode = false;
        isAutoBuy = true;
        hasLayout = false;
        downloadedChapters = new ArrayList<>();
        isTtsPaused = false;
        isTtsStopped = false;
        isScreenTimerOn = true;
        isPortrait = true;
        themeChanged = false;
        ttsMode = 1;
        ttsVoiceIndex = 2;
        showTtsGuide = true;
        isTtsPanelShown = false;
        showProgress = true;
        isTimerStarted = false;
        isUrlReady = false;
        pendingUrl = null;
        isBookLocked = false;
        isRetryable = false;
        ttsRetryCount = 0;
        synthesizerListener = new TtsSynthesizerListener(this);
        awaitingEnd = false;
        ttsTextCache = null;
        responseListener = new ReaderResponseListener(this);
        uiHandler = new UiHandler(this);
        toolbarCallback = new ReaderToolbarCallback(this);
        menuListener = new ToolsBarMenuListener(this);
        loadHandler = new LoadHandler(this);
        readerEventListener = new ReaderEventHandler(this);
        progressListener = new ReaderProgressChangeListener(this);
        pageListener = new ReaderPageHandler(this);
        seekBarCallback = new ReaderSeekBarCallback(this);
        modeListener = new ReaderContentCallback(this);
        readerNavigator = new BookReaderNavigator(this);
        touchFilter = new ReaderTouchFilter(this);
        pageFlipListener = new ReaderPageFlipListener(this);
        gestureListener = new ReaderGestureListener(this);
        ttsHandler = new TtsHandler(this);
        loginListener = new DefaultLoginListener(this);
        orderLoginListener = new OrderLoginListener(this);
        bookmarkLoginListener = new BookmarkLoginListener(this);
        noteLoginListener = new NoteLoginListener(this);
        downloadLoginListener = new DownloadLoginListener(this);
        shelfLoginListener = new ShelfLoginListener(this);
        commentLoginListener = new CommentLoginListener(this);
        shareLoginListener = new ShareLoginListener(this);
        rewardLoginListener = new RewardLoginListener(this);
        chapterHandler = new ChapterHandler(this);
        playbackGate = new ReaderPullBookMarkListener(this);
        timerHandler = new TimerHandler(this);
        networkReceiver = new NetworkReceiver(this);
        ignoreFocusChange = true;
        ttsEventListener = new ReaderTtsEventListener(this);
        noteHandler = new NoteHandler(this);
        ttsLoginListener = new TtsLoginListener(this);
        readerMoreListener = new ReaderMoreHandler(this);
        animationEndListener = new ReaderAnimationEndListener(this);
        clockCallback = new ReaderClockCallback(this);
        timeReceiver = new TimeReceiver(this);
        isTtsBound = false;
        isTtsServiceReady = false;
        ttsInitHandler = new TtsInitHandler(this);
        ttsInitListener = new TtsInitListener(this);
        pageChangeListener = new ReaderPageChangeListener(this);
        focusListener = new ReaderFocusListener(this);
        isExitRequested = false;
        ttsChapterId = null;
        ttsChapterName = null;
        ttsContentId = null;
        isTtsChapterLoading = false;
        bookmarkHandler = new BookmarkHandler(this);
        bottomMrcListener = new ReaderBottomMrcListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Other readers are finished before super.onCreate runs.
        finishOtherReaders();
        super.onCreate(savedInstanceState);
        ReaderSettingsManager.getInstance(this).init();
        context = this;
        ContentDisplayView.initResources(this);
        Analytics.onEvent(this, "bookReaderPage_enterReaderPage");
        // FEATURE_NO_TITLE has to be requested before setContentView, which this method calls
        // last. FLAG_FULLSCREEN on the next line hides the status bar.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        displayMetrics = new DisplayMetrics();
        // The metrics must be filled here, because the width in pixels is passed to
        // BookContentLayout further down.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Fall back to mode 0 when the stored mode is invalid or not enabled
        int mode = AppConfig.getChargeMode();
        // Because && binds tighter than ||, this reads as "invalid mode, or mode 5 while the
        // special charge mode is disabled". For example, a stored mode of 5 is reset to 0 when
        // AppConfig.isSpecialChargeModeEnabled() is false, even if ChargeModeValidator accepts it.
        if (!ChargeModeValidator.isValid(mode) || !AppConfig.isSpecialChargeModeEnabled() && mode == 5) {
            AppConfig.setChargeMode(0);
            AppConfig.commit();
        }
        SessionHolder.setDeviceId(DeviceInfo.getDeviceId());
        SessionHolder.setUserId(LoginModel.getUserId());
        ReaderInitHelper.init(this);
        this.contentView = new ContentDisplayView(this.context);
        this.contentView.setToolbarCallback(this.toolbarCallback);
        this.bookMarkView = new PullAddBookMarkView(this);
        this.bookMarkView.setPullListener(this.playbackGate);
        this.bookMarkView.setContentDisplayView(this.contentView);
        this.bookMarkView.setTouchFilter(this.touchFilter);
        // Both the bottom bar and the page widget are looked up inside contentView, so contentView
        // must be created before these lookups.
        this.bottomMrcView = (BookBottomMrc) this.contentView
                .findViewById(com.solraren.client.R.id.reader_bottom_mrc);
        this.bottomMrcView.setBottomMrcListener(this.bottomMrcListener);
        this.pageFlipWidget = (PageContentView) this.contentView
                .findViewById(com.solraren.client.R.id.reader_pagecontentview);
        this.pageFlipWidget.setPageFlipListener(this.pageFlipListener);
        this.pageFlipWidget.setTouchFilter(this.touchFilter);
        this.bookContainerLayout = new BookContentLayout(this,
                this.displayMetrics.widthPixels);
        this.bookContainerLayout.initLayout();
        this.chapterListView = new ChapterListViewBook(this);
        this.bookContainerLayout.addView(this.chapterListView);
        this.bookContainerLayout.addView(this.bookMarkView);
        this.toolsBar = new ReaderToolsBar(this);
        this.toolsBar.setMenuListener(this.menuListener);
        // The toolbar starts INVISIBLE rather than GONE, so it keeps its layout space while
        // hidden.
        this.toolsBar.setVisibility(4);
        this.bookMarkView.addView(this.toolsBar);
        this.bookContainerLayout.setLayoutListener(new ContentLayoutListener(this));
        this.bookContainerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ReaderLayoutListener(this));
        this.bookmarkHistory = new ArrayList<>();
        this.noteList = new ArrayList<>();
        // Only one reader is kept in the static instance. An older reader still registered there
        // is finished before this one takes its place. A recreated activity that is already the
        // instance is left alone.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        this.firstPageRetry = false;
        this.bookmarkRequesting = false;
        readIntentData();
        initViews();
        registerAudioFocusReceiver();
        IntentFilter filter = new IntentFilter();
        // Custom actions are the action name with the package name appended, so only broadcasts
        // built the same way will match.
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("PLAY_MEDIAPLAYERcom.solraren.client");
        filter.addAction("action_download_finishcom.solraren.client");
        registerReceiver(this.networkReceiver, filter);
        // This assigns a static field, so the draw mode applies to every HtmlSelectView in the
        // process, not only this reader.
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        initSpeechUtility();
        this.speakController = new SpeakController(this);
        this.speakController.setAnimationEndListener(this.animationEndListener);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("AUTHENTICATE_SUCCESScom.solraren.client");
        filter2.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
        registerReceiver(this.timeReceiver, filter2);
        initHeadSetListener();
        refreshBookmarkButton();
        loadVoiceSettings();
        // The content view is set last, after all child views, listeners and receivers have been
        // wired.
        setContentView(this.bookContainerLayout);
        reportPageParameters(this);
    }

    /**
     * This only stores the value. The synthesizer receives it as the "spd" parameter in the next
     * playText call.
     */
    protected void setVoiceSpeed(int speed) {
        this.voiceSpeed = speed;
        Logger.i("TTSPlayer",
                "BookReader.mSynListener.setSpeed(), mVoiceSpeed="
                        + this.voiceSpeed);
    }

    protected void playText(String content) {
        String tag = "TTSPlayer";
        // The cursor is reset on every call, including the early returns below.
        this.ttsCursor = -1;
        // With no synthesizer nothing happens beyond resetting ttsCursor. No flags change and no
        // chapter is requested.
        if (this.speechSynthesizer != null) {
            this.isRetryable = false;
            // Empty or null text is not sent to the synthesizer. The retry flag is set, the
            // previous chapter is requested, and the method returns before any synthesizer
            // parameter, UI state or ListeningBookManager state is touched.
            if (TextUtils.isEmpty(content)) {
                this.isRetryable = true;
                loadPreviousChapter();
                return;
            }
            Logger.i(tag, "BookReader.mSynListener.playText(), setSpeed="
                    + String.valueOf(this.voiceSpeed));
            Logger.i(tag, "BookReader.mSynListener.playText(), content="
                    + content);
            // The speed is applied from the field on each call, so a change made through
            // setVoiceSpeed only takes effect when the next text is played.
            this.speechSynthesizer.setParameter("spd",
                    String.valueOf(this.voiceSpeed));
            if (this.ttsMoreView != null) {
                this.ttsActive = true;
                this.ttsMoreView.updateTtsState(true, this.ttsActive, this.hasKeyGate);
            }
            this.speechSynthesizer.setParameter("voice_name",
                    getVoiceName());
            int code;
            // Cloud engine unless the local engine can be used
            if (this.chapterEnd || !initSpeechUtility()) {
                this.speechSynthesizer.setParameter(
                        "engine_type", "cloud");
                this.speechSynthesizer.setParameter("book_type",
                        getResources().getString(com.solraren.client.R.string.tts_novel_type));
                this.speechSynthesizer.setParameter("book_title", this.bookName);
                DeviceInfo.saveTtsBookInfo(this.bookName, getResources().getString(
                        com.solraren.client.R.string.tts_novel_type));
                code = this.speechSynthesizer.startSpeaking(content,
                        this.synthesizerListener);
                if (code != 0) {
                    Toast.makeText(this, "语音合成失败,错误码: " + code,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                this.speechSynthesizer.setParameter(
                        "engine_type", "local");
                this.speechSynthesizer.setParameter("book_type",
                        getResources().getString(com.solraren.client.R.string.tts_novel_type));
                this.speechSynthesizer.setParameter("book_title", this.bookName);
                DeviceInfo.saveTtsBookInfo(this.bookName, getResources().getString(
                        com.solraren.client.R.string.tts_novel_type));
                code = this.speechSynthesizer.startSpeaking(content,
                        this.synthesizerListener);
                if (code != 0) {
                    Toast.makeText(this, "语音合成失败,错误码: " + code,
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Everything from here on runs whether or not startSpeaking returned 0. A failed start
            // still shows only the toast, and hasKeyGate, backPressed and the saved voice settings
            // are updated as if playback began.
            ReaderSettingsManager.getInstance(instance).onTtsStart();
            this.hasKeyGate = true;
            this.backPressed = false;
            saveVoiceSettings();
            // ignoreFocusChange starts as true in the constructor. When it is false, this call
            // skips marking ListeningBookManager as playing and re-arms the flag, so only the
            // following call marks playback.
            if (this.ignoreFocusChange) {
                ListeningBookManager.getInstance(getApplicationContext()).setPlaying(true);
            } else {
                this.ignoreFocusChange = true;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents carrying FromNotice=true are ignored completely. The current intent, key
        // handler, layout, voice flag and bookmark button stay as they were.
        if (!intent.getBooleanExtra("FromNotice", false)) {
            setIntent(intent);
            if (this.keyEventHandler != null) {
                this.keyEventHandler.reset();
            }
            // The book source and layout are reset only when readIntentData() reports success. The
            // voice flag and bookmark button below are refreshed either way.
            if (readIntentData()) {
                prepareBookSource();
                if (this.bottomMrcView != null) {
                    this.bottomMrcView.setContentId(this.contentId);
                }
                if (this.bookContainerLayout != null) {
                    this.bookContainerLayout.resetLayout();
                }
            }
            // Marks the voice settings as changed after every accepted new intent, even one whose
            // data could not be read.
            this.voiceChanged = true;
            refreshBookmarkButton();
        }
    }

    /**
     * This does nothing until the toolbar, its bookmark button and contentId all exist. After
     * that, the button is marked if any one of three sources knows the book: the shelf bookmark
     * store, the bookmarkedIds list (skipped while null), or isInShelf(). The toolbar item is
     * refreshed in both cases.
     */
    final void refreshBookmarkButton() {
        if (!(this.toolsBar == null || this.toolsBar.bookmarkButton == null
                || this.contentId == null)) {
            if (ShelfBookmarkManager.getInstance().existsByKey(this.contentId)
                    || (this.bookmarkedIds != null
                            && this.contentId != null && this.bookmarkedIds
                            .contains(this.contentId))
                    || isInShelf(this.contentId)) {
                this.toolsBar.bookmarkButton.setMarked(true);
            } else {
                this.toolsBar.bookmarkButton.setMarked(false);
            }
            this.toolsBar.refreshItem(ChapterLoadResult.BOOKMARKBUTTON);
        }
    }
}
