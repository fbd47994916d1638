/*
 * Runs the reading screen for an online book. Chapters arrive as lists of content pages, a
 * renderer lays each content page out into screen pages, and a flip widget turns between them.
 * Requests go out through startPresenter under numeric tags, and each reply is taken to answer the
 * oldest id in pageQueue (chapter info and reload) or pageHistory2 (subscription). currentChapter
 * holds a chapter being prepared and currentChapter2 the one on screen, and loadState is
 * EWaitingData while a reply is wanted; composePreparedPage builds the page, promotes the chapter
 * and hands over to showScreenPageContent, which brings notes, bookmarks, progress and read-aloud
 * in line with it. onCreate must call readIntentData, initViews and prepareBookSource in that
 * order, and the bookmark, shelf, recent-read and note features all share one page position,
 * getTotalPages.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.reader.model.TextSpan;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBuffer;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageListener;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookshelfSyncTask;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfo2Presenter;
import com.obletec.bplusc.presenter.ChargeContentPresenter;
import com.obletec.bplusc.presenter.ContentType;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteContentFavoritePresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.GetReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter2;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.BookListUpdater;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.ChapterDownloadHelper;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ContentLoader;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.AnimationEndListener;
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
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.content.BookPage;
import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.FocusListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.listeningbook.PlayerService;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.ReadUrlBuilder;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.screen.ScreenLockManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.reader.widget.ReadingOverlay;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.request.PageRequester;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.settings.NightModeSettings;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.CommonUtil_Tool;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorConstant;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reader activity for a book. The static instance field points to the most recently created
 * reader.
 *
 * Reader activity for online books. It keeps the displayed page and chapter, drives page display,
 * speech, downloads and layout settings, and publishes itself through the static instance.
 *
 * Reader activity for books, which fetches chapters online or from local sources and drives page
 * flipping. Results from the presenters return through dispatchResult().
 *
 * Reader activity whose result handlers match each response to the chapter it was requested for
 * and act on the screen only when that chapter is the one being displayed. A null currentChapter2
 * is treated throughout as "first page not shown yet", and most handlers leave the activity on
 * failure only in that state.
 *
 * 功能与接口描述： 书籍阅读器
 *
 * 阅读器
 *
 * [电子书主界面]
 */
public class BookReader extends CMActivity implements ReaderCallback {
    /**
     * Read only by onCreate: while it stays true, every reader created lays the reading guide
     * overlay over the page.
     */
    public static boolean showReaderGuide = true;
	/** 阅读器实例 */
    public static BookReader instance = null;
    private static int retryLimit = 5;

    /**
     * Cleared before the reader finishes on a refused or failed subscription (2049, 2053 and other
     * failures in processSubscribeResult, 2049 and first-page failures in
     * processSubscribeContent2Result); nothing here sets it back to true.
     */
    public static boolean autoFlip = true;
    private ChapterInfo2Rsp currentChapterInfo;
    ChapterInfo2Rsp prefetchChapter;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp previousChapterInfo;
    ChapterInfo2Rsp cachedChapterInfo;
    BookNoteContent noteContent;
    private BookNoteContent pendingNoteContent;
    HtmlPageRenderer contentHelper;
    int screenWidth;
    int screenHeight;
    /**
     * One toast reused by showToast, so a quick second message replaces the first instead of
     * queueing behind it.
     */
    private Toast toast;
    float touchDownX;
    float touchDownY;
    boolean isTouchMoved;
    private int touchSlop;
    MoreView popupMenu;
	/** 设置面板 */
    ReaderDisplaySettingView displaySettingView;
    ReaderDisplaySettingView fontPanel;
	/** 进度面板 */
    ReaderProgressView progressView;
    ReaderLightSettingView lightSettingView;
	/** 更多面板 */
    MoreView moreView;
	/** TTS 侧边栏 */
    TTSMoreView ttsMoreView;
    int currentPageIndex;
    int pageCount;
    /**
     * Sent to the chapter list as CURRENT_CHAPTER_NUM_TAG; switchChapter adds one each time it has
     * to request a chapter it did not already hold in a slot.
     */
    int currentChapterNum;
    /**
     * True while a speech session is set up: startSpeaking sets it once the synthesizer is built,
     * playText and startTtsPlayback set it when text goes out, and stopSpeaking2, readIntentData
     * and clear reset it. Pause, resume, phone, audio focus and plugin handlers act only while it
     * is set.
     */
    boolean hasKeyGate;

    /**
     * Length of the sleep timer in milliseconds, chosen by setTimerMode and handed to the clock
     * timer.
     */
    private long timerDuration;
    /**
     * Speech rate passed to the synthesizer as its spd parameter on every playText; loaded from
     * and saved to AppConfig together with the other voice settings.
     */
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
    String pageTitle, pageSubtitle;
    // page data cache
    Hashtable chapterCache = new Hashtable<>();
    Context context;
    /**
     * 语音合成对象
     */
	/** 朗读相关 */
    SpeechSynthesizer speechSynthesizer;
	/**
	 * Released and dropped by clear; playback goes through speakController.
	 */
	private SpeakController ttsHelper;
    private BroadcastReceiver screenReceiver;
    /**
     * Holds the text of the page being read and the read-aloud position: getPageText,
     * startTtsPlayback and appendNextTtsBlock take their text from it, and stopSpeaking2 resets
     * it.
     */
    SpeakController speakController;
	/** 书目信息 **/
    private BookInfo bookInfo;
    /**
     * Cover image address from the intent; prepareLocalImage downloads it when it is an http
     * address with no local copy yet.
     */
    String bigLogoUrl = null;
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
	/** 亮度 */
    int brightness;
    private int screenTimeout;
    private AddUserBookMarkRsp addBookMarkRsp;
    BookContentLayout bookContainerLayout;
    ChapterListViewBook chapterListView;
    PageRequester chapterPrefetcher;
    private boolean isPaused;
    boolean isActivityVisible;
	/**
	 * bookmarks
	 */
    private BookmarkRequest bookmarkRequest;
    private ArrayList chapterList;
    /**
     * Bookmarks taken off bookmarkList by trimming to maxBookmarkCount or by removal.
     * syncBookmarks asks the server to delete each one that carries a bookmarkID, and
     * addBookmarkAt moves a matching entry back to the list instead of creating a new one.
     */
    private ArrayList bookmarkHistory;
    private ArrayList noteList;
    private ClockTimer clockTimer;
    private long lastClickTime;
    ChapterLoadResult selectedItem;
    private boolean isSelecting;
    /**
     * Screen position of the book's shelf item from the intent; with from_bookshelf set,
     * startOpenAnimation uses it for the closing animation.
     */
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
	/** 工具栏 */
    public ReaderToolsBar toolsBar;
    boolean isLoading;
    public LoadingDialog loadingDialog;
    BookmarkHandler actionHandler;
    private boolean isBookOrdered;
    private boolean isFromBookshelf = false;
    private boolean isFromDownload = false;
    private boolean isOffline = false;
    private boolean isChapterLoaded = false;
    boolean isStopped;
    /**
     * Catalog id from CATALOG_ID_FLAG, sent with fascicle subscriptions and with download
     * requests.
     */
    private String catalogId = null;
    public boolean isExiting = false;
    private boolean isRefreshing = false;
    boolean isResumed = false;
    private Dialog dialog = null;
    LoadingDialog progressDialog = null;
    /**
     * Cover-opening layout drawn over the page. While it is visible, showWaitDialog and
     * showProgress show nothing because isFlipLayoutHidden is false; hideFlipLayout hides it once
     * for good.
     */
    BookFlipAnimationLayout flipLayout = null;
    protected Thread loadThread = null;
    // the chapterId of book in presence state
    String chapterId = null;
    private String chapterName = null;
    // the contentId of book in presence state
	/** 当前的contentId */
    String contentId = null;
    String authorName = null;
    String description = null;
    // the bookname of book in presence state
    String bookName = null;
    String productCode = null;
    private String pageUrl = null;
    /**
     * Charge mode as a string: taken from the intent, then from each chapter that goes on screen
     * (onParsingStatus) or from product info, and passed on to downloads and the chapter list.
     */
    String chargeMode = null;
    String offset = "0";
    /**
     * Fascicle id from the intent. With no chapter id prepareBookSource loads the fascicle, and a
     * change of it counts as opening a different book in readIntentData.
     */
    String fascicleId = null;
    private String sourceBlockId = null;
    private LinkedList chapterHistory = new LinkedList<>();
    private LinkedList offsetHistory = new LinkedList<>();
    private ChapterInfo2Rsp preloadedNextChapter = null;
    private ChapterInfo2Rsp preloadedPrevChapter = null;
    /**
     * Resource URLs that processGetResourcesResult2 pairs with download replies, in order, once
     * backupResourceUrlQueue is empty; clear empties and drops it.
     */
    private LinkedList pageHistory = new LinkedList<>();
    LinkedList chapterQueue = new LinkedList<>();
    private LinkedList requestQueue = new LinkedList<>();
    Hashtable chapterTable = new Hashtable<>();
    private PageRequester requestManager = null;
    private String recentChapterId = null;
    private String recentOffset = null;
    private String recentPageId = null;
    /**
     * With hasKeyGate set, true means the session is shown as paused (updateReaderPlayback) and
     * reading is not restarted on a new page; playText clears it whenever text goes out.
     */
    boolean backPressed = false;
    /**
     * Selects the speech engine: true makes playText and startSpeaking use the cloud engine and
     * getVoiceName the cloud voice list, false the installed local voice. saveVoiceSettings stores
     * it as the online-voice setting.
     */
    boolean chapterEnd = false;
    boolean voiceChanged = true;
	/** 日志标签 */
    String logTag = "BookReader";
    private final float flipThreshold;
    private int pageTurnDirection;
    String chapterOffset;
    int fontSizeLevel;
    // reader theme, 5 is night mode
    int themeIndex;
    int lineSpacingLevel;
    private GestureDetector gestureDetector;
    private boolean isGestureEnabled;
    boolean isMenuShown;
    LoadState readerState;
    private ContentProductInfo contentProductInfo;
    protected String pageSource;
    private boolean isFirstShow;
    ChapterLoadResult pendingItem;
    ChapterLoadResult lastItem;
    boolean isNightMode;
    boolean showChapterTip;
    /**
     * Content ids favourited or shelved in this session; refreshBookmarkButton and onPause treat
     * membership like a shelf record. onFavoriteResult creates the list on first use, while
     * addToShelf only appends when it already exists.
     */
    List bookmarkedIds;
    private String searchKeyword;
    boolean bookmarkRequesting;
    private boolean isNetworkAvailable;
    private boolean isDownloading;
    private boolean isDownloadPaused;
    boolean isTtsMode;
    boolean canFlipPage;
    /**
     * Reset to -1 each time speech is started, stopped or paused.
     */
    int ttsCursor;
    boolean isFirstChapter;
    private boolean isLastChapter;
	/**
	 * UI相关
	 */
    Handler handler;
    private Boolean isAddedToShelf;
    private boolean isDataLoaded;
    private Boolean isOrderSuccess;
    private Boolean isOrderCanceled;
    /**
     * When a network failure hits while the first page loads, true shows the retry dialog once,
     * clearing itself, instead of finishing; onCreate starts it false.
     */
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
    /**
     * Mirrors whether the six-second idle message is armed: startIdleTimer sets it, stopIdleTimer
     * clears it, and dispatchTouchEvent rearms the timer on finger up only while it is set.
     */
    private boolean isScreenTimerOn;
    private boolean isPortrait;

    boolean themeChanged;
    private int ttsMode;
    private int ttsVoiceIndex;
    boolean showTtsGuide;
    boolean isTtsPanelShown;
    boolean showProgress;
    boolean isTimerStarted;
    private boolean isUrlReady;
    private String pendingUrl;
	/**
	 * Set when a note is added or removed in this session and cleared when loadBookNotes starts a
	 * fresh load; exposed through isBookLocked().
	 */
	boolean isBookLocked;
    /**
     * Set when playText gets no text and moves on a page: the next showScreenPageContent restarts
     * speech on that page, and a network failure while loading it goes to the reconnect path.
     * Cleared by every start, stop and pause of speech.
     */
    boolean isRetryable;
    int ttsRetryCount;
    private SynthesizerListener synthesizerListener;
    /**
     * Set while the server is asked whether a chapter follows the last cached one
     * (nextChapterOrEnd); onDataReady and showScreenPageContent clear it.
     */
    boolean awaitingEnd;
    private String ttsTextCache;
    private Handler responseListener;
    Handler uiHandler;
    private PageActionListener toolbarCallback;
    private ReaderMenuListener menuListener;
    Handler loadHandler;
    ReaderEventListener readerEventListener;

	ReaderActionListener progressListener;
    private ReaderPageListener pageListener;
    SeekBarCallback seekBarCallback;

    TtsModeSelectListener modeListener;
    ReaderActionListener readerNavigator;
    private PageFlipTouchFilter touchFilter;
    private PageListener pageFlipListener;
	/** 与手势检测控件配合的监听类 */
    GestureDetector.OnGestureListener gestureListener;
    Handler ttsHandler;
    private LoginTask loginListener;
    LoginTask orderLoginListener;
    LoginTask bookmarkLoginListener;
    LoginTask noteLoginListener;
    LoginTask downloadLoginListener;
    LoginTask shelfLoginListener;
    LoginTask commentLoginListener;
    private LoginTask shareLoginListener;
    LoginTask rewardLoginListener;
    /**
     * A handler separate from bookmarkHandler; only sendQueryNextChapter hands it to a presenter,
     * and clear sets it to null.
     */
    Handler chapterHandler;
	private PlaybackGate playbackGate;
    private Handler timerHandler;
    private BroadcastReceiver networkReceiver;
    /**
     * Normally true. onAudioFocusBroadcast sets it false around the restart after focus returns,
     * so that one playText call skips marking the listening manager as playing; the flag is then
     * set back.
     */
    boolean ignoreFocusChange;
    TtsEventListener ttsEventListener;
    private Handler noteHandler;
    LoginTask ttsLoginListener;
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
    public static boolean isActive = false;

    /**
     * The chapter being prepared for display. nextPage, previousPage, the chapter switches and the
     * reply handlers put a chapter here, composePreparedPage builds its page, and onParsingStatus
     * moves it into currentChapter2 and clears this field.
     */
    private ChapterInfo2Rsp currentChapter;
    // currently displayed page response
    ChapterInfo2Rsp currentChapter2;
    /**
     * Chapter to fall back on when loading fails before anything is shown: onDataReady and a
     * canceled purchase put it on screen, onParsingStatus drops it.
     */
    ChapterInfo2Rsp pendingChapter;
    /**
     * For books not read online, switchChapter rotates prevChapter, currentChapter2 and
     * nextChapter like a three-slot ring, recycling the slot that drops out.
     */
    ChapterInfo2Rsp prevChapter;
    // currently displayed page
    BookNoteContent currentPage;
    HtmlPageRenderer pageManager;
    int viewWidth;
    boolean isSelectionStarting;
    /**
     * Which end of a text selection a drag moves: 1 forward, 0 backward, -1 none; set by the hit
     * test on finger down or by the first move past 10 pixels.
     */
    private int selectionHandle;
    int lineStyle;
    int listLayout;
    /**
     * Voice id: 0 to 9 pick cloud voices, 10 and 11 the two local voices (selectVoice maps the
     * local female voice to 10 and the male one to 11); stored as the voice type setting.
     */
    private int pluginMode;
    /**
     * Page and block ids from the intent, defaulting to -99 and -1 when missing, sent with every
     * chapter-info request.
     */
    private String pageId;
    private String blockId;
    String bookReaderDir;
    private String lastContentId;
    float verticalSpace;
    int bgColor;
    int textColor;
    int linkColor;
    int hintColor;
    /**
     * Font size in the range 12 to 35; changeFontSize steps it by 2 and refreshFontSizeButtons
     * clamps it and disables the button at each end.
     */
    private int fontSize;
    /**
     * Loaded from AppConfig.getScrollY on create and resume; applyScreenBrightness uses it as a 0
     * to 255 page brightness and as the fallback system brightness.
     */
    private int lastY;
    private boolean landscapeLocked;
    private ArrayList bookmarksAdded;
    private ArrayList bookmarkList;
    /**
     * Sleep timer clock: created by showTtsMoreView, started by setTimerMode, stopped by
     * cancelTimer, and released by finish and clear.
     */
    private ClockTimer listeningBookHelper;
    private boolean isFinishedByUser;
    private boolean hasBookshelfLocation;
    /**
     * Gets the first look at touches in dispatchTouchEvent and is told the shown page and book
     * info in showScreenPageContent; clear releases it.
     */
    private KeyEventHandler bookNoteSync;
    /**
     * Loader of the book's notes. A non-null value means a load was started, so
     * showScreenPageContent starts one only while it is null.
     */
    private BookNoteLoader bookNoteHelper;
    boolean bookNotesLoaded;
    public LoadingDialog loadingView;
    /*
     * 是否显示我的书架
     */
    private boolean isBookshelfView = false;
    /**
     * True while the chapter purchase screen (request 10) is open; gotoChapterProductInfo opens it
     * only when this is false, and onActivityResult clears it.
     */
    private boolean isReserving = false;
    private boolean downloadFlag = false;
    /**
     * True once a chapter was bought or subscribed in this session; needManualSubscribe reports a
     * purchase step as needed while it is false.
     */
    private boolean isChapterReady = false;
    /**
     * Price the user accepted in the purchase screen (PRODUCT_PRICE). A chapter charged at the
     * same price is fetched through a subscription request without showing the purchase screen
     * again.
     */
    private String subscribePrice = null;
    private boolean comeFromOffline = false;
    boolean isFlipAnimation = false;
    private Dialog alertDialog = null;
    private String smallLogoUrl = null;
    private String productId = null;
    /**
     * Prefetched next chapter, kept only while its id matches the shown chapter's next id;
     * nextChapterOrEnd shows it without a request when its first content page is loaded.
     */
    private ChapterInfo2Rsp cachedChapter = null;
    /**
     * Previous chapter kept for backward reading; loadPreviousChapter2 shows it without a request
     * when the wanted page is loaded. onDestroy saves it with the shown and next chapters.
     */
    private ChapterInfo2Rsp cachedChapter2 = null;
    private LinkedList pageHistory2 = new LinkedList<>();
    /**
     * Ids of chapters with a chapter-info or reload request in flight, oldest first. Each reply
     * handler takes the head as the chapter it answers, and isChapterRequested checks it so a
     * chapter is not asked for twice.
     */
    LinkedList pageQueue = new LinkedList<>();
    /**
     * Ids of chapters whose pages came through the reload or subscription path; prefetchNextPage
     * asks for the rest of such a chapter by subscription instead of by chapter info.
     */
    private LinkedList flipQueue = new LinkedList<>();
    /**
     * Set when the local voice files went missing while offline; checkPluginUpdate does nothing
     * until applyPluginState finds a voice again and clears it.
     */
    boolean isWaitingPlugin = false;
    private float baseFontSize;
    /**
     * Id of the chapter the reader wants on screen next. A reply for any other chapter is only
     * cached or merged, and composePreparedPage sets it to the chapter it shows.
     */
    String currentChapterId;
    /**
     * Content page to show in the wanted chapter: 0 or more is an index, -1 the chapter's last
     * content page, -2 the page the reply starts at (currentChapter.index).
     */
    int displayOffset;
    /**
     * Position within the chapter to show, counted as getTotalPages counts it; -1 asks for the
     * last screen page of the content page. composePreparedPage subtracts the content page's start
     * offset.
     */
    int characterOffset;
    int displayPage;
    boolean isSelectionMode;
    /**
     * EWaitingData while a reply for currentChapterId is wanted, EIdle once a page is shown, EStop
     * after giving up; most reply handlers change the screen only in EWaitingData.
     */
    LoadState loadState;
    protected String bookId2;
    private boolean shouldAutoAddToShelf;
    ChapterLoadResult fallbackChapterLoader;
    ChapterLoadResult chapterLoader;
    boolean isPlayingBook;
    boolean hasContent;
    private String currentFontFamily;
    /**
     * Set by the first showScreenPageContent. Until then touches are dropped, setting changes skip
     * the relayout, and load analytics are still counted.
     */
    boolean isReady;
    private Boolean fromDetailForTrack;
    Boolean isTtsEnabled;
    private Boolean fromBookshelfTrack;
    private Boolean fromDownloadNotice;
    /**
     * When set, the next readIntentData reloads even for the same chapter, then clears it.
     */
    boolean skipNextLoad;
    boolean isSpeaking;
    boolean isTouchConsumed;
    private boolean bookmarkApplied;
    private boolean isPreset;
    /**
     * Cleared once data is ready or a page is shown; while set with the page ready,
     * showScreenPageContent pauses speech through resumeFromPause.
     */
    boolean isWaitingNext;
    private boolean isLoaded;
    private boolean isRunning;
    boolean isIntentHandled;
    /**
     * Makes the next onResume refresh the bottom panel for this book once.
     */
    boolean needsBottomRefresh;
    private boolean isFromTestMeb;
    /**
     * Test file path from the intent, carried into launched intents by setLaunchIntent together
     * with isFromTestMeb.
     */
    private String localFilePath;
    /**
     * Same handler as pageHandler (see the constructor): message 3 is the idle timer and message 1
     * a delayed speech error.
     */
    private Handler errorHandler;
    Handler pageHandler;
    public static boolean isEnabled = true;

    ChapterInfo2Rsp previewChapter;

    ChapterInfo2Rsp nextChapter;

    HtmlPageRenderer pageRenderer;

    int viewHeight;

    /**
     * First download attribute of 0, 1 or 2 seen on a shown chapter, latched for the session;
     * startCurrentDownload downloads the whole book for 2 and by chapter for 1.
     */
    private String validDownloadAttribute;

    int pageNumber;

    private boolean backKeyPending;

    boolean readerPaused;

    boolean pendingTtsResume;

    // full screen or normal screen
	/** 主窗口全屏显示 */
    public boolean fullScreen = false;

    /**
     * Download attribute of the shown chapter; 0 or null hides the download item in the more menu.
     */
    String downloadAttribute = "0";

    /**
     * Resource URLs requested by addUrlRequest, in order; processGetResourcesResult2 pairs each
     * download reply with the head.
     */
    private LinkedList backupResourceUrlQueue = new LinkedList<>();

    private String baseUrl = null;

    private boolean settingsApplied;

    boolean needExitFullScreen;

    protected String bookId;

    ChapterLoadResult progressAction;

    ChapterLoadResult lastProgressAction;

    /**
     * Together with bookmarkPending and cacheValid, makes showScreenPageContent save a bookmark
     * and the reading progress for the new page once.
     */
    private boolean autoBookmarkEnabled;

    private boolean cacheValid;

    private boolean bookmarkPending;

    boolean isSpeakingPaused;

    /**
     * True once a page has been drawn; dispatchTouchEvent only passes touches on after that.
     */
    boolean pageDisplayed;

    /**
     * Page slot whose buffer showScreenPageContent and refreshCurrentPage draw the current page
     * into; starts at CUR_PAGE.
     */
    PageSlot pageFlipState;

    /**
     * While set, the next showScreenPageContent ends the online load timing event and clears it.
     */
    private boolean loadTimerActive;

    boolean forceRedraw;

    boolean isTtsStarted;

    /**
     * Set when the listening-book screen is opened from here; onResumeListening clears it and
     * stops that book's player on return.
     */
    private boolean listeningStarted;

    private String listeningContentId;

    private ReaderPageListener ttsListener;

    TtsEventListener moreListener;

    /**
     * Set when the view size changes while a page is shown; resetPageFlip lays the pages out
     * again, at once if the flip widget is idle, otherwise after the next page is shown.
     */
    boolean needRelayout;

    private ClockCallback listeningListener2;
    public static boolean firstOpen = true;
    /**
     * Area between the four corner rectangles set by updatePageRects.
     */
    Rect pageRect;
    private BookNoteContent lastPage;
    BookmarkPosition bookmark;
    private ContentProductInfo productInfo;
    /**
     * Result of the last page move: true when it stopped at the start or the end of the book.
     */
    boolean reachedEnd;
    /**
     * Set after the first bookmark reply from the server; later replies no longer merge into
     * bookmarkList and onParsingStatus no longer requests them.
     */
    boolean bookmarkSynced;
    /**
     * Makes hideFlipLayout run only once.
     */
    boolean coverHidden;
	/**
	 * book type, i.e online or local
	 */
    LoadType bookType;

    Handler chapterHandler2;
    Handler memoryHandler;
    private String defaultState = "1";
	/**
	 * 保存文件路径
	 */
    private String cacheKey = null;
    private boolean finished;
    /**
     * Requester for this book, created by prepareBookSource; it is also handed to the renderer
     * with each parsed page, asked for offline chapters, and canceled on close.
     */
    private PageRequester chapterSource = null;
    public static boolean readerEnabled = true;
    private ContentLoader contentLoader;
    boolean inputLocked;
    private boolean usePageCache;
    private boolean downloadingImage;
    /**
     * When set, fetchChapterDataOnline tries the download cache and then the book cache before
     * asking the server.
     */
    private boolean useLocalCache;

    ShareDialog subscribeDialog;

    float fontScale2;
    private String blockName;
    private String extraMessage = null;
    boolean flag = false;
    /**
     * The first network failure while reading aloud only stops speech with a toast; once this is
     * set, later failures show the reconnect dialog.
     */
    boolean networkRetried;

	public static boolean isFirstEnter = true;
	ChapterInfo2Rsp loadingChapter;
	ReaderSeekBarController    readerSettingsPanel;

	/** 翻页动画类型 */
	int currentChapterIndex;
	
	/** 阅读背景主题 */
	int     chapterCount;
	/**
	 * Summary mergeNotes uses when all overlapping notes are empty.
	 */
	String defaultSummary;
	/**
	 * Bookmark whose position falls on the shown screen page, found by refreshBookmarkState, or
	 * null.
	 */
	private Map matchedBookmark;
	/**
	 * 听书断连对话框
	 */
	ReaderDialog ttsConnectDialog;
	/**
	 * Set by clear; refreshBookmarkState and showTtsControls do nothing once it is true.
	 */
	boolean bookmarkLoading;
	/**
	 * first page dialog
	 */
	ReaderDialog firstPageDialog;
	BookNote currentNote;
	ReloadChapterInfoPresenter2 reloadPresenter;

	protected Thread readerThread = null;
	/**
	 * Set to 1 after a subscription reply with event 82.
	 */
	String chapterIndex = "0";
	private PageRequester pageRequester   = null;

	boolean launchIntentSet;
	Intent launchIntent;
	PageSlot pageSlot;
	List pendingUrls;
	private Bundle dataParams;
	private ReaderSettingsManager ttsConfig;
	ReaderSettingsManager ttsSettingsHandler;
	private PageListener flipListener;
	private LoginTask loginTaskFirst;
	LoginTask loginTaskSecond;
	LoginTask loginTaskThird;
	LoginTask loginTaskFourth;
	LoginTask loginTaskFifth;
	private LoginTask loginTaskSixth;
	LoginTask loginCallback;
	private Handler presenterHandler;
	LoginTask loginTask;
	private AnimationEndListener animEndListener;
	private FocusListener listeningListener;
	InitListener synthListener;
	private ReaderSettingsManager ttsStateHolder;
	/**
	 * 书签最大数添加
	 */
	private static int maxBookmarkCount = 5;
	float screenDensity;
	float startY;
	boolean touchHandled;

	private boolean hasPendingPlay;

	boolean needsRelayout;
	/**
	 * Set by resumeFromPause; while set, regaining audio focus does not restart speech.
	 */
	boolean isCallActive;

	/** 音频焦点广播监听 */
	private BroadcastReceiver audioFocusReceiver;

	private int toolbarState;

	int chapterIndex2;

    int pageTop;

    int pageBottom;

    int pageCountHint;

    private int prevVoiceSpeed;

    ChapterInfo2Rsp loadedChapter;

    /**
     * Slot refreshNotes redraws while a page turn is in progress.
     */
    PageSlot flipSlot;

    Handler urlHandler;

    /**
     * Pending query for a chapter after the last cached one; sendQueryNextChapter starts one only
     * while this is null.
     */
    ReloadChapterInfoPresenter2 nextChapterQuery;

    boolean ttsPaused;

    /**
     * Sleep timer mode chosen, or null; choosing the same mode again cancels it.
     */
    ChapterLoadResult currentTimerMode;

    ChapterLoadResult selectedTimerMode;

    boolean isTimerActive;

    private boolean currentPageTtsFailed;

    private String lastVoice;

    private String lastSpeed;

    private String lastTimer;

    private HeadSetPlugListenner headSetPlugListenner;

    /**
     * Set by recordTtsStart once per session; reportTtsUsage sends the usage event and clears it.
     */
    boolean ttsUsageRecorded;

    /** Long press beside the page text: the next tap outside the share menu leaves it. */
    boolean shareMode;

    /** Set while touches must not reach the page or the pull-bookmark view. */
    boolean flagB;

    /** Time of the last play/pause event from the headset or notification. */
    long lastToggleTime;

    /** Hides the tools bar popup on message 0. */
    Handler menuHideHandler;

    ReaderSettingCallback displaySettingListener = new ReaderSettingsCallback(this);

    ReaderPageListener lightSettingListener = new ReaderBrightnessListener(this);

    /**
     * Fields get their starting values here rather than at their declarations; flipThreshold is
     * final and so can only be assigned in this constructor.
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
        readerState = LoadState.EInit;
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
        pageFlipState = PageSlot.CUR_PAGE;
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
        responseListener = new BookmarkHandler(this);
        uiHandler = new Handler();
        toolbarCallback = new ReaderToolbarCallback(this);
        menuListener = new ReaderToolbarListener(this);
        loadHandler = new Handler();
        readerEventListener = new MediaButtonListener(this);
        progressListener = new ReaderNavigationListener(this);
        pageListener = new ReaderPageChangeListener(this);
        seekBarCallback = new ReaderFontAdjustListener(this);
        modeListener = new ReaderTtsModeListener(this);
        readerNavigator = new ReaderNavigationListener(this);
        touchFilter = new ReaderTouchFilter(this);
        pageFlipListener = new BookReaderPageFlipListener(this);
        gestureListener = new ReaderGestureListener(this);
        ttsHandler = new Handler();
        loginListener = new ReaderRetryTask(this);
        orderLoginListener = new ReaderNetworkCheckTask(this);
        bookmarkLoginListener = new BookmarkLoginListener(this);
        noteLoginListener = new NoteLoginListener(this);
        downloadLoginListener = new DownloadLoginListener(this);
        shelfLoginListener = new ShelfLoginListener(this);
        commentLoginListener = new CommentLoginListener(this);
        shareLoginListener = new ShareLoginListener(this);
        rewardLoginListener = new RewardLoginListener(this);
        chapterHandler = new BookmarkHandler(this);
        playbackGate = new TtsPlaybackGuard(this);
        timerHandler = new Handler();
        networkReceiver = new ReaderBroadcastReceiver(this);
        ignoreFocusChange = true;
        ttsEventListener = new TtsActionListener(this);
        noteHandler = new Handler();
        ttsLoginListener = new ReaderLoginTask(this);
        readerMoreListener = new ReaderMoreMenuListener(this);
        animationEndListener = new TtsDataProvider(this);
        listeningListener2 = new ReaderClockCallback(this);
        timeReceiver = new TimeReceiver(this);
        isTtsBound = false;
        isTtsServiceReady = false;
        ttsInitHandler = new Handler();
        synthListener = new TtsInitListener(this);
        ttsListener = pageListener;
        listeningListener = new ListeningResumeListener(this);
        isExitRequested = false;
        ttsChapterId = null;
        ttsChapterName = null;
        ttsContentId = null;
        isTtsChapterLoading = false;
        bookmarkHandler = new BookmarkHandler(this);
        bottomMrcListener = new ReaderBottomMrcListener(this);
        // Chapter, URL and presenter replies all share the bookmarkHandler instance, so the
        // results of every presenter reach one handler.
        chapterHandler2 = urlHandler = presenterHandler = bookmarkHandler;
        memoryHandler = new ReaderHandler(this);
        // errorHandler and pageHandler are one handler: the idle timer (message 3) and the delayed
        // speech error (message 1) share its queue.
        errorHandler = pageHandler = new ReaderMessageHandler(this);
        menuHideHandler = new ReaderMessageHandler2(this);
        moreListener = ttsEventListener;
        pageRenderer = new HtmlPageRenderer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Other reader activities are finished before this one starts, so only one reader of any
        // kind stays open; onResume repeats this.
        finishOtherReaders();
        super.onCreate(savedInstanceState);
        ReaderSettingsManager.getInstance(this).init();
        context = this;
        ContentDisplayView.initResources(this);
        Analytics.onEvent(this, "bookReaderPage_enterReaderPage");
        // Feature 1 is the platform's no-title feature and flag 1024 its full-screen window flag,
        // so the page fills the whole screen.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Fall back to mode 0 when the stored mode is invalid or not enabled
        int mode = AppConfig.getChargeMode();
        // && binds tighter than ||: the stored mode resets to 0 when the validator rejects it, or
        // when it is 5 while the special mode is switched off.
        if (!ChargeModeValidator.isValid(mode) || !AppConfig.isSpecialChargeModeEnabled() && mode == 5) {
            AppConfig.setChargeMode(0);
            AppConfig.commit();
        }
        SessionHolder.setDeviceId(DeviceInfo.getDeviceId());
        SessionHolder.setUserId(LoginModel.getUserId());
        ReaderInitHelper.init(this);
        // The view tree is built inside out: the page view sits in the pull-to-bookmark view,
        // which also holds the tools bar; the chapter list and that view go into the container,
        // the list first so the page draws above it.
        this.contentView = new ContentDisplayView(this.context);
        this.contentView.setToolbarCallback(this.toolbarCallback);
        this.bookMarkView = new PullAddBookMarkView(this);
        this.bookMarkView.setPullListener(this.playbackGate);
        this.bookMarkView.setContentDisplayView(this.contentView);
        this.bookMarkView.setTouchFilter(this.touchFilter);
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
        this.toolsBar.setVisibility(View.INVISIBLE);
        this.bookMarkView.addView(this.toolsBar);
        this.bookContainerLayout.setLayoutListener(new ContentLayoutListener(this));
        this.bookContainerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ReaderLayoutListener(this));
        this.bookmarkHistory = new ArrayList<>();
        this.bookmarkList = new ArrayList<>();
        this.noteList = new ArrayList<>();
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        this.firstPageRetry = false;
        this.bookmarkRequesting = false;
        // Order matters: readIntentData fills contentId and the chapter to open, initViews needs
        // the flip widget and content view created above, and prepareBookSource sends the first
        // request with the ids read from the intent.
        readIntentData();
        initViews();
        prepareBookSource();
        registerAudioFocusReceiver();
        // The actions carry the package name as a suffix; the receiver is registered as not
        // exported and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("PLAY_MEDIAPLAYERcom.solraren.client");
        filter.addAction("action_download_finishcom.solraren.client");
        registerReceiver(this.networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        // The speech utility is registered before SpeakController is made; playText registers it
        // again before each utterance.
        initSpeechUtility();
        this.speakController = new SpeakController(this);
        this.speakController.setAnimationEndListener(this.animationEndListener);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("AUTHENTICATE_SUCCESScom.solraren.client");
        filter2.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
        registerReceiver(this.timeReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
        initHeadSetListener();
        refreshBookmarkButton();
        loadVoiceSettings();
        // The container becomes the content view only after everything is attached; the layout
        // parameters are then reported once to analytics.
        setContentView(this.bookContainerLayout);
        reportPageParameters(this);
        // The reading guide, shown over the first book opened.
        if (showReaderGuide) {
            new ReadingOverlay(this, true).refresh();
        }
    }

    /**
     * Only records the rate; playText applies it to the synthesizer as spd before each utterance.
     */
    protected void setVoiceSpeed(int speed) {
        this.voiceSpeed = speed;
        Logger.i("TTSPlayer",
                "BookReader.mSynListener.setSpeed(), mVoiceSpeed="
                        + this.voiceSpeed);
    }

    /**
     * Sends one stretch of page text to the synthesizer, doing nothing without one. Empty text
     * means the page has nothing left to read: the reader moves one screen page forward through
     * loadPreviousChapter and marks isRetryable so that the next shown page starts reading again.
     */
    protected void playText(String content) {
        String tag = "TTSPlayer";
        this.ttsCursor = -1;
        if (this.speechSynthesizer != null) {
            this.isRetryable = false;
            if (TextUtils.isEmpty(content)) {
                this.isRetryable = true;
                loadPreviousChapter();
                return;
            }
            Logger.i(tag, "BookReader.mSynListener.playText(), setSpeed="
                    + String.valueOf(this.voiceSpeed));
            Logger.i(tag, "BookReader.mSynListener.playText(), content="
                    + content);
            this.speechSynthesizer.setParameter("spd",
                    String.valueOf(this.voiceSpeed));
            if (this.ttsMoreView != null) {
                this.ttsActive = true;
                this.ttsMoreView.updateTtsState(true, this.ttsActive, this.hasKeyGate);
            }
            this.speechSynthesizer.setParameter("voice_name",
                    getVoiceName());
            // Both branches set the same parameters apart from engine_type. initSpeechUtility
            // returns true, so the cloud engine is used exactly when chapterEnd is set.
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
                // A non-zero return from startSpeaking is shown with its code; the session state
                // below is set either way.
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
            // After starting, the session is marked active and not paused, and the voice settings
            // are saved so the next reader starts with them.
            ReaderSettingsManager.getInstance(instance).onTtsStart();
            this.hasKeyGate = true;
            this.backPressed = false;
            saveVoiceSettings();
            // ignoreFocusChange is normally true; when onAudioFocusBroadcast cleared it, this one
            // call skips marking the listening manager as playing and only restores the flag.
            if (this.ignoreFocusChange) {
                ListeningBookManager.getInstance(getApplicationContext()).setPlaying(true);
            } else {
                this.ignoreFocusChange = true;
            }
        }
    }

    /**
     * An intent flagged FromNotice leaves the open book alone. Otherwise it replaces the
     * activity's intent, and only when readIntentData reports a different book or chapter is the
     * book loaded again and the container layout reset.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!intent.getBooleanExtra("FromNotice", false)) {
            setIntent(intent);
            if (this.keyEventHandler != null) {
                this.keyEventHandler.reset();
            }
            if (readIntentData()) {
                prepareBookSource();
                if (this.bottomMrcView != null) {
                    this.bottomMrcView.setContentId(this.contentId);
                }
                if (this.bookContainerLayout != null) {
                    this.bookContainerLayout.resetLayout();
                }
            }
            this.voiceChanged = true;
            refreshBookmarkButton();
        }
    }

    /**
     * Marks the tools bar's bookmark button when the book has a shelf record, is in bookmarkedIds,
     * or is in the download store, and redraws that item. Does nothing until the tools bar, its
     * button and a content id exist.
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

    /**
     * Reads the current intent into the reader's fields and decides whether to reload, returning
     * false only when the same book and the same chapter are asked for again. A new book or
     * fascicle resets all per-book state, and skipNextLoad forces one reload.
     */
    private boolean readIntentData() {
        if (toolsBar != null && toolsBar.isShown()) {
            toolsBar.hide();
        }

        // The old chapter is taken from the shown chapter when there is one, else from the chapter
        // last asked for, so the comparison below sees what was actually being read.
        String oldContentId = contentId;
        String oldFascicleId = fascicleId;
        String oldChapterId = null;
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

        // A download-complete notice with no position keeps the current position, since
        // getTotalPages still reads the page shown before this intent. Negative positions become
        // 0.
        if (characterOffset == 0 && fromDownloadNotice) {
            characterOffset = getTotalPages();
        }
        characterOffset = (characterOffset < 0) ? 0 : characterOffset;

        // A fascicle change counts only when an old fascicle was set, so a first fascicle opened
        // in the same book does not reset state.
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
            // lastContentId is dropped only when an earlier book or fascicle existed, not on the
            // very first open.
            if (((oldFascicleId != null && !oldFascicleId.equals(fascicleId)) || (oldContentId != null && !oldContentId
                    .equals(contentId)))) {
                lastContentId = null;
            }
            // The chapter list is rebuilt only when switching from one book to another; the first
            // open keeps the list made in onCreate. bookMarkView is removed and added again after
            // the new list so it stays on top.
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
                bookContainerLayout.removeView(this.chapterListView);
                bookContainerLayout.removeView(this.bookMarkView);
                this.chapterListView.recycle();
                this.chapterListView = new ChapterListViewBook(this);
                bookContainerLayout.addView(this.chapterListView);
                // Night mode uses list mode 5; otherwise the stored list layout is used.
                int listIndex = AppConfig.getListLayout();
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
            // Same book and the same chapter, or no chapter id before or now: what is on screen
            // stays.
            return false;
        }
        // From here the chapter is loaded anew: request ids and flags are read and missing page
        // and block ids get their defaults.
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

        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        // Reading aloud stops, since its text belonged to what was shown before.
        if (speechSynthesizer != null) {
            Logger.d("zc_1", "998...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            ReaderSettingsManager.stopPlayback();
            cancelTimer();
        }
        // displayOffset -2 makes composePreparedPage show the content page the reply starts at.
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

    /**
     * Loads the stored reading settings, filling those stored as -1 (unset) with defaults, and
     * builds the loading dialog, the cover layout and the gesture detector, then applies night
     * mode and the chapter list's layout. Needs contentView, pageFlipWidget, chapterListView and
     * toolsBar to exist already.
     */
    private void initViews() {
        this.lineStyle = AppConfig.getLineStyle();
        setFlipAnimation(this.lineStyle);
        this.listLayout = AppConfig.getListLayout();
        this.fontScale = AppConfig.getFontScaleValue();
        this.lineSpacing = AppConfig.getLineSpacingValue();

        // Fill in defaults for unset (-1) font scale and line spacing.
        if (this.fontScale == -1.0f)
            this.fontScale = 1.34f;
        else if (lineSpacing == -1.0f) {
            // When only the spacing is unset, a stored scale of 1.0 or 1.5 becomes 1.14 or 1.54
            // and any other 1.34, the line spacings changeLineFormat uses for the compact, loose
            // and default formats.
            if (fontScale == 1.0f)
                fontScale = 1.14f;
            else if (fontScale == 1.5f)
                fontScale = 1.54f;
            else
                fontScale = 1.34f;
        }
        // The spacing default then follows the scale as it now stands: 1.0 gives 0.2, 1.5 gives
        // 0.6, anything else 0.4, the paragraph spacings of the same three formats.
        if (lineSpacing == -1.0f) {
            if (fontScale == 1.0f)
                lineSpacing = 0.2f;
            else if (fontScale == 1.5f)
                lineSpacing = 0.6f;
            else
                lineSpacing = 0.4f;
        }

        // Margins fall back to the resource dimensions, and the four colours to
        // ReaderSeekBarController's defaults with indices 0 to 3 for background, text, link and
        // hint.
        this.verticalSpace = AppConfig.getVerticalSpaceValue();
        if (this.verticalSpace == -1.0f)
            this.verticalSpace = this.context.getResources().getDimension(
                    R.dimen.reader_common_vertical_space);
        this.horizontalSpace = AppConfig.getHorizontalSpaceValue();
        if (this.horizontalSpace == -1.0f)
            this.horizontalSpace = this.context.getResources().getDimension(
                    R.dimen.reader_common_horizontal_space);
        this.bgColor = AppConfig.getBgColor();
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
        // chapterCount holds the day theme index; applyNightMode shows theme 5 in night mode and
        // this index otherwise.
        this.chapterCount = AppConfig.getThemeIndex();

        // The loading dialog can be canceled with back but not by touching outside it; its timeout
        // and cancel listeners get this reader.
        loadingDialog = new LoadingDialog(this, false, false);
        loadingDialog
                .setMessage(getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        if (loadingDialog.getDialog() != null) {
            loadingDialog.getDialog().setCanceledOnTouchOutside(false);
        }

        loadingDialog.setTimeoutCallback(new LoadingTimeoutListener(this));
        loadingDialog.setCancelCallback(new LoadingCancelListener(this));

        flipLayout = new BookFlipAnimationLayout(this, true);
        contentView.addView(flipLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without FLIP_ANIMATION the cover layout is set up and stays over the page until
        // hideFlipLayout; with it the layout starts gone, showing its front.
        if (!isFlipAnimation)
            flipLayout.setup();
        else {
            flipLayout.setVisibility(View.GONE);
            flipLayout.hideBack();
            flipLayout.showFront();
        }
        // A second layout listener, on the flip widget besides the one on the container, reacts
        // once the page area gets its size.
        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(
                new ReaderLayoutListener(this));
        gestureDetector = new GestureDetector(this, gestureListener);

        applyNightMode(isNightMode);

        // applyNightMode needs contentView, bookMarkView and chapterListView; the chapter list
        // then takes the tools bar's menu layout parameters.
        updateContentLayoutParams();
    }

    /**
     * Ends a wait for page data. If nothing was on screen it falls back to pendingChapter or, with
     * none, stops and finishes the reader. When called from composePreparedPage, onParsingStatus
     * has already set loadState to EIdle, so only the part after the first block runs there.
     */
    final void onDataReady() {
        if (loadState == LoadState.EWaitingData) {
            if (currentChapter2 == null) {
                if (pendingChapter != null) {
                    loadState = LoadState.EIdle;
                    currentChapter2 = pendingChapter;
                    pendingChapter = null;
                    currentChapterId = null;
                } else {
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

        // An open progress panel is rebound to the new page and its pending seek state is dropped.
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

    /**
     * Reapplies what may have changed while another screen was in front: fonts, scroll brightness,
     * tools bar, settings, installed voices, the bottom panel, and a listening book started from
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(logTag, "BookReader.onResume() entered!");

        finishOtherReaders();
        // Local fonts are scanned again each time, so fonts added meanwhile appear in the settings
        // panel.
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

        // isLandscapeLocked returns false, so the font size buttons are refreshed whenever the
        // settings panel exists.
        landscapeLocked = isLandscapeLocked();
        if (landscapeLocked) {
            applyScreenBrightness();
        } else if (displaySettingView != null) {
            refreshFontSizeButtons();
        }

        // The panel is redrawn when the current font family is not loaded (isContentCached).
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
     * Reacts to local voice files that went missing while reading with a local voice (mode 10 or
     * 11). With neither voice left it switches to the cloud engine when online, and offline it
     * waits (isWaitingPlugin) and restarts the session; with one left, applyPluginState moves to
     * it. Voice settings are saved each time it runs while not waiting.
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
                    // switchVoiceEngine(true) with a connection sets chapterEnd to true, so the
                    // cloud engine takes over.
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
     * Keeps the chosen local voice when its files exist, else takes the one installed, clears the
     * wait and resumes speech from the read position. Example: mode 11 chosen with only the female
     * files present: 11 fails, 10 fails since the mode is not 10, 11 is missing, so the mode
     * becomes 10.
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

    /**
     * Compares the stored font, flip style and night mode with what the reader uses and applies
     * each change. Only one redraw runs, in the order font, night mode, flip style, and only once
     * a page was shown. On the first resume currentFontFamily is null, so the font always counts
     * as changed.
     */
    private void checkSettingsChanged() {
        String fontFamily = AppConfig.getFontFamily();
        int newLineStyle = AppConfig.getLineStyle();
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

        // A new font invalidates the cached pages and the renderer's layout before the relayout
        // below.
        if (changeFont) {
            if (chapterCache != null)
                chapterCache.clear();

            currentFontFamily = fontFamily;

            if (contentView != null) {
                this.contentView.setFontFamily(fontFamily);
            }

            if (pageRenderer != null) {
                pageRenderer.resetLayout();
            }
        }

        if (changeFont && isReady) {
            relayoutPages();
        } else if (changeNightMode && isReady) {
            refreshTheme();
        } else if (changeLineStyle && isReady && PageBufferPool.getInstance() != null) {
            // A new flip style only needs the current page drawn into its buffer again and the
            // next page prepared.
            contentView.showPage(PageBufferPool.getInstance().getBuffer(PageSlot.CUR_PAGE), true);
            showCurrentPage(true);
        }
    }

    /**
     * Saves where reading stands each time the reader leaves the foreground: the bookmark (queued
     * for later when offline), the download record, and local bookmark changes to the server.
     */
    @Override
    protected void onPause() {
        super.onPause();
        addBookmark(true);

        // Save current chapter and position.
        saveReadingProgress();

        syncBookmarks();

        if (pageFlipWidget != null)
            pageFlipWidget.pauseAnimation();

        // A book already shelved or favourited is written to the shelf again with the new
        // position, unless auto-adding is off or the user finished the reader.
        if (((contentId != null && ShelfBookmarkManager.getInstance()
                .existsByKey(contentId))
                || (bookmarkedIds != null && contentId != null && bookmarkedIds
                        .contains(contentId)))
                && shouldAutoAddToShelf && !isFinishedByUser) {
            addToShelf(false);
        }
    }

    /**
     * Speech and the sleep timer are torn down as soon as the reader is finished, not only in
     * onDestroy; isStopped and isRunning mark the reader as closing.
     */
    @Override
    public void finish() {
        super.finish();
        isStopped = true;
        isRunning = false;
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

    /**
     * The chapter cache is saved first, before clear releases currentChapter2, cachedChapter2 and
     * cachedChapter. Then night mode is stored, the listening manager released, everything
     * cleared, and the two receivers from onCreate unregistered; clear itself unregisters the
     * audio focus receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        long now = System.currentTimeMillis();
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
        unregisterReceiver(this.networkReceiver);
        unregisterReceiver(timeReceiver);
        pageHandler = null;
        timeReceiver = null;
        networkReceiver = null;
        System.gc();
        instance = instance == this ? null : instance;
    }

    /**
     * Request 10 is the chapter purchase screen opened by gotoChapterProductInfo. Result 2 means
     * bought: the price is kept and the chapter loaded again. Result 1 means canceled: with
     * nothing shown the reader falls back to pendingChapter or finishes, otherwise it drops the
     * wait and stays on the shown page. Result 3 finishes, result 5 to request 0 closes the
     * reader, and OK to request 527 retries the load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                retryLoading();
            }
            break;
        case 1:
            if (requestCode == 10) {
                this.isReserving = false;
                Logger.d(
                        logTag,
                        "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");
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
                    // The wanted chapter is given up: queued requests are forgotten and the shown
                    // chapter is marked current in the chapter list.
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
        case RESULT_OK:
            if (requestCode == 527) {
                retryLoading();
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the volume-key setting on (ReaderSettingMoreActivity), a volume key turns the shown
     * page while the tools bar is collapsed and nothing is read aloud: up goes back, down goes
     * forward, once per press on key-up. LoadingDialog hands the keys on to here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if ((key == KeyEvent.KEYCODE_VOLUME_UP || key == KeyEvent.KEYCODE_VOLUME_DOWN)
                && AppConfig.isVolumeKeyFlip() && this.isReady && this.pageFlipWidget != null
                && this.toolsBar.isCollapsed() && (!this.isSpeaking || this.isSpeakingPaused)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.pageFlipWidget.flipPage(key == KeyEvent.KEYCODE_VOLUME_UP ? PageSlot.PRE_PAGE : PageSlot.NEXT_PAGE);
            }
            // Both the down and the up event are consumed, so the system volume does not change
            // while the keys turn pages.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Decides who gets each touch. Before the first page every touch is dropped, and while no
     * chapter is shown it is swallowed. The note layer comes first, then the page's own touch view
     * when nothing else is open, then list visibility, the idle timer and text selection or the
     * gesture detector, and last the normal view dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (this.isReady) {
            this.isTouchConsumed = false;
            if (this.currentChapter2 == null) {
                handled = true;
            } else if (this.pageDisplayed
                    && (this.chapterListView == null || !this.chapterListView
                            .isOpened())) {
                if (this.bookNoteSync != null && this.bookNoteSync.canHandle(ev)) {
                    handled = this.bookNoteSync.handle(ev);
                } else if (this.bookNoteSync == null || !this.bookNoteSync.shouldIntercept(ev)) {
                    if (!this.isSelectionMode && this.toolsBar.isCollapsed()
                            && this.pageFlipWidget.isIdle()
                            && !this.bookContainerLayout.isListVisible()
                            && !this.bookMarkView.isPulling()
                            && this.currentPage != null
                            && this.currentPage.getTouchView() != null) {
                        // A touch the page content takes stops any flip and goes no further.
                        this.isTouchConsumed = this.currentPage.getTouchView()
                                .onTouchEvent(ev);
                        if (this.isTouchConsumed) {
                            if (pageFlipWidget != null)
                                pageFlipWidget.stopFlip();
                            return handled;
                        }
                    }

                    // Each new touch cancels the pending idle message 3 and any running flip.
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (errorHandler != null) {
                            errorHandler.removeMessages(3);
                        }
                        if (pageFlipWidget != null)
                            pageFlipWidget.stopFlip();

                        int x = (int) ev.getX();
                        int y = (int) ev.getY();

                        // The chapter list is made visible while the tools bar is open and the
                        // touch lands outside it, or while the list already shows; otherwise it is
                        // hidden.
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

                    // In selection mode, touches the content view does not take move the selection
                    // handles, using raw screen coordinates.
                    if (this.isSelectionMode
                            && !this.contentView.handleTouch(ev)) {
                        int curX = (int) ev.getRawX();
                        int curY = (int) ev.getRawY();

                        switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            selectionHandle = contentView.hitTest(curX, curY);
                            // A finger down that hits no handle leaves selection mode.
                            if (selectionHandle == -1) {
                                setSelectionMode(false);
                                return true;
                            }
                            this.contentView.selectPage(selectionHandle);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The first move more than 10 pixels past the touch-down point picks
                            // the end: down or right gives handle 1, up or left gives 0. Example:
                            // down at y 200, move to y 215 gives 15 > 10, so handle 1, and the
                            // event is turned into a down so a drag starts.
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
                        // Outside selection mode the gesture detector sees every touch.
                        gestureDetector.onTouchEvent(ev);
                    }
                    handled = super.dispatchTouchEvent(ev);
                }
            }
        }
        return handled;
    }

    /**
     * Touches are all handled in dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Puts currentPage on screen and brings everything that depends on it up to date: notes,
     * bookmark state, download item, progress panel, chapter list and read-aloud. It marks the
     * reader ready, and on the first page also ends the load timing and hands the chapter list its
     * data.
     */
    private void showScreenPageContent() {
        if (loadTimerActive) {
            Logger.d(logTag, "zxc time_bookReadOnlineLoad end");
            Analytics.onEventEnd(context, "time_bookReadOnlineLoad", (Map) null);
            loadTimerActive = false;
        }
        // An empty page is reported with the book and chapter ids, but still shown.
        if (currentPage == null || !currentPage.isLoaded() && currentPage.isEmptyPage()) {
            ErrorReporter.getInstance().report(ErrorCodes.MODULE_PREFIX + (ErrorCodes.BASE_CODE + 30),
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

            // Notes are loaded once, when the first page is shown.
            if (null == bookNoteHelper) {
                loadBookNotes();
            }

            if (chapterListView != null && chapterListView.isRefreshPending()) {
                chapterListView.refresh();
            }

            // 章节不允许加书签的时候隐藏
            Boolean flag = false;
            // The cover page and pages that allow it accept a pulled bookmark.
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
            // Note annotations are filled into a page once; when that happens here the page is
            // drawn with fresh data.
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

            // From here on touches reach the page and setting changes trigger a relayout.
            isReady = true;
            updateDownloadAttribute();

            // 刷新拖动条
            if (progressView != null && toolsBar != null && toolsBar.isShowing()) {
                if (toolsBar.getCurrentAction() == ChapterLoadResult.PROGRESSBUTTON) {
                    progressView.update(currentPage, true, false);
                    if (toolsBar != null) {
                        if (progressView.isDragging()) {
                            toolsBar.refreshProgress();
                        }
                    }
                    // A seek bar drag keeps the dragging state; the previous, next and reset
                    // buttons end it.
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

            // tts_play_state is read from the synthesizer, taking 4 when there is none; the
            // branches below decide whether reading is left alone, paused or restarted for the new
            // page.
            String currentState = "4";
            if (null != speechSynthesizer) {
                currentState = speechSynthesizer.getParameter("tts_play_state");
            }

            // A page shown while speech was paused only clears that mark.
            if (isSpeakingPaused) {
                isSpeakingPaused = false;

            } else if (isWaitingNext
                    && currentPage != null && currentPage.isPageReady()) {
                resumeFromPause();

            } else if (isRetryable && speakController != null) {
                // isRetryable was set by playText when a page ran out: speech starts over on this
                // page.
                pendingTtsResume = false;
                stopSpeaking();
                startTtsPlayback();

            } else {
                pendingTtsResume = false;

                // An active, unpaused session restarts on the new page, unless it uses the cloud
                // engine with no plugin and no network and the state is neither 2 nor 0, in which
                // case the network prompt is shown.
                if (hasKeyGate && !backPressed && speakController != null && speechSynthesizer != null) {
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
                    // Not reading: a synthesizer left in state 3 or 4 is stopped.
                    stopSpeaking();
                }
            }

            // A read-aloud request from the intent (TTS extra) starts speech once the page is up;
            // showTtsMoreView clears the request.
            if (isTtsEnabled) {
                Logger.d("reader_tts", "showScreenPageContent");
                startTts(false);
            }
        }

        // With auto bookmarks on, a pending bookmark and a valid cache, the position is saved
        // once. On the first screen page of a chapter with no chapter content, the reader moves
        // one page back through loadNextChapter and returns before the rest.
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
        bookmarkPending = false;

        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
        pageDisplayed = true;
        if (isWaitingNext) {
            isWaitingNext = false;
        }
        // A size change that arrived while a page was shown is applied now.
        if (needRelayout) {
            resetPageFlip();
        }
        awaitingEnd = false;
    }

    // 设置更多菜单中下载按钮的显示状态
    private void updateDownloadAttribute() {
        // The first attribute of 0, 1 or 2 seen is latched into validDownloadAttribute for
        // startCurrentDownload; later chapters only change whether the item is shown.
        if (null != currentChapter2) {
            downloadAttribute = currentChapter2.downloadAttribute;
            Logger.d("reader_dl",
                    "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + currentChapter2.downloadAttribute);
            if (("1".equals(downloadAttribute)
                    || "2".equals(downloadAttribute)
                    || "0".equals(downloadAttribute))
                    && validDownloadAttribute == null) {
                validDownloadAttribute = downloadAttribute;
            }

            Logger.d("reader_dl", "bookreader...2138..validDownloadAttribute=" + validDownloadAttribute);

            if (moreView != null) {
                if (downloadAttribute != null) {
                    if ("0".equals(downloadAttribute)) {
                        moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, View.GONE);
                    } else {
                        moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, View.VISIBLE);
                    }
                } else {
                    moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, View.GONE);
                }
            }
        }
    }

    // 获取当前页面用于朗读的文本
    private String getPageText(boolean flag, boolean debugLog) {
        // The cover page has no text, so the result is null there. flag true gives the text from
        // the current read position, false the whole page; the page text is loaded into
        // speakController on first use.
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
        // Redraws currentPage in place with fresh annotation data, without the read-aloud, note
        // loading and auto-bookmark steps of showScreenPageContent; used after theme and layout
        // changes.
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
                if (toolsBar.getCurrentAction() == ChapterLoadResult.PROGRESSBUTTON) {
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
        // Preset books always download whole (attribute 2) with IS_PRESET set; other books look
        // for a preset task record first. Attribute 2 downloads the book as one item, attribute 1
        // goes through startDownloadContent with type 2, anything else is refused with a toast.
        BookInfo bookInfo = null;
        if (isPreset) {
            validDownloadAttribute = "2";
        } else {
            bookInfo = getPresetBookInfo();
        }
        if ("2".equals(validDownloadAttribute)) {
            ArrayList downloadDatas = new ArrayList<>();
            if (null != bookInfo) {
                bookInfo.downloadState = 0;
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
                downloadMap.put("contentName", bookInfo.bookName);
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
        // The mode panel only appears when read-aloud has started and the bottom panel offers a
        // listening book for this title; otherwise read-aloud starts with its panel.
        if (null == ttsModeSelectView) {
            ttsModeSelectView = new TTSModeSelectView(this.context);
            ttsModeSelectView.setModeListener(this.modeListener);
        }
        if (isTtsStarted) {
            if (hasListeningBook()) {
                toolsBar.showPanel(ttsModeSelectView, ChapterLoadResult.TTSSECLET);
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
        // Creates the read-aloud panel and the sleep timer clock on first use and shows the panel.
        // When the panel is open or the intent asked for speech, and the synthesizer is missing,
        // inactive or in none of the states 1, 2 and 3, voice settings are loaded and speech
        // starts from the read position.
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setPageListener(ttsListener);
            ttsMoreView.setEventListener(this.moreListener);
        }

        if (this.listeningBookHelper == null) {
            listeningBookHelper = new ClockTimer();
        }
        listeningBookHelper.setCallback(listeningListener2);

        toolsBar.showPanel(ttsMoreView, ChapterLoadResult.TTSBUTTON, showTopBar);

        if (toolsBar.isShowing() || isTtsEnabled) {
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
            // The intent's speech request is used only once.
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
        // A preset task record, when found, replaces the item built from the map. An
        // is_have_ordered value of 0 is passed on as false; any other value leaves the key out.
        BookInfo book = getPresetBookInfo();
        if (null != book) {
            book.downloadState = 0;
            downloadDatas.add(book);
        } else {
            downloadDatas.add(DownloadContentController.buildContent(data, downLoadType));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", downloadDatas);
        bundle.putInt("DownloadType", downLoadType);
        bundle.putString("imageUrl", (String) data.get("bigLogo"));
        bundle.putString("contentType", (String) data.get("contentType"));
        if ("0".equalsIgnoreCase((String) data.get("is_have_ordered"))) {
            bundle.putBoolean("is_have_ordered", false);
        }
        DownloadContentController.getInstance(this.context).startDownload(bundle);
    }

    /**
     * 跳转到听书页面
     */
    final void startListeningBook() {
        // Opens the listening-book screen for the title offered in the bottom panel, at the
        // chapter of its system bookmark when there is one. listeningStarted makes the next
        // onResume stop that player.
        Intent intent = new Intent(this.context, ListeningBookActivity.class);
        ListeningBookInfo listeningInfo = null;

        if (bottomMrcView != null) {
            listeningInfo = bottomMrcView.getListeningBookInfo();
        }

        if (listeningInfo != null) {
            listeningStarted = true;
            String bookContentId = listeningInfo.contentId;
            String bookChapterId = listeningInfo.chapterId;
            int chapterNum = listeningInfo.chapterNum;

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
        // Runs once after returning from the listening screen; the player is stopped only when the
        // panel's book has the content id recorded by setListeningContentId.
        Logger.d(logTag, "zxc listeing bookreader onresume");
        if (listeningStarted) {
            listeningStarted = false;
            if (bottomMrcView != null && listeningContentId != null) {
                ListeningBookInfo listeningInfo = bottomMrcView.getListeningBookInfo();

                if (null != PlayerService.getInstance() && listeningInfo != null
                        && listeningContentId.equals(listeningInfo.contentId)) {
                    PlayerService.getInstance().stopPlayback();
                }
            }
            listeningContentId = null;
        }
    }

    /**
     * onResumeListening compares this id with the bottom panel's listening book.
     */
    public void setListeningContentId(String contentId) {
        this.listeningContentId = contentId;
    }

    private boolean hasListeningBook() {
        return bottomMrcView != null && bottomMrcView.getListeningBookInfo() != null;
    }

    /**
     * Steps the font size by 2, limited to 12 and 35. Example: at 34, increase gives min(36, 35) =
     * 35; at 35 the size stays and nothing is laid out again. A change clears the page cache and
     * the renderer's layout before relayoutPages.
     */
    private void changeFontSize(ChapterLoadResult action) {
        int newSize = 0;
        switch (action) {
            case DECREASEBUTTON:
                newSize = Math.max((fontSize - 2), 12);
                break;
            case INCREASEBUTTON:
                newSize = Math.min((fontSize + 2), 35);
                break;
            default:
                break;
        }
        if (newSize != fontSize) {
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

    /**
     * For the five theme actions, stores the day theme in chapterCount and redraws when it differs
     * from the stored one or night mode is on. These themes are 0 to 4, never 5, so picking one in
     * night mode turns night mode and the screen lock off.
     */
    private void changeTheme(ChapterLoadResult action) {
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
        chapterCount = themeIndex;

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

    /**
     * Picks line and paragraph spacing for a format: compact 1.14 and 0.2, loose 1.54 and 0.6, any
     * other (default and user-defined) 1.34 and 0.4. Margins are reset to the resource dimensions.
     */
    private void changeLineFormat(ChapterLoadResult action) {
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

    /**
     * Lays the pages out again after a layout setting changed, first marking chapters as not held.
     * The cover page is reloaded and redrawn in place; any other page is taken again from the
     * renderer, which rebuilds its neighbours, and shown through the full showScreenPageContent
     * path.
     */
    private void relayoutPages() {
        if (pageRenderer == null) {
            return;
        }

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

    /**
     * Applies the night or day theme to laid-out pages, marking every chapter held first; the page
     * buffers are released and the current and next pages drawn again.
     */
    private void refreshTheme() {
        if (pageRenderer == null) {
            return;
        }
        holdChapterInfos();
        if (com.obletec.bplusc.preferences.AppConfig.isNightMode()) {
            pageRenderer.applyNightTheme();
        } else {
            pageRenderer.applyDayTheme();
        }
        if (null != PageBufferPool.getInstance()) {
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
    void setScreenBrightness(int targetBrightness) {
        int brightness = targetBrightness;
        if (brightness <= 30) {
            brightness = 30;
        }
        if (brightness > 255) {
            brightness = 255;
        }

        // Example: 20 becomes 30, giving 30/255 ≈ 0.118; 128 gives about 0.502. The value also
        // goes to other viewers by broadcast, is saved, and is reported to analytics.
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

    /**
     * Does nothing when the ratio equals the stored one; otherwise clears cached pages, applies
     * and saves the ratio and lays the pages out again. The three setters below follow the same
     * steps for their values.
     */
    private void setLineSpacingRatio(float ratio) {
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

    /**
     * Sets four values at once: each is applied and saved only when it differs from the stored
     * value, but the page cache is cleared and the pages laid out again every time, even with no
     * change.
     */
    private void applyLayoutSettings(float spacingRatio, float paragraphSpacing, float topMargin,
                                     float bottomMargin) {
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

    /**
     * Clamps fontSize to 12..35, disables increase at 35 and decrease at 12. Needs
     * displaySettingView to exist.
     */
    public void refreshFontSizeButtons() {
        if (fontSize >= 35) {
            fontSize = 35;
            displaySettingView
                    .setButtonEnabled(ChapterLoadResult.INCREASEBUTTON, false);
        } else {
            displaySettingView
                    .setButtonEnabled(ChapterLoadResult.INCREASEBUTTON, true);
        }
        if (fontSize <= 12) {
            fontSize = 12;
            displaySettingView
                    .setButtonEnabled(ChapterLoadResult.DECREASEBUTTON, false);
        } else {
            displaySettingView
                    .setButtonEnabled(ChapterLoadResult.DECREASEBUTTON, true);
        }
    }

    /**
     * 获取页面Bitmap
     *
     * @param pageSlot the page slot whose buffer is drawn
     * @return the page bitmap, or null if it is not available
     */
    private Bitmap getPageBitmap(View view, PageSlot pageSlot) {
        // Returns the bitmap of a slot's buffer, redrawing it first when it holds another page
        // than currentPage; a missing or recycled bitmap gives null. The bookmark-added mark is
        // reset for logged-in users.
        Bitmap cachePageBitmap = null;

        if (null != PageBufferPool.getInstance()) {
            // 获得pageslot对应的pagebuffer
            PageBuffer buffer = PageBufferPool.getInstance().getBuffer(pageSlot);
            Bitmap bufferBitmap = buffer.getBitmap();
            if (null != bufferBitmap && !bufferBitmap.isRecycled()) {
                if (buffer.getTag() != currentPage && null != contentView) {
                    contentView.drawPage(buffer, currentPage, true);
                }
                if (LoginModel.isUserLoggedIn()) {
                    bookMarkView.setBookmarkAdded(false);
                }
                cachePageBitmap = bufferBitmap;
            }
        }

        return cachePageBitmap;
    }

    /**
     * Moves one screen page forward. A cover page is recycled first. If the renderer has the next
     * screen page it is shown at once; otherwise the current note is cached under chapterId_index
     * (for example c12_3) and nextPage moves on to the next content page or chapter, with
     * reachedEnd recording whether the book ended.
     */
    final void loadPreviousChapter()
    {
	if((currentPage != null) && (currentPage instanceof BookPage))
	{
	    currentPage.recycle();
	    if(pageFlipWidget != null)
	    {
		pageFlipWidget.setDebugMode(false);
	    }
	}

	displayPage = 1;

	lastPage = pageRenderer.getNextPageContent();

	if(lastPage != null)
	{
	    currentPage = lastPage;

	    showScreenPageContent2();
	}// 缓存中并无所需的页面
	else
	{
	    String chapterKey = currentChapter2.getChapterId() + "_"
		    + currentChapter2.index;

	    if((currentPage != null) && (currentPage.getCurrentNote() != null))
	    {
		chapterCache.put(chapterKey, currentPage.getCurrentNote());
	    }

	    reachedEnd = nextPage();
	}
    }

    /**
     * Moves one screen page back. On the cover page there is nothing before it, so only a toast
     * appears. Otherwise the renderer's previous screen page is shown, or previousPage steps to
     * the previous content page or chapter.
     */
    final void loadNextChapter()
    {
	if((currentPage != null) && (currentPage instanceof BookPage))
	{
	    reachedEnd = true;
	    showToast(getString(R.string.bookreader_reach_cover));
	}
	else
	{
	    displayPage = 2;

	    lastPage = pageRenderer.getPrevPageContent();

	    if(lastPage != null)
	    {
		currentPage = lastPage;

		showScreenPageContent2();
	    }// 缓存中并无所需的页面
	    else
	    {
		reachedEnd = previousPage();
	    }
	}
    }

    /**
     * True only when the shown page has a touch handler and that handler takes the long press.
     */
    private boolean handleLongPress(MotionEvent event)
    {
	return (currentPage != null) && (currentPage.getTouchHandler() != null)
		&& currentPage.getTouchHandler().onLongPress(event);
    }

    /**
     * Called with 0 once a page of currentChapter is laid out: the chapter becomes the shown one,
     * its charge mode is adopted, offsets go to -2, the bookmark and progress are saved,
     * neighbours are prefetched and server bookmarks asked for once. -1 only logs a layout error.
     */
    public void onParsingStatus(int statusCode)
    {
	int code = statusCode;
	dismissProgress();
	isDataLoaded = true;

	if(code == 0)
	{
	    loadState = LoadState.EIdle;

	    if(currentChapter != null)
	    {
		currentChapter2 = currentChapter;

		if(pendingChapter != null)
		{
		    pendingChapter = null;
		}

		chargeMode = currentChapter2.chargeMode;
		currentChapter = null;

		displayOffset = -2;
		characterOffset = -2;

		this.addBookmark(false);
		this.saveReadingProgress();

		requestAdjacentChapters();

		if(!bookmarkSynced)
		    this.requestBookmarks();
	    }
	}
	else if(code == -1)
	{
	    Logger.error(logTag,
		    "BookReader.ParsingStatusObserver(), ReadPannel layout content error!!");
	}
    }

    /**
     * Changes chapter for books not read online. If the wanted chapter sits in the next or
     * previous slot, the slots rotate and it is composed at once; example: wanted equals
     * nextChapter, so prevChapter is recycled, the shown chapter becomes prevChapter, nextChapter
     * becomes the chapter to compose and the old prevChapter object fills the next slot. Otherwise
     * it is requested with code 100 and queued.
     */
    private void switchChapter()
    {
	if(currentChapter2 == null)
	{
	    return;
	}

	hideWaitDialog();

	if((nextChapter != null) && (nextChapter.getChapterId() != null)
		&& nextChapter.getChapterId().equals(currentChapterId))
	{
	    if(prevChapter != null)
	    {
		prevChapter.recycle();
	    }

	    ChapterInfo2Rsp swap = prevChapter;
	    prevChapter = currentChapter2;
	    currentChapter = nextChapter;
	    nextChapter = swap;

	    this.composeCurrentPage();
	}
	else if((prevChapter != null) && (prevChapter.getChapterId() != null)
		&& prevChapter.getChapterId().equals(currentChapterId))
	{
	    if(nextChapter != null)
	    {
		nextChapter.recycle();
	    }

	    ChapterInfo2Rsp swap = nextChapter;
	    nextChapter = currentChapter2;
	    currentChapter = prevChapter;
	    prevChapter = swap;

	    this.composeCurrentPage();
	}
	else
	{
	    pageQueue.add(currentChapterId);
	    loadState = LoadState.EWaitingData;

	    chapterSource.requestChapterData(currentChapterId, 100);
	    currentChapterNum += 1;
	}
    }

    /**
     * Warns when free storage falls below 5,242,880 bytes (5 MiB) while external storage is
     * available, or 20,971,520 bytes (20 MiB) otherwise; the notice is posted to memoryHandler.
     */
    public void checkMemory(boolean mustPost)
    {
	long requireMemory;

	if(StoragePaths.isExternalAvailable())
	{
	    requireMemory = 5242880L;
	}
	else
	{
	    requireMemory = 20971520L;
	}

	if((memoryHandler != null)
		&& (StoragePaths.getAvailableSize() < requireMemory))
	{
	    memoryHandler.post(new NotEnoughSpaceNotifier(this));
	}
    }

    /** 阅读完成后查看更多精彩书籍 */
    private void openMoreBooks()
    {
	// At the end of an online book, a chapter carrying a cache flag opens the store page with more
	// books; with a chapter shown, the reader finishes in either case.
	if(currentChapter2 == null)
	{
	    return;
	}

	if(currentChapter2.cacheFlag != null)
	{
	    Intent intent = new Intent(context,
		    CommonWebPage.class);
	    String url = ReadUrlBuilder
		    .build(1, this.contentId);

	    intent.putExtra("URL", url);
	    intent.putExtra("right_icon",
		    CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
	    intent.putExtra("isBookMoreWonderFullPage", true);

	    context.startActivity(intent);
	}

	finish();
    }

    /**
     * $ in the message is replaced by the book name; the dialog spans the screen width.
     */
    private void showMonthTicketDialog()
    {
	MonthTicketDialog ticketDialog = new MonthTicketDialog(this);

	ticketDialog
		.setListener(new BuyTicketDialogListener(this, ticketDialog));

	ticketDialog.setMessage(getString(R.string.need_buy_month_ticket)
		.replace("$", bookName));

	ticketDialog.getWindow()
		.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.WRAP_CONTENT);

	ticketDialog.show();
    }

    /**
     * Saves the reading position as a system bookmark: sent at once when online and logged in,
     * queued for later when isNeedDelayed is true, skipped otherwise. The recent-read record and
     * the activity result (-1, OK, with chapter id, name and position) are written either way, so
     * the opener learns where reading stopped. Nothing happens before data is loaded.
     */
    private void addBookmark(boolean isNeedDelayed)
    {
	if((!isDataLoaded) || (currentChapter2 == null)
		|| (currentPage == null))
	{
	    return;
	}

	String chapterName = currentChapter2.getChapterName();
	if(chapterName != null)
	{
	    chapterName = chapterName.trim();
	}

	int orderNum = getTotalPages();
	String chapterID = currentChapter2.getChapterId();
	String chapterTitle = currentChapter2.getChapterName();

	if(chapterID != null)
	{
	    Bundle requestParams = new Bundle();

	    requestParams.putString("contentID", contentId);
	    requestParams.putString("chapterID", chapterID);
	    requestParams.putInt("position", orderNum);
	    requestParams.putInt("isResponse", 0);

	    final AddBookmarkPresenter presenter = new AddBookmarkPresenter(
		    this, bookmarkHandler);

	    // 发送请求
	    if(NetworkState.getInstance().isAvailable() && LoginModel.isUserLoggedIn())
	    {
		Logger.debug(logTag,
			"AddSystemBookmarkPresenter.sendRequest()");
		presenter.sendRequest(requestParams);
	    }
	    else if(isNeedDelayed)
	    {
		Logger.debug(logTag,
			"AddSystemBookmarkPresenter.sendDelayedRequest()");
		presenter.sendDelayedRequest(requestParams);
	    }
	    recordRecentRead();
	    Intent returnIntent = (Intent) (getIntent()
		    .clone());
	    returnIntent.putExtra("CHAPTER_ID_TAG", chapterID);
	    returnIntent.putExtra("CHAPTER_NAME_TAG", chapterTitle);
	    returnIntent.putExtra("CHAPTER_NUM_TAG", orderNum);
	    setResult(-1, returnIntent);
	}
    }

    /**
     * Writes the shown chapter into the local recently-read store. Logged-out readers are stored
     * under user 00001, and names are escaped for single quotes. The recently-read screen's enter
     * count is raised when it equals its exit count.
     */
    private void recordRecentRead()
    {
	if(RecentlyReadMoreActivity.exitCount == RecentlyReadMoreActivity.enterCount)
	    RecentlyReadMoreActivity.enterCount++;
	SystemBookmark sbkmark = new SystemBookmark();
	String chaID = currentChapter2.getChapterId();
	String chaName = currentChapter2.getChapterName();
	String chaTitle = currentChapter2.getChapterName();
	// 判断登录状态
	String userID = (LoginModel.isUserLoggedIn()) ? AppConfig
		.getAccountId() : "00001";
	if(authorName != null)
	    sbkmark.setAuthorName(authorName);
	if(bigLogoUrl != null)
	    sbkmark.setBigLogoUrl(bigLogoUrl);
	if(chaID != null)
	    sbkmark.setChapterId(chaID);
	if(chaName != null)
	    sbkmark.setChapterName(StringUtil.escape(chaName, '\''));
	sbkmark.setContentId(contentId);
	if(bookName != null)
	    sbkmark.setBookName(StringUtil.escape(bookName, '\''));
	sbkmark.setContentType("1");
	sbkmark.setStatus("0");
	sbkmark.setPosition((long) getTotalPages());
	if(chaTitle != null)
	    sbkmark.setChapterTitle(chaTitle);
	if(smallLogoUrl != null)
	    sbkmark.setSmallLogoUrl(smallLogoUrl);
	sbkmark.setTimestamp(System.currentTimeMillis());
	sbkmark.setUserId(userID);
	SystemBookmarkManager bm = SystemBookmarkManager.getInstance();
	bm.saveBookmark(sbkmark);
    }

    /**
     * Puts an online book on the shelf at the current position. With a connection and login the
     * server shelf is synced; locally an existing record gets the new chapter and position and a
     * record made while logged out (00001) moves to the account, while a missing record is
     * created.
     */
    void addToShelf(boolean isAddManually)
    {
	Logger.info("kq", "[BookReader] addToBookShelf 1");
	if((currentChapter2 == null) || (currentPage == null))
	{
	    return;
	}

	String chapterName = currentChapter2.getChapterName();
	if(chapterName == null)
	{
	    chapterName = "";
	}
	
	chapterName = chapterName.trim();

	int orderNum = getTotalPages();
	String chapterID = currentChapter2.getChapterId();
	String chapterTitle = currentChapter2.getChapterName();

	if((chapterID == null)
		|| (bookType != LoadType.ONLINE))
	{
	    return;
	}

	// 网络可用且用户已登录
	if(NetworkState.getInstance().isAvailable() && LoginModel.isUserLoggedIn())
	{
	    new BookshelfSyncTask(getApplicationContext())
		    .startSync(this, null, contentId, orderNum, chapterID,
			    isAddManually);
	}

	// 更新本地书签
	ShelfBookmark shelfMark = ShelfBookmarkManager.getInstance()
		.findByKey(contentId);

	if(shelfMark != null)
	{
	    String curUserId = shelfMark.getUserId();
	    String guestUserId = "00001";
	    if(guestUserId.equals(curUserId) && LoginModel.isUserLoggedIn())
	    {
		shelfMark.setUserId(AppConfig.getAccountId());
	    }

	    // 在线阅读：更新书架各项内容
	    shelfMark.setChapterId(chapterID);
	    if(!TextUtils.isEmpty(chapterTitle))
	    {
		shelfMark.setChapterName(chapterTitle);
		shelfMark.setChapterTitle(chapterName);
	    }
	    shelfMark.setPosition((long) orderNum);
	    shelfMark.setStatus("0");
	    shelfMark.setFlag1("0");
	    shelfMark.setFlag2("0");
	    shelfMark.setFlag3("0");

	    shelfMark.setTimestamp(System.currentTimeMillis());
	    ShelfBookmarkManager.getInstance().updateBookmark(shelfMark);
	}
	else
	{
	    shelfMark = new ShelfBookmark();

	    String userId = (LoginModel.isUserLoggedIn()) ? AppConfig.getAccountId()
		    : "00001";
	    shelfMark.setUserId(userId);
	    if(!TextUtils.isEmpty(contentId))
	    {
		shelfMark.setContentId(contentId);
	    }
	    if(!TextUtils.isEmpty(bookName))
	    {
		shelfMark.setBookName(bookName);
	    }
	    shelfMark.setContentType("1");
	    shelfMark.setChapterId(chapterID);
	    if(!TextUtils.isEmpty(chapterTitle))
	    {
		shelfMark.setChapterName(chapterTitle);
		shelfMark.setChapterTitle(chapterTitle);
	    }
	    if(!TextUtils.isEmpty(bigLogoUrl))
	    {
		shelfMark.setBigLogoUrl(bigLogoUrl);
	    }
	    shelfMark.setPosition((long) orderNum);
	    if(!TextUtils.isEmpty(authorName))
	    {
		shelfMark.setAuthorName(authorName);
	    }
	    shelfMark.setTimestamp(System.currentTimeMillis());
	    ShelfBookmarkManager.getInstance().insertBookmark(shelfMark);
	}

	// The shelf button shows the book as shelved, and the id joins bookmarkedIds when that list
	// exists.
	toolsBar.shelfAction.setInShelf(true);
	if(bookmarkedIds != null)
	{
	    bookmarkedIds.add(contentId);
	}
	dismissProgress();
    }

    /**
     * Updates the download record with the current chapter and position, for books not read online
     * or present in the download store; exceptions are printed and ignored.
     */
    final void saveReadingProgress()
    {
	if((!isDataLoaded) || (currentChapter2 == null)
		|| (currentPage == null))
	{
	    return;
	}

	String chapterName = currentChapter2.getChapterName();
	if(chapterName == null)
	{
	    chapterName = "";
	}

	chapterName = chapterName.trim();

	int orderNum = getTotalPages();
	String chapterID = currentChapter2.getChapterId();
	String chapterTitle = currentChapter2.getChapterName();

	try
	{
	    if((bookType != LoadType.ONLINE)
		    || isInShelf(contentId))
	    {
		BookShelfDao.getInstance().updateDownloadRecord(
			1, contentId,
			chapterID, chapterTitle, orderNum, chapterName);
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Looks the content id up in the download store.
     */
    private boolean isInShelf(String contentId)
    {
	return DownloadStore.getInstance().existsByPath(contentId);
    }

    /**
     * Launches the chapter list with the book's ids until it reports loaded. With no chapter shown
     * yet it passes the intent's chapter; otherwise the shown chapter, its order number and, when
     * online, the current position as temporary values.
     */
    final void openChapterDetail()
    {
	if((chapterListView == null)
		|| chapterListView.isLoaded())
	{
	    return;
	}

	Intent intent = new Intent();
	intent.putExtra("CONTENT_ID_TAG", contentId);
	intent.putExtra("BOOK_NAME_TAG", bookName);
	intent.putExtra("CONTENT_TYPE_TAG", "1");
	intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
	intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
	intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
	intent.putExtra("CHARGE_MODE_TAG", chargeMode);
	intent.putExtra("CURRENT_CHAPTER_NUM_TAG", currentChapterNum);
	intent.putExtra("CHAPTER_ID_TAG", chapterId);
	intent.putExtra("PAGE_ID_TAG", pageId);
	intent.putExtra("BLOCK_ID_TAG", blockId);
	intent.putExtra("AUTHOR_NAME_TAG", authorName);

	intent.putExtra(
		"isonline", (bookType == LoadType.ONLINE));
	intent.putExtra("isFinished", finished);
	if(bookType != LoadType.ONLINE)
	{
	    intent.putExtra("CHARGEMODE", chargeMode);
	}
	intent.putExtra("FASCICLE_ID_TAG", fascicleId);

	if(currentChapter2 == null)
	{
	    chapterListView.launch(intent);
	    return;
	}
	intent.putExtra("ORDER_NUM", currentChapter2.orderNum);

	int orderNum = getTotalPages();
	String chapterID = currentChapter2.getChapterId();
	String chapterTitle = currentChapter2.getChapterName();

	// 如果有网络，把当前阅读章节信息传递给系统目录
	if(NetworkState.getInstance().isAvailable())
	{
	    intent.putExtra("tempChapterID", chapterID);
	    intent.putExtra("tempChaterName", chapterTitle);
	    intent.putExtra("tempOffset", orderNum);
	}

	intent.putExtra("CHAPTER_ID_TAG", chapterID);

	chapterListView.launch(intent);
    }

    /**
     * Opens the chapter purchase screen (request 10) with the product info from the last 2016
     * reply, unless it is already open; a missing product info only prints the exception. Offline,
     * with nothing shown, the reader finishes.
     */
    private void gotoChapterProductInfo()
    {
	Logger.debug(logTag,
		"BookReader.gotoChapterProductInfo() entered");
	try
	{
	    productId = productInfo.getProductId();
	    chargeMode = productInfo.getChargeMode();
	    productCode = productInfo.getProductCode();
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	if(NetworkState.getInstance().isAvailable())
	{
	    if(!isReserving)
	    {
		isReserving = true;
		isChapterReady = false;

		Intent subscribeIntent = new Intent(BookReader.this,
			ChapterProductRichInfo.class);
		subscribeIntent.putExtra("CONTENT_ID_TAG", contentId);
		subscribeIntent.putExtra("CHAPTER_ID_TAG", currentChapterId);
		subscribeIntent.putExtra("CONTENT_TYPE_TAG", "1");
		subscribeIntent.putExtra("REQUEST_TAG", 14);
		subscribeIntent.putExtra("BOOKNAME_TAG", bookName);
		subscribeIntent.putExtra("CHAPTER_FETCHREMAINING_TAG",
			defaultState);
		subscribeIntent.putExtra("PAGE_ID_TAG", pageId);
		subscribeIntent.putExtra("BLOCK_ID_TAG", blockId);
		subscribeIntent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
		subscribeIntent.putExtra("CHARGEMODE", chargeMode);
		subscribeIntent.putExtra("BIG_LOGO_TAG", bigLogoUrl);

		startActivityForResult(subscribeIntent, 10);
		dismissProgress();
	    }
	}
	else
	{
	    if(currentChapter2 == null)
	    {
		this.finish();
	    }
	}
    }

    /**
     * Asks for the next content page of the shown chapter when it is not loaded. Chapters in
     * flipQueue came through the reload path and continue through a subscription request; others
     * use a chapter-info request with fetchRemaining set.
     */
    private void prefetchNextPage()
    {
	if(currentChapter2 != null)
	{
	    int index = currentChapter2.index + 1;
	    String chapterId = currentChapter2.getChapterId();

	    // 检查是否还有更多的分页未加载
	    if((index < currentChapter2.getChapterCount())
		    && !currentChapter2.hasPage(index))
	    {
		if(!flipQueue.contains(currentChapter2.getChapterId()))
		{
		    Logger.debug(logTag,
			    "BookReader.getNextPreparedPageInfo(), fetch remaining pages from "
				    + index);
		    fetchChapterData(chapterId, index, -1, true);
		}
		else
		{
		    if(flipQueue.contains(currentChapter2.getChapterId()))
		    {
			requestRemainingPages(chapterId, index);
		    }
		}
	    }
	}
    }

    /**
     * Prepares the chapter after the shown one, dropping a cached chapter with another id. Free
     * chapters (next charge mode 0) are fetched whole; charged ones are reloaded only when
     * needManualSubscribe says no purchase step is needed. With no next id on a cached chapter
     * lacking flag 1, the server is asked whether more follows.
     */
    private void prefetchNextChapter()
    {
	if(currentChapter2 == null)
	{
	    return;
	}

	if(currentChapter2.getNextChapterId() != null)
	{
	    if((cachedChapter != null)
		    && (cachedChapter.getChapterId() != null)
		    && !cachedChapter.getChapterId().equals(
			    currentChapter2.getNextChapterId()))
	    {
		cachedChapter = null;
	    }

	    if(cachedChapter == null)
	    {
		// 充值模式为0时，一次请求全章
		if("0"
			.equalsIgnoreCase(currentChapter2.getNextChargeMode()))
		{
		    Logger.debug(logTag,
			    "BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
		    fetchChapterData(currentChapter2.getNextChapterId(), 0, -1,
			    true);
		}
		else if(currentChapter2.needCharge)
		{
		    if(!needManualSubscribe(currentChapter2.getNextChapterId()))
		    {
			Logger.debug(logTag,
				"BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
			reloadChapterPage();
		    }
		}
	    }
	}
	else if(currentChapter2 != null
		&& currentChapter2.source.equals(ChapterSource.cache_chapter))
	{
	    // 返回下一章节id为空时，再次调页面拉取onchapter是否是cache章节
	    if(currentChapter2.cacheFlag == null
		    || !currentChapter2.cacheFlag.equalsIgnoreCase("1"))
	    {
		sendQueryNextChapter();
	    }
	}
    }

    /**
     * Takes the next chapter's first page from the book cache when it is there, handled as a
     * chapter-info reply; otherwise sends request 13 and queues the id for its reply.
     */
    private void reloadChapterPage()
    {
	if(!readChapterFromBookCache2(contentId,
		currentChapter2.getNextChapterId(),
		0))
	{
	    this.startPresenter(13,
		    new Object[] { null, contentId,
			    currentChapter2.getNextChapterId() });
	    pageQueue.add(currentChapter2.getNextChapterId());
	}
    }

    /**
     * Reports whether a chapter needs the purchase screen: always until a chapter was bought in
     * this session, and for charge mode 2 whenever the chapter's price differs from the accepted
     * subscribePrice. Example: next price 0.10, accepted 0.10 and a chapter already bought gives
     * false; a price of 0.20 gives true.
     */
    private boolean needManualSubscribe(String chapterId)
    {
	boolean needSubscribe = false;
	String chargeMode = null;
	String chapterFeeInfo = null;

	if(!(isChapterReady))
	{
	    needSubscribe = true;
	}

	if(currentChapter2 != null && chapterId != null)
	{
	    if(chapterId.equals(currentChapter2.getNextChapterId()))
	    {
		chargeMode = currentChapter2.getNextChargeMode();
		chapterFeeInfo = currentChapter2.nextPrice;
	    }
	    else if(chapterId.equals(currentChapter2.getPrevChapterId()))
	    {
		chargeMode = currentChapter2.getChargeMode();
		chapterFeeInfo = currentChapter2.price;
	    }
	    else if(chapterId.equals(currentChapter2.getChapterId()))
	    {
		chargeMode = currentChapter2.getChargeMode();
		chapterFeeInfo = this.subscribePrice;
	    }
	    else
	    {
		chargeMode = currentChapter2.chargeMode;
	    }

	    if("2".equalsIgnoreCase(chargeMode) && (this.subscribePrice == null
		    || chapterFeeInfo == null
		    || !this.subscribePrice.equals(chapterFeeInfo)))
	    {
		needSubscribe = true;
	    }
	}
	else
	{
	    chapterFeeInfo = this.subscribePrice;
	}

	Logger.debug(logTag,
		"BookReader.needManualSubscribe(chapterId=" + chapterId
			+ "), return " + needSubscribe + ", hasSubscribeChapter="
			+ isChapterReady + ", chargeMode=" + chargeMode
			+ ", mSubscribePrice=" + this.subscribePrice
			+ ", curPrice=" + chapterFeeInfo);

	return needSubscribe;
    }

    /**
     * Shows the subscription progress dialog, never while the cover layout is up. It is created
     * once, with a last flag that depends on the tools bar's visibility, and shown again
     * afterwards.
     */
    final void showProgress()
    {
	if(this.isFlipLayoutHidden())
	{
	    if(null == alertDialog)
	    {
		if((toolsBar != null) && !toolsBar.isVisible())
		{
		    alertDialog = LoadingDialog
			    .showDialog(
				    this,
				    "",
				    getString(R.string.boutique_reserve_progress_info),
				    true, true, false);
		}
		else
		{
		    alertDialog = LoadingDialog
			    .showDialog(
				    this,
				    "",
				    getString(R.string.boutique_reserve_progress_info),
				    true, true, true);
		}
	    }
	    else
	    {
		alertDialog.show();
	    }
	}
    }

    /**
     * Hides both the progress dialog and the loading dialog when showing.
     */
    final void dismissProgress()
    {
	if((alertDialog != null) && alertDialog.isShowing())
	{
	    alertDialog.dismiss();
	}

	if((loadingDialog != null) && loadingDialog.isShowing())
	{
	    loadingDialog.hide();
	}
    }

    /**
     * Removes the cover layout once, hands the chapter list its data, and shows bookmark marks
     * when bookmarks are synced or there is no network.
     */
    final void hideFlipLayout()
    {
	if((flipLayout == null) || coverHidden)
	{
	    return;
	}

	flipLayout.setFlipEnabled(true);
	flipLayout.setVisibility(View.GONE);
	coverHidden = true;

	openChapterDetail();

	if(bookmarkSynced
		|| !NetworkState.getInstance().isAvailable())
	{
	    refreshBookmarkState();
	}
    }

    /**
     * Announces the shown chapter's order number, then closes the reader.
     */
    private void broadcastOrderNum()
    {
	if(currentChapter2 != null)
	{
	    Intent intent = new Intent("BROADCAST_ORDER_NUM");
	    intent.putExtra("ORDER_NUM", currentChapter2.orderNum);
	    sendBroadcast(intent);
	}

	this.closeReader();
    }

    /**
     * Goes to the next content page. From the last one it moves to the next chapter and returns
     * true when the book ended there. Otherwise the page is composed if loaded, requested if no
     * request for the chapter is in flight, or awaited.
     */
    private boolean nextPage()
    {
	boolean isEnd = false;

	if(currentChapter2 == null)
	{
	    Logger.error(logTag, "BookReader.nextPage() error called");
	    return isEnd;
	}

	if(currentChapter2.index >= (currentChapter2.getChapterCount() - 1))
	{
	    // 已是本章最后一页，检查是否有后续章节
	    isEnd = nextChapterOrEnd();
	}
	else
	{
	    currentChapterId = currentChapter2.getChapterId();
	    // characterOffset becomes the start of that content page in the chapter, so its first
	    // screen page is shown.
	    displayOffset = currentChapter2.index + 1;
	    characterOffset = currentChapter2.getPageOffset(displayOffset);

	    currentChapter = currentChapter2;

	    if(currentChapter.hasPage(displayOffset))
	    {
		this.composePreparedPage();
	    }
	    else if(!isChapterRequested(currentChapterId))
	    {
		loadState = LoadState.EWaitingData;
		hideWaitDialog();
		fetchChapterData(currentChapterId, displayOffset,
			characterOffset, true);
	    }
	    else
	    {
		// 隐藏等待对话框并标记为等待数据
		hideWaitDialog();
		loadState = LoadState.EWaitingData;
	    }
	}

	return isEnd;
    }

    /**
     * Goes to the previous content page. From the first one it asks for the previous chapter's
     * last page (-1). Otherwise characterOffset -1 makes composePreparedPage show the last screen
     * page of the earlier content page, so reading backward runs on without a jump.
     */
    private boolean previousPage()
    {
	boolean isEnd = false;
	boolean ignoreChargeCheck = false;

	if((currentChapter2 == null) || (currentChapter2.index < 0))
	{
	    Logger.error(logTag,
		    "BookReader.previousPage() error called");
	}
	else if(currentChapter2.index == 0)
	{
	    displayOffset = -1;
	    characterOffset = -1;

	    isEnd = loadPreviousChapter2();
	}
	else
	{
	    currentChapterId = currentChapter2.getChapterId();
	    displayOffset = currentChapter2.index - 1;
	    characterOffset = -1;

	    currentChapter = currentChapter2;
	    if(currentChapter.hasPage(displayOffset))
	    {
		this.composePreparedPage();
	    }
	    else if(!isChapterRequested(currentChapterId))
	    {
		hideWaitDialog();
		loadState = LoadState.EWaitingData;
		fetchChapterData(currentChapterId, displayOffset,
			characterOffset, ignoreChargeCheck);
	    }
	    else
	    {
		hideWaitDialog();
		loadState = LoadState.EWaitingData;
	    }
	}

	return isEnd;
    }

    /**
     * Moves to the first page of the next chapter or handles the end of the book, returning true
     * when reading cannot go on.
     */
    final boolean nextChapterOrEnd()
    {
	boolean ignoreChargeCheck = false;
	boolean isEnd = false;

	if(currentChapter2 == null)
	{
	    return isEnd;
	}
	// 如果有下一章
	if(currentChapter2.getNextChapterId() != null)
	{
	    hideWaitDialog();

	    currentChapterId = currentChapter2.getNextChapterId();
	    displayPage = 1;
	    displayOffset = 0;
	    characterOffset = 0;

	    if((cachedChapter != null)
		    && !currentChapterId
			    .equalsIgnoreCase(cachedChapter.getChapterId()))
	    {
		cachedChapter = null;
	    }

	    // Online, a cached next chapter whose first page is loaded is shown without a request;
	    // otherwise it is fetched, with fetchRemaining true only when nothing was cached.
	    // fetchChapterData returns true when it failed offline at once.
	    if(bookType == LoadType.ONLINE)
	    {
		// 在线则直接读下一章的缓存
		if((cachedChapter != null)
			&& (cachedChapter.getPage(displayOffset) != null))
		{
		    currentChapter = cachedChapter;
		    cachedChapter = null;

		    this.composePreparedPage();
		}
		else if(!isChapterRequested(currentChapterId))
		{
		    loadState = LoadState.EWaitingData;
		    if(cachedChapter != null)
		    {
			ignoreChargeCheck = false;
		    }
		    else
		    {
			ignoreChargeCheck = true;
		    }

		    isEnd = fetchChapterData(currentChapterId, displayOffset,
			    characterOffset, ignoreChargeCheck);
		}
		else
		{
		    loadState = LoadState.EWaitingData;
		}
	    }
	    else
	    {
		// 离线直接切换章节
		if(!pageQueue.contains(currentChapterId))
		{
		    // Books not read online switch through the slots unless the chapter is already queued.
		    this.switchChapter();
		}
	    }
	}
	// 如果没有下一章了
	else
	{
	    // 在线
	    if(bookType == LoadType.ONLINE)
	    {
		// At the last chapter online, a chapter from the cache that is not locked and has no flag
		// 1 leads to asking the server for a following chapter; any other ends the book with the
		// more-books page.
		String chapterFlag = currentChapter2.cacheFlag;
		if(currentChapter2.source
			.equals(ChapterSource.cache_chapter)
			&& !currentChapter2.isLocked
			&& (chapterFlag == null || !chapterFlag
				.equalsIgnoreCase("1")))
		{
		    hideWaitDialog();
		    awaitingEnd = true;
		    sendQueryNextChapter();
		}
		// 阅读完毕，查看更多
		else
		{
		    openMoreBooks();
		    isEnd = true;
		}
	    }
	    // 离线内容
	    else if(bookType != LoadType.LOCAL_FASCICLE)
	    {
		// Other offline books end with the preset download offer or a toast; a fascicle asks the
		// server for its continuation when online.
		dismissProgress();
		if(isPreset)
		{
		    showPresetBookDialog();
		}
		else
		{
		    showToast(getString(R.string.bookreader_reach_end));
		}
		isEnd = true;
	    }
	    else
	    {
		if(!NetworkState.getInstance().isAvailable())
		{
		    dismissProgress();
		    showToast(getString(R.string.bookreader_fascile_reach_end));
		    isEnd = true;
		}
		else
		{
		    if((currentChapter2 != null)
			    && (currentChapter2.getChapterId() != null))
		    {
			hideWaitDialog();
			GetReloadChapterInfoPresenter presenter = new GetReloadChapterInfoPresenter(
				this, chapterHandler2);
			Bundle fetchParams = new Bundle();
			fetchParams.putString("contentId", contentId);
			fetchParams.putString("chapterId",
				currentChapter2.getChapterId());

			presenter.chapterInfo = currentChapter2;
			presenter.sendRequest(fetchParams);
		    }
		}
	    }
	}

	return isEnd;
    }

    /**
     * Moves to the previous chapter, or to the cover page before the first one, returning true
     * when the head of the book is reached. displayOffset -1 on entry asks for the previous
     * chapter's last page.
     */
    final boolean loadPreviousChapter2() {
        boolean fetchRemaining = true;
        boolean reachedHead = false;
        if (currentChapter2 != null && currentChapter2.getPrevChapterId() != null) {
            showWaitDialog();
            currentChapterId = currentChapter2.getPrevChapterId();
            if (currentChapter2.getProductId() != null) {
                productId = currentChapter2.getProductId();
            }
            if (bookType != LoadType.ONLINE) {
                if (!pageQueue.contains(currentChapterId)) {
                    displayOffset = 0;
                    switchChapter();
                }
            } else if (cachedChapter2 != null && currentChapterId != null
                    && currentChapterId.equals(cachedChapter2.getChapterId())) {
                // -1 asks for the last page of the chapter
                if (displayOffset == -1) {
                    // Example: a cached chapter of 4 content pages gives displayOffset 3 and
                    // characterOffset -1, its last screen page, and the rest of the chapter is not
                    // fetched.
                    displayOffset = cachedChapter2.getPageCount() - 1;
                    characterOffset = -1;
                    displayPage = 2;
                    fetchRemaining = false;
                } else if (displayOffset == 0) {
                    displayPage = 1;
                }
                if (cachedChapter2.hasPage(displayOffset)) {
                    currentChapter = cachedChapter2;
                    cachedChapter2 = null;
                    sinkOnlineData();
                } else {
                    loadState = LoadState.EWaitingData;
                    fetchChapterData(currentChapterId, displayOffset, characterOffset, fetchRemaining);
                }
            } else if (!isChapterRequested(currentChapterId)) {
                if (displayOffset == -1) {
                    displayOffset = -1;
                    characterOffset = -1;
                    displayPage = 2;
                    fetchRemaining = false;
                } else if (displayOffset == 0) {
                    displayOffset = 0;
                    characterOffset = 0;
                    displayPage = 1;
                }
                showWaitDialog();
                loadState = LoadState.EWaitingData;
                fetchChapterData(currentChapterId, displayOffset, characterOffset, fetchRemaining);
            } else {
                loadState = LoadState.EWaitingData;
            }
        } else {
            // Before the first chapter the cover page comes from the page cache when that cache is
            // in use and valid; a missing cover page marks the cache invalid. Otherwise a toast
            // says this is the head.
            BookPage bookPage;
            if (usePageCache && currentPage != null && cacheValid
                    && !(currentPage instanceof BookPage)
                    && BookPageCache.getInstance() != null) {
                bookPage = BookPageCache.getInstance()
                        .findPage(getCoverImagePath(), currentChapter2.getNextChapterId());
                if (bookPage == null)
                    cacheValid = false;
            } else {
                bookPage = null;
            }
            if (bookPage != null) {
                dismissProgress();
                currentPage = bookPage;
                currentChapterId = null;
                if (pageRenderer != null)
                    pageRenderer.reset();
                if (pageFlipWidget != null)
                    pageFlipWidget.setDebugMode(false);
                if (PageFlipManager.getInstance() != null)
                    PageFlipManager.getInstance().reset();
                if (chapterListView != null)
                    chapterListView.setCurrentChapter(currentChapter2.getChapterId(), currentChapter2.chapterName);
                showScreenPageContent2();
            } else {
                dismissProgress();
                if (bookType != LoadType.LOCAL_FASCICLE)
                    showToast(getString(R.string.bookreader_reach_head));
                else
                    showToast(getString(R.string.bookreader_fascicle_reach_head));
                reachedHead = true;
            }
        }
        return reachedHead;
    }

    /**
     * Shows a content page of the shown chapter by index: negative means 0, an index past the
     * chapter or equal to the shown page is ignored. Online, a loaded page is composed at once,
     * otherwise it is requested unless a request is in flight.
     */
    private void gotoPage(int pageIndex){

        displayOffset = pageIndex;
        displayOffset = displayOffset < 0 ? 0 : displayOffset;
        if ((currentChapter2 != null) && (displayOffset < currentChapter2.getPageCount())) {
            if (displayOffset == currentChapter2.pageIndex) {
                return;
            }
            currentChapterId = currentChapter2.getChapterId();
            if(!loadingDialog.isShowing()){
                if (isFlipLayoutHidden()) {
                loadingDialog.show();
                }
            }
            if (bookType == LoadType.ONLINE) {
                if (currentChapter2.hasPage(displayOffset)) {
                    currentChapter = currentChapter2;
                    sinkOnlineData();
                } else {
                    if (isChapterRequested(currentChapterId)) {
                        loadState = LoadState.EWaitingData;
                        return;
                    }
                    loadState = LoadState.EWaitingData;
                    showWaitDialog();
                    fetchChapterData(currentChapterId, displayOffset, characterOffset, false);
                }
            }
        }
    }

    /**
     * Finds the cover image for ReaderSettingsManager and the closing animation. Non-http covers
     * of preset books come from the local cover cache; an http cover is used when its file exists
     * and downloaded otherwise when online, with downloadingImage marking that reply. cacheKey
     * gets the local path.
     */
    private void prepareLocalImage() {
        if (bigLogoUrl == null || !bigLogoUrl.startsWith("http://")) {
            if (bookInfo != null && bookInfo.sourceType != null && bookInfo.sourceType.contains("pre")) {
                String localPath = getCoverImagePath();
                cacheKey = localPath;
                if (FileUtils.exists(localPath))
                    ReaderSettingsManager.getInstance(this).setCoverImage(localPath);
            }
        } else {
            String fileName = StoragePaths.getFileName(bigLogoUrl);
            if (fileName != null) {
                String localPath = StoragePaths.getImageDir() + fileName;
                if (!FileUtils.exists(localPath) && NetworkState.getInstance().isAvailable()) {
                    downloadingImage = true;
                    startPresenter(1, new Object[] { bigLogoUrl });
                } else if (FileUtils.exists(localPath)) {
                    ReaderSettingsManager.getInstance(this).setCoverImage(bigLogoUrl);
                }
                cacheKey = localPath;
            }
        }
    }

    /**
     * The position of the page on screen in its chapter: where its content page starts in the
     * chapter plus where the page starts in that content page. Bookmarks, the shelf and the
     * recently-read records keep it, and the reader reopens there (CHAPTER_NUM_TAG). Returns 0
     * when there is no current page or no pagination.
     */
    private int getTotalPages() {
        // Example: the screen page lies in content page 2, which starts at 1200 in the chapter,
        // and begins 340 characters into it: the position is 1540.
        if (currentPage != null && currentPage.getPagination() != null && currentChapter2 != null) {
            return currentChapter2.getPageOffset(currentPage.getPagination().getPageIndex())
                    + currentPage.getStartOffset();
        } else {
            return 0;
        }
    }

    /**
     * Sets the four corner tap areas of the flip widget, each ratio × 2 of the width wide and
     * ratio of the height tall. Example at 1080 × 1920 with 0.167: top left (0, 0, 360, 320),
     * right column from x 719, bottom row from y 1599, so pageRect is (360, 320, 719, 1599).
     */
    private void updatePageRects(float ratio) {
        Rect topLeftRect = new Rect(0, 0, (int) (viewWidth * ratio * 2.0F), (int) (viewHeight * ratio));
        Rect bottomLeftRect = new Rect(0, (int) (viewHeight * (1.0F - ratio)),
                (int) (viewWidth * ratio * 2.0F), viewHeight);
        Rect topRightRect = new Rect((int) (viewWidth * (1.0F - ratio * 2.0F)), 0, viewWidth,
                (int) (viewHeight * ratio));
        Rect bottomRightRect = new Rect((int) (viewWidth * (1.0F - ratio * 2.0F)),
                (int) (viewHeight * (1.0F - ratio)), viewWidth, viewHeight);
        if (pageFlipWidget != null) {
            pageFlipWidget.setPageSize(viewWidth, viewHeight);
            pageFlipWidget.setPageRects(topLeftRect, bottomLeftRect, topRightRect, bottomRightRect);
        }
        pageRect = new Rect(topLeftRect.right, topLeftRect.bottom, topRightRect.left,
                bottomRightRect.top);
        if (toolsBar != null) {
            toolsBar.setScreenSize(viewWidth, viewHeight);
        }
    }

    public static BookReader getInstance() {
        return instance;
    }

    /**
     * Shows the loading dialog only while the cover layout is not visible.
     */
    public void showWaitDialog() {
        if(!loadingDialog.isShowing()){
            if (isFlipLayoutHidden()) {
            loadingDialog.show();
            }
        }
    }

    /**
     * Case-insensitive search of pageQueue for a chapter with a request in flight.
     */
    private boolean isChapterRequested(String chapterId) {
        Iterator iterator = pageQueue.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String requestedId = (String) iterator.next();
            if (chapterId.equalsIgnoreCase(requestedId))
                return true;
        } while (true);
        return false;
    }

	/**
	 * Prefetches the neighbours of the shown chapter. Online this runs only when no chapter or
	 * subscription request is outstanding. For other books the next chapter is requested with code
	 * 102 and the previous with 101, each queued so it is not asked twice.
	 */
	private void requestAdjacentChapters() {
        if (bookType == LoadType.ONLINE) {
            if (currentChapter2 != null && pageQueue.isEmpty() && pageHistory2.isEmpty()) {
                prefetchNextPage();
                prefetchNextChapter();
            }
        } else if (currentChapter2 != null) {
            // Skip a neighbour that is already loaded and links back to the current chapter
            if (prevChapter == null || prevChapter.getPrevChapterId() == null
                    || !prevChapter.getPrevChapterId().equalsIgnoreCase(currentChapter2.getChapterId())) {
                String uri = currentChapter2.getNextChapterId();
                if (uri != null && !pageQueue.contains(uri)) {
                    chapterSource.requestChapter(uri, 102);
                    pageQueue.add(uri);
                }
            }
            if (nextChapter == null || nextChapter.getNextChapterId() == null
                    || !nextChapter.getNextChapterId().equalsIgnoreCase(currentChapter2.getChapterId())) {
                String uri = currentChapter2.getPrevChapterId();
                if (uri != null && !pageQueue.contains(uri)) {
                    chapterSource.requestChapter(uri, 101);
                    pageQueue.add(uri);
                }
            }
        }
    }

    /**
     * Fetches the rest of a chapter through a subscription request, from pageIndex on. The id
     * queued is currentChapterId, which processSubscribeContent2Result takes as the chapter its
     * reply answers.
     */
    private void requestRemainingPages(String requestChapterId, int pageIndex) {
        Logger.d(logTag,
                "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId="
                        + requestChapterId + ", pageIndex=" + pageIndex);
        pageHistory2.add(currentChapterId);
        startPresenter(9, "1", productId, contentId,
                requestChapterId, null, null, pageIndex, 0, null, null);
    }

    /**
     * Subscribes to a fascicle from its first page. currentChapterId becomes the fascicle id, so
     * the reply is taken as the wanted chapter.
     */
    final void fetchFascicleData() {

        startPresenter(9, "1", productId, contentId,
                null, fascicleId, catalogId,
                0, 0, null, null);

        pageHistory2.add(fascicleId);
        currentChapterId = fascicleId;
        displayOffset = 0;
        characterOffset = 0;
        Logger.d(logTag,
                "BookReader.fetchFascicleDataOnline(), request subcribeContent2 , "
                        + "mProductID=" + productId
                        + ", mContentID=" + contentId
                        + ", mFascicleID=" + fascicleId);
    }

    /**
     * Locks or unlocks touch input on the flip widget and the page view.
     */
    public void setFullScreen(boolean locked) {
        inputLocked = locked;
        if (pageFlipWidget != null) {
            pageFlipWidget.setInputLocked(locked);
        }
        if (contentView != null) {
            contentView.setInputLocked(inputLocked);
        }
    }

    /**
     * Cancels outstanding chapter requests, finishes, and plays the closing animation toward the
     * shelf when the book was opened from there.
     */
    public void closeReader2() {
        if (chapterSource != null) {
            chapterSource.cancel();
        }
        finish();
        startOpenAnimation();
    }

    boolean fetchChapterData(String chapterId, int pageIndex, int offset, boolean fetchRemaining) {
        return fetchChapterDataOnline(chapterId, pageIndex, offset, fetchRemaining, false);
    }

    /**
     * Sends the chapter-info request for a chapter. The id is queued before anything else, because
     * a cache hit answers through processGetChapterInfo2Result at once and takes it off again.
     * Returns true only when the request failed offline and that failure was already handled; a
     * blank id is reported and returns false with nothing queued.
     */
    private boolean fetchChapterDataOnline(String chapterId, int pageIndex, int offset, boolean fetchRemaining,
            boolean forceOnline) {
        Logger.d(logTag,
                "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);
        if (chapterId == null || chapterId.trim().length() <= 0 || pageQueue == null) {

            String errorCode = ErrorConstant.ERROR_PREFIX + (ErrorConstant.READER_MODULE_BASE + 10);
            ErrorReporter.getInstance().report(errorCode,
                    "BookReader.fetchChapterDataOnLine : cannot get chapterId");
            return false;
        }
        Logger.d(logTag,
                "BookReader.fetchChapterDataOnLine() requesting data from server"
                        + ", chapterID=" + chapterId + ", pageIndex=" + pageIndex
                        + ", offset=" + offset);

        pageQueue.add(chapterId);
        // fetchRemaining goes out as 1 or 0.
        String fetchRemainingValue = fetchRemaining ? "1" : "0";

        if (useLocalCache && !forceOnline) {
        	// Try the download cache, then the book cache, before asking the server
        	if (!readChapterFromDownloadCache2("1", contentId, chapterId)) {
				if (!readChapterFromBookCache2(contentId, chapterId, offset)) {
					if (!NetworkState.getInstance().isAvailable()) {
					    processGetChapterInfo2Result("-1", 14, null);
					    return true;
					}

					startPresenter(14, fetchRemainingValue, null, contentId,
					        chapterId, pageIndex, offset, pageId, blockId);
				}
			}
        } else {
        	// Offline, a -1 reply is handled in place of the request.
        	if (!NetworkState.getInstance().isAvailable()) {
        	    processGetChapterInfo2Result("-1", 14, null);
                return true;
            }

			startPresenter(14, fetchRemainingValue, null, contentId,
			        chapterId, pageIndex, offset, pageId, blockId);
        }

        return false;
    }

	/**
	 * Shows the share dialog for this book unless one is already showing, and hides the tools bar.
	 */
	final void showSubscribeDialog() {
        if (subscribeDialog == null || !subscribeDialog.isShowing()) {
            subscribeDialog = new ShareDialog(this, null, bookName, bigLogoUrl, "1", contentId,
                    null, null, null, null, null, "1", null, null);
            subscribeDialog.show();
            if(toolsBar!=null){
            	toolsBar.hide();
            }
        }
    }

    /**
     * Builds the presenter for a request tag and runs it with a bundle filled from the positional
     * params; all answer to bookmarkHandler, and dispatchResult's cases use the same numbers. Tag
     * 14 takes fetchRemaining, catalog id, content id, chapter id, page order, offset, page id and
     * block id; tag 9 reads fetchRemaining, product id, content id, chapter id, fascicle id,
     * catalog id and page order. An unknown tag does nothing.
     */
    void startPresenter(int presenterTag, Object... params) {
        AbsPresenter presenter = null;
        Bundle bundle = new Bundle();
        switch (presenterTag) {
            case 1:
                presenter = new com.obletec.bplusc.presenter.DownloadTask(this,
                        bookmarkHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
                bundle.putString("url", (String) params[0]);
                break;

            case 9:
                presenter = new SubscribeContent2Presenter(this, bookmarkHandler);
                bundle.putString("fetchRemaining", (String) params[0]);
                bundle.putString("productId", (String) params[1]);
                bundle.putString("contentId", (String) params[2]);
                bundle.putString("chapterId", (String) params[3]);
                bundle.putString("fascicleId", (String) params[4]);
                bundle.putString("catalogId", (String) params[5]);
                bundle.putInt("pageOrder", (Integer) params[6]);
                ((SubscribeContent2Presenter)presenter).contentType = ContentType.BOOK_READER;
                break;
            case 14:
            	presenter = new ChapterInfo2Presenter(getApplicationContext(), bookmarkHandler);
            	bundle.putString("fetchRemaining", (String) params[0]);
                bundle.putString("catalogID", (String) params[1]);
                bundle.putString("contentId", (String) params[2]);
                bundle.putString("chapterId", (String) params[3]);
                bundle.putInt("pageOrder", (Integer) params[4]);
                bundle.putInt("offset", (Integer) params[5]);
                bundle.putString("pageId", (String) params[6]);
                bundle.putString("blockId", (String) params[7]);
            	break;
            // Tag 13 takes no params: it reloads the chapter after currentChapter2, which must be
            // set.
            case 13:
                presenter = new ReloadChapterInfoPresenter(this, bookmarkHandler);
                bundle.putString("catalogId", null);
                bundle.putString("contentId", contentId);
                bundle.putString("chapterId", currentChapter2.getNextChapterId());
                break;

            case 15:
                presenter = new SubmitMonthlyTicketPresenter(this, bookmarkHandler);
                bundle.putString("contentId", contentId);
                bundle.putInt("type", 1);
                bundle.putString("ticketCode", null);
                bundle.putString("verifyCode", null);
                bundle.putString("needSubVC", null);
                break;

            case 4:
                presenter = new ChargeContentPresenter(this, bookmarkHandler);
                bundle.putString("contentID", (String) params[0]);
                bundle.putString("chapterID", (String) params[1]);
                bundle.putInt("position", (Integer) params[2]);
                break;
            case 5:
                presenter = new AddBookmarkPresenter(this, bookmarkHandler);
                bundle.putString("contentID", (String) params[0]);
                bundle.putString("chapterID", (String) params[1]);
                bundle.putInt("position", (Integer) params[2]);
                bundle.putInt("isResponse", (Integer) params[3]);
                break;
            case 6:
                presenter = new com.obletec.bplusc.presenter.AddFavoritePresenter(this, bookmarkHandler);
                bundle.putString("contentID", contentId);
                break;
            case 83:
                presenter = new DeleteContentFavoritePresenter(this, bookmarkHandler);
                bundle.putString("contentID", contentId);
                break;
        }
        if (presenter != null) {
            presenter.execute(bundle);
        }
    }

    /**
     * Routes a presenter result by its code to the handler for that request. Code 5 is ignored
     * here. For an unknown code, a 7071 status shows the error dialog with a ChapterRetryListener
     * for the wanted chapter.
     */
    public void dispatchResult(final String requestID, final int resultCode, final Object result) {
        switch (resultCode) {
            case 1:
            case 20:
                processGetResourcesResult2(requestID, resultCode, (ResponseData) result);
                break;

            case 4:
                processChargeContentResult(requestID, resultCode, (ResponseData) result);
                break;

            case 5:
                break;

            case 6:
                onFavoriteResult(requestID, resultCode, (ResponseData) result);
                break;

            case 8:
            case 82:
                processSubscribeResult(resultCode, requestID);
                break;

            case 9:
                processSubscribeContent2Result(requestID, resultCode, result);
                break;

            case 11:
                processGetContentBookmark(requestID, resultCode, (ResponseData) result);
                break;

            case 13:
                processGetReloadChapterInfoResult(requestID, resultCode, (ResponseData) result);
                break;

            case 14:
            	processGetChapterInfo2Result(requestID, resultCode, result);
            	break;

            case 15:
                processMonthlyTicketResult(requestID, resultCode, (ResponseData) result);
                break;

            case 38:
                handleToastResult(requestID, (ResponseData) result);
                break;

            case 68:
                onSubscribeCatalogResult(requestID, resultCode, (ResponseData) result);
                break;

            case 83:
                onDeleteFavoriteResult(requestID);
                break;

            default:
                if ("7071".equalsIgnoreCase(requestID) && !ErrorDialog.isShowing(this)) {
                    new ErrorDialog(this).show(true, requestID, new ChapterRetryListener(this, currentChapterId));
                }
                break;
        }
    }

    /**
     * Status 0 means a bookmark was deleted; any other status shows its error message.
     */
    private boolean handleToastResult(String requestID, ResponseData responseData) {
        dismissProgress();

        switch (StringUtil.toInt(requestID)) {
            case 0:
                Toast.makeText(this, getString(R.string.delete_bookmark_sucess), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, DeviceInfo.getErrorMessage(requestID), Toast.LENGTH_SHORT)
                        .show();
                break;
        }
        return true;
    }

    /**
     * Handles a chapter-info reply. The oldest queued id is taken as the chapter it answers, so
     * replies are matched in request order; with an empty queue the wanted chapter is assumed.
     * Example: requests for c1 then c2; the first reply is treated as c1.
     */
    private void processGetChapterInfo2Result(String sourceRequestId,
            int responseCode, Object response) {
    	Logger.d("", "zxc loading processGetChapterInfo2Result status = " + sourceRequestId);
        String requestedChapterId = null;

        if (pageQueue.isEmpty())
            requestedChapterId = currentChapterId;
        else {
            requestedChapterId = (String) pageQueue.removeFirst();
        }
        switch (StringUtil.parseStatus(sourceRequestId)) {
        case 0: { // normal response
            ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp) response;
            // Before the first page, the book's finished state comes from the charge flag: 0 means
            // not finished.
            if (!isReady && requestedChapterRsp != null) {
                if (requestedChapterRsp.chargeFlag != null
                        && requestedChapterRsp.chargeFlag
                                .equalsIgnoreCase("0")) {
                    this.finished = false;
                } else {
                    this.finished = true;
                }
            }
            if (requestedChapterRsp == null) {
                Logger.e(logTag,
                        "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
                String descn = AppConfig.errorCodePrefix
                        + (AppConfig.errorCodeBase + 31);
                String message = "BookReader.processGetChapterInfo2Result() entered: requestChapterID="
                        + requestedChapterId
                        + " mToDisplayChapterID = "
                        + currentChapterId
                        + "contentId = " + contentId
                        + " bookName = " + bookName
                        + " status = "
                        + sourceRequestId
                        + " requestedChapterRsp = null";
                ErrorReporter.getInstance().reportError(descn,
                        message);
                dismissProgress();
                // Process error response.
                if (loadState == LoadState.EWaitingData) {
                    Toast.makeText(
                            BookReader.this,
                            getString(R.string.bookreader_format_error),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                // A broken reply for the wanted chapter while nothing is shown ends the reader.
                if (currentChapter2 == null) // is on
                                                                // loading
                                                                // first
                                                                // page
                    if (currentChapterId != null
                            && currentChapterId
                                    .equalsIgnoreCase(requestedChapterId)) {
                        finish();
                        if (!isReady) {
                            Analytics.onEvent(context,
                                    "successRate_book_online", "others");
                        }
                    }
                break;
            }

            // The reply is shown when nothing is on screen yet, or when it is the wanted chapter
            // and a page is awaited; pages already held for the same chapter are merged into it
            // first.
            if (currentChapter2 == null
                    || (requestedChapterRsp.getChapterId() != null
                            && requestedChapterRsp
                                    .getChapterId()
                                    .equalsIgnoreCase(
                                            currentChapterId) && loadState == LoadState.EWaitingData)) // prepare
                                                                                // page
                                                                                // 1
            {
                currentChapter = requestedChapterRsp;
                if (currentChapter2 != null) {
                    if (currentChapter2.getChapterId()
                            .equals(currentChapterId))
                        currentChapter
                                .mergeFrom(currentChapter2);
                }
                if (!isReady) {
                    Analytics.onEvent(context,
                            "successRate_book_online", "true");
                }
                sinkOnlineData();
            } else {
                // prepare next chapter

                if (requestedChapterRsp.getChapterId() != null
                        && requestedChapterRsp.getChapterId()
                                .equalsIgnoreCase(
                                        currentChapter2.getNextChapterId())) {
                    // A reply for the next chapter is kept as cachedChapter; anything else only
                    // adds pages to the chapters held.
                    cachedChapter = requestedChapterRsp;
                    break;
                }
                if (currentChapter2 != null)
                    currentChapter2.mergeFrom(requestedChapterRsp);
                if (currentChapter != null)
                    currentChapter.mergeFrom(requestedChapterRsp);
            }
        }
            break;
        // Status 2016 carries product info for a charged chapter. If its price equals the price
        // already accepted, the pages are fetched through a subscription; otherwise the purchase
        // screen opens.
        case 2016:
            // For the fetchable content, get product info from
            // response, and
            // request again.
            if (currentChapterId != null
                    && currentChapterId
                            .equalsIgnoreCase(requestedChapterId)) {
                Logger.d(
                        logTag,
                        "BookReader.processGetChapterInfo2Result(), handle 2016: , mSubscribePrice="
                                + subscribePrice
                                + ", mProductID="
                                + (null == productInfo ? null
                                        : productInfo.getProductId())
                                + ", mChargeMode="
                                + (null == productInfo ? null
                                        : productInfo.getChargeMode())
                                + ", curPrice="
                                + (null == productInfo ? null
                                        : productInfo.curPrice));

                productInfo = (ContentProductInfo) response;
                if (productInfo == null) {
                    String descn = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 31);
                    String message = "BookReader.processGetChapterInfo2Result() entered: requestChapterID="
                            + requestedChapterId
                            + " mToDisplayChapterID = "
                            + currentChapterId
                            + "contentId = " + contentId
                            + " bookName = " + bookName
                            + " status = "
                            + sourceRequestId
                            + " mChapterInfo2Doc = null";
                    ErrorReporter.getInstance().reportError(descn,
                            message);
                }
                if (productInfo != null) {
                    productId = productInfo.getProductId();
                    chargeMode = productInfo.getChargeMode();
                    String curPrice = productInfo.curPrice;
                    if (curPrice != null
                            && curPrice
                                    .equalsIgnoreCase(subscribePrice)) {
                        requestRemainingPages(currentChapterId, 0);
                    } else {
                        isReserving = false;
                        gotoChapterProductInfo();
                        
                    }
                } else if (currentChapter2 == null) {
                    Toast.makeText(BookReader.this,
                            getString(R.string.bookreader_format_error),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    if (!isReady) {
                        Analytics.onEvent(context,
                                "successRate_book_online", "2016");
                    }
                }
            }
            break;

        // Network failures count only for the wanted chapter while waiting: the progress panel is
        // reset, reading aloud reacts (a toast first, the reconnect dialog after), and with
        // nothing shown the reader offers one retry dialog or finishes.
        case -2:
        case -1:
            // network error - error message
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {
                    String descn = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 31);
                    String message = "BookReader.processGetChapterInfo2Result() entered: requestChapterID="
                            + requestedChapterId
                            + " mToDisplayChapterID = "
                            + currentChapterId
                            + "contentId = " + contentId
                            + " bookName = " + bookName
                            + " status = " + sourceRequestId;
                    ErrorReporter.getInstance().reportError(descn,
                            message);

                    if (progressView != null
                            && progressView.isShown()) {
                        progressView.update(currentPage,
                                true, false);
                        if (toolsBar != null
                                && progressView.isFromToolsBar())
                            toolsBar.refreshState();
                        fallbackChapterLoader = null;
                        chapterLoader = null;
                        progressView.setShowing(false);
                    }

                    dismissProgress();
                    if (this.isRetryable) {
                        if (networkRetried)
                            showTtsConnectDialog(this.isRetryable);
                        else {
                            networkRetried = true;
                            stopSpeaking2();
                            Toast.makeText(BookReader.this,
                                    getString(R.string.network_error_hint),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (!firstPageRetry)
                        Toast.makeText(BookReader.this,
                                getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT).show();
                    // if is on loading first page, retry
                    if (currentChapter2 == null) {
                        if (firstPageRetry) {
                            firstPageRetry = false;
                            showFirstPageDialog();
                        } else {
                            finish();
                            if (!isReady) {
                                Analytics.onEvent(context,
                                        "successRate_book_online", "others");
                            }
                        }
                    }
                }
            }
            break;
        // 8001 for a book opened from the shelf view opens the listening-book screen instead.
        case 8001:
            dismissProgress();
            if (isBookshelfView) {
                finish();
                Intent intent = new Intent(BookReader.this,
                        ListeningBookActivity.class);
                intent.putExtra("CONTENT_ID_TAG", contentId);
                intent.putExtra("BSVIEW_FLAG", true);
                startActivity(intent);
            }
            break;

        // 9009 starts the login flow with a ReaderRetryTask as its callback.
        case 9009:
            if (currentChapter2 == null
                    || (currentChapterId != null
                            && currentChapterId
                                    .equalsIgnoreCase(requestedChapterId))) {
                LoginHelper.login(BookReader.this,
                        new ReaderRetryTask(this));
            }
            break;

        // 7071 is logged as a warning and, for the wanted chapter, shows the error dialog with a
        // ChapterRetryListener.
        case 7071:
            String descn = AppConfig.errorCodePrefix
                    + (AppConfig.errorCodeBase + 2);
            String message = "BookReader.processGetChapterInfo2Result() entered: requestChapterID="
                    + requestedChapterId
                    + " mToDisplayChapterID = "
                    + currentChapterId
                    + " mReaderStatus == ReaderStatus.EWaitingData ->"
                    + (loadState == LoadState.EWaitingData);
            ErrorReporter.getInstance().reportWarning(descn,
                    message);
            if (loadState == LoadState.EWaitingData
                    && currentChapterId != null
                    && currentChapterId
                            .equalsIgnoreCase(requestedChapterId)) {
                if (!ErrorDialog
                        .isShowing(BookReader.this)) {
                    ErrorDialog errorDialog = new ErrorDialog(
                            this);
                    errorDialog
                    .show(
                            true,
                            sourceRequestId,
                            new ChapterRetryListener(this,
                                    requestedChapterId));
                }
            }
            break;
        // Other statuses show their message while waiting and finish the reader when nothing is
        // shown.
        default:
            dismissProgress();
            if (currentChapterId != null
                    && currentChapterId
                            .equalsIgnoreCase(requestedChapterId)) {
                if (loadState == LoadState.EWaitingData || currentChapter2 == null) {
                    String descn2 = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 31);
                    String message2 = "BookReader.processGetChapterInfo2Result() entered: requestChapterID="
                            + requestedChapterId
                            + " mToDisplayChapterID = "
                            + currentChapterId
                            + "contentId = " + contentId
                            + " bookName = " + bookName
                            + " status = "
                            + sourceRequestId;
                    ErrorReporter.getInstance().reportError(descn2,
                            message2);
                }
                if (loadState == LoadState.EWaitingData) {
                    Toast.makeText(BookReader.this,
                            DeviceInfo.getErrorMessage(sourceRequestId), Toast.LENGTH_SHORT)
                            .show();
                }
                if (currentChapter2 == null) {
                    finish();
                    if (!isReady) {
                        Analytics.onEvent(context,
                                "successRate_book_online", "others");
                    }
                }
            }

            break;
        }
    }

    /**
     * Handles a finished resource download. A cover download only notifies ReaderSettingsManager.
     * Otherwise the URL comes from backupResourceUrlQueue, then pageHistory, in request order, and
     * pages using that resource are drawn again: during a flip the slot being drawn and the
     * current slot, when idle the current and next slots.
     */
    private void processGetResourcesResult2(String sourceRequestId,
            int responseCode, ResponseData responseData) {
        Logger.d(logTag, "zxc processGetResourcesResult()");

        String lastImageUrl = "";
        if (downloadingImage) {
            BookReader.this.downloadingImage = false;
            ReaderSettingsManager.getInstance(
                    BookReader.this).onImageDownloaded(bigLogoUrl);
            return;
        } else if (backupResourceUrlQueue.size() > 0) {
            lastImageUrl = (String) backupResourceUrlQueue.removeFirst();
        } else if (pageHistory.size() > 0) {
            lastImageUrl = (String) pageHistory.removeFirst();
        }
        if (lastImageUrl == null || lastImageUrl.equals("")) {
            Logger.e(logTag,
                    "BookReader.processGetResourcesResult(), error url");
            return;
        }
        if (currentPage != null && PageBufferPool.getInstance() != null
                && pageFlipWidget != null && contentView != null) {

            String imageOrVideoPath = StoragePaths.getLocalPath(lastImageUrl);

            if (pageFlipWidget != null
                    && !pageFlipWidget.isIdle()) { // isFlipping.

                if (currentPage.containsResource(imageOrVideoPath)) {
                    // cur page update first

                    contentView.drawPage(PageBufferPool.getInstance()
                            .getBuffer(pageFlipState), true);

                }
                BookNoteContent bc = (BookNoteContent) PageBufferPool
                        .getInstance().getBuffer(PageSlot.CUR_PAGE)
                        .getTag();
                if (bc != null) {
                    if (bc.containsResource(imageOrVideoPath)) {
                        contentView.drawPage(PageBufferPool.getInstance()
                                .getBuffer(PageSlot.CUR_PAGE), bc, true);
                    }
                }
            } else { // flip is not working now, update current and next
                        // page

                if (currentPage.containsResource(imageOrVideoPath)) {
                    // cur page update first
                    contentView.drawPage(PageBufferPool.getInstance()
                            .getBuffer(PageSlot.CUR_PAGE), true);
                    contentView.refresh();
                }
                BookNoteContent bc = (BookNoteContent) PageBufferPool
                        .getInstance().getBuffer(PageSlot.NEXT_PAGE)
                        .getTag();
                if (bc != null) {
                    if (bc.containsResource(imageOrVideoPath)) {
                        contentView.drawPage(PageBufferPool.getInstance()
                                .getBuffer(PageSlot.NEXT_PAGE), bc, true);
                    }
                }
            }
        }
    }

    /**
     * Handles a reload reply (request 13). The chapter is marked as no longer needing a reload;
     * for the wanted chapter while waiting it is shown, otherwise it is kept only as the next
     * chapter. Either way its id joins flipQueue, so its later pages come through subscription.
     */
    private void processGetReloadChapterInfoResult(String sourceRequestId,
            int responseCode, ResponseData responseData) {
        String requestedChapterId = null;

        if (pageQueue.isEmpty())
            requestedChapterId = currentChapterId;
        else {
            requestedChapterId = (String) pageQueue.removeFirst();
        }
        switch (StringUtil.parseStatus(sourceRequestId)) {
        case 0:
            ChapterInfo2Rsp reloadedChapterInfo2Rsp = new ChapterInfoParser(
                    responseData).parse();
            Logger.e(
                    logTag,
                    "BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId="
                            + (null == reloadedChapterInfo2Rsp ? null
                                    : reloadedChapterInfo2Rsp.getChapterId())
                            + ", reloadedChapterRsp.prevChapterId="
                            + (null == reloadedChapterInfo2Rsp ? null
                                    : reloadedChapterInfo2Rsp.getPrevChapterId()));
            ChapterInfo2Rsp reloadedChapter = reloadedChapterInfo2Rsp;
            if (reloadedChapter != null) {
                reloadedChapter.needReload = false;
            }
            if (reloadedChapter == null) {
                String descn = AppConfig.errorCodePrefix
                        + (AppConfig.errorCodeBase + 32);
                String message = "BookReader.processGetReloadChapterInfoResult() entered: requestChapterID="
                        + requestedChapterId
                        + "contentId = "
                        + contentId
                        + " bookName = "
                        + bookName
                        + " status = "
                        + sourceRequestId
                        + " reloadedChapterRsp = null";
                ErrorReporter.getInstance().reportError(descn,
                        message);
                Logger.e(logTag,
                        "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
                break;
            }

            // use reloaded content
            else if (reloadedChapter.getChapterId()
                    .equalsIgnoreCase(currentChapterId)
                    && loadState == LoadState.EWaitingData) {
                currentChapter = reloadedChapter;
                flipQueue.add(currentChapter.getChapterId());
                sinkOnlineData();

            }
            // use cached content, keep the original currentChapter
            // content.
            else {
                if (currentChapter2 != null
                        && !reloadedChapter.getChapterId().equalsIgnoreCase(
                                currentChapter2.getNextChapterId())) {
                    Logger.e(
                            logTag,
                            "BookReader.processGetReloadChapterInfoResult(), error request condition");
                    break;
                }

                cachedChapter = reloadedChapter;
                flipQueue.add(cachedChapter.getChapterId());

            }
            break;
        // Network failures count only for the wanted chapter while waiting; with nothing shown the
        // reader finishes.
        case -2:
        case -1:
            // network error - error message
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {

                    String descn = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 32);
                    String message = "BookReader.processGetReloadChapterInfoResult() entered: requestChapterID="
                            + requestedChapterId
                            + "contentId = "
                            + contentId
                            + " bookName = "
                            + bookName
                            + " status = "
                            + sourceRequestId;
                    ErrorReporter.getInstance().reportError(descn,
                            message);

                    dismissProgress();
                    Toast.makeText(BookReader.this,
                            getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    if (currentChapter2 == null)
                        finish();
                }
            }
            break;
        // 7071 shows the error dialog with a ChapterRetryListener for the chapter of this reply.
        case 7071:
            String descn = AppConfig.errorCodePrefix
                    + (AppConfig.errorCodeBase + 32);
            String message = "BookReader.processGetReloadChapterInfoResult() entered: requestChapterID="
                    + requestedChapterId
                    + "contentId = "
                    + contentId
                    + " bookName = "
                    + bookName
                    + " status = "
                    + sourceRequestId;
            ErrorReporter.getInstance().reportError(descn,
                    message);

            if (!ErrorDialog.isShowing(BookReader.this)) {
                ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog
                        .show(
                         true,
                         sourceRequestId,
                         new ChapterRetryListener(this,
                                 requestedChapterId));
            }

            break;
        default:
            dismissProgress();
            if (loadState == LoadState.EWaitingData && requestedChapterId != null
                    && requestedChapterId.equalsIgnoreCase(currentChapterId)) {
                String descn2 = AppConfig.errorCodePrefix
                        + (AppConfig.errorCodeBase + 32);
                String message2 = "BookReader.processGetReloadChapterInfoResult() entered: requestChapterID="
                        + requestedChapterId
                        + "contentId = "
                        + contentId
                        + " bookName = "
                        + bookName
                        + " status = "
                        + sourceRequestId;
                ErrorReporter.getInstance().reportError(descn2,
                        message2);
                Toast.makeText(BookReader.this,
                        DeviceInfo.getErrorMessage(sourceRequestId), Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        }
    }

    /**
     * 处理申请包月票的返回结果
     */
    private void processMonthlyTicketResult(String sourceRequestId,
            int responseCode, ResponseData responseData) {
        // 0 confirms the ticket; 7107 asks for confirmation and shows the ticket dialog with the
        // returned title and message; 7187 shows the login warning; other statuses show their
        // error.
        dismissProgress();
        switch (StringUtil.parseStatus(sourceRequestId)) {
        case 0: {
            contentLoader = MonthlyTicketParser
                    .getInstance().parseApplyResult(responseData);

            if (responseData != null && contentLoader != null) {
                Toast.makeText(
                        BookReader.this,
                        R.string.submit_minthly_ticket_successed,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(BookReader.this,
                        R.string.network_error_hint,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 7107:
            try {
                contentLoader = MonthlyTicketParser
                        .getInstance().parseConfirmInfo(responseData);

                if (responseData != null && contentLoader != null) {
                    pageTitle = contentLoader.getTitle();
                    pageSubtitle = contentLoader.getMessage();
                    showMonthTicketDialog();
                } else {
                    Toast.makeText(BookReader.this,
                            R.string.network_error_hint,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                dismissProgress();
                e.printStackTrace();
            }
            break;
        case 7187:
            LoginDialogs.showDefaultWarningDialog(context);
            break;
        default: {
            Toast.makeText(BookReader.this,
                    DeviceInfo.getErrorMessage(sourceRequestId),
                    Toast.LENGTH_LONG).show();
            break;
        }
        }
    }

/**
 * Handles a subscription reply (request 9). The oldest id in pageHistory2 is taken as the chapter
 * answered. Statuses 0, 2022 and 2017 carry pages: for the wanted chapter while waiting they are
 * shown and the chapter counts as bought, with a success toast only for 0 and only before the
 * first purchase; otherwise they are merged into the chapters held.
 */
private void processSubscribeContent2Result(String sourceRequestId,
        int responseCode, Object response) {
    String requestedChapterId = null;
    
    Logger.e(logTag,
            "BookReader.processSubscribeContent2Result() entered, status="
                    + sourceRequestId
                    + ", mToDisplayChapterID=" + currentChapterId
                    + ", mSubscribeContentChapterIDLinkedList[0]="
                    + (pageHistory2.isEmpty() ? null
                            : (String) pageHistory2.getFirst())
                    + ", mReaderStatus=" + loadState
                    + ", isFirstPageDisplayed="
                    + (currentChapter2 != null));

    if (pageHistory2.isEmpty())
        requestedChapterId = currentChapterId;
    else {
        requestedChapterId = (String) pageHistory2.removeFirst();
    }
   
   switch (StringUtil.parseStatus(sourceRequestId)) {
        case 0:
        case 2022:
        case 2017: {
            ChapterInfo2Rsp requestedChapterInfoRsp = (ChapterInfo2Rsp) response;
            if (requestedChapterId != null
                    && requestedChapterId
                            .equalsIgnoreCase(currentChapterId)
                    && loadState == LoadState.EWaitingData) // prepare
                                                                    // cur
                                                                    // page
            {
                if (requestedChapterInfoRsp == null) {
                    String descn = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 33);
                    String message = "BookReader.processSubscribeContent2Result() entered: requestChapterID="
                            + requestedChapterId
                            + "contentId = "
                            + contentId
                            + " bookName = "
                            + bookName
                            + " status = "
                            + sourceRequestId
                            + " requestChapterInfoRsp = null";
                    ErrorReporter.getInstance().reportError(descn,
                            message);
                    dismissProgress();
                    Toast.makeText(BookReader.this,
                            getString(R.string.bookreader_format_error),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (!this.isChapterReady
                            && sourceRequestId
                                    .equalsIgnoreCase("0"))
                        Toast.makeText(
                                BookReader.this,
                                getString(R.string.boutique_reserve_success),
                                Toast.LENGTH_SHORT).show();
                    this.isChapterReady = true;
                    currentChapter = requestedChapterInfoRsp;
                    currentChapterId = currentChapter.getChapterId();
                    sinkOnlineData();
                }
            } else // prepare next chapter
            {
                if (currentChapter != null)
                    currentChapter.mergeFrom(
                            requestedChapterInfoRsp);
                if (currentChapter2 != null)
                    currentChapter2.mergeFrom(
                            requestedChapterInfoRsp);

            }
        }
            break;
            
        // 9002, 9003 and 7071 show the error dialog with a ChapterResendListener for the same
        // request.
        case 9003:
        case 9002:
        case 7071: {
            if (!ErrorDialog.isShowing(BookReader.this)) {
                ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog
                        .show(
                         true,
                         sourceRequestId,
                         new ChapterResendListener(
                                 BookReader.this,
                                 requestedChapterId,
                                 sourceRequestId));
            }
        }
            break;

        // 2053 opens the purchase screen for the wanted chapter, or whenever nothing is shown.
        case 2053: {
            if (currentChapter2 == null
                    || (requestedChapterId != null
                            && requestedChapterId
                                    .equalsIgnoreCase(currentChapterId))) {
                
                isReserving = false;
                gotoChapterProductInfo();
            }
        }
            break;
        case 7187:
            dismissProgress();
            LoginDialogs.showDefaultWarningDialog(context);
            break;
        // 2049 for the awaited chapter, or with nothing shown, displays the server's warning and
        // finishes.
        case 2049: {
            if (currentChapter2 != null
                    && (loadState != LoadState.EWaitingData
                            || requestedChapterId == null || !requestedChapterId
                            .equalsIgnoreCase(currentChapterId)))
                break;
                
                String descn = AppConfig.errorCodePrefix
                        + (AppConfig.errorCodeBase + 33);
                String message = "BookReader.processSubscribeContent2Result() entered: requestChapterID="
                        + requestedChapterId
                        + "contentId = "
                        + contentId
                        + " bookName = "
                        + bookName
                        + " status = "
                        + sourceRequestId;
                ErrorReporter.getInstance().reportError(descn,
                        message);

                DialogUtil.showMessageDialog(context, getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                autoFlip = false;
                finish();
        }
            break;
        
        case -2:
        case -1: // network error - error message
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {
                    
                    String descn = AppConfig.errorCodePrefix
                            + (AppConfig.errorCodeBase + 33);
                    String message = "BookReader.processSubscribeContent2Result() entered: requestChapterID="
                            + requestedChapterId
                            + "contentId = "
                            + contentId
                            + " bookName = "
                            + bookName
                            + " status = "
                            + sourceRequestId;
                    ErrorReporter.getInstance().reportError(descn,
                            message);
                    dismissProgress();
                    Toast.makeText(BookReader.this,
                            getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    if (currentChapter2 == null)
                        finish();
                }
            }
            break;
        // Other failures for the wanted chapter show a failed toast and end the reader when
        // nothing is shown.
        default:
            dismissProgress();
            if (loadState == LoadState.EWaitingData && requestedChapterId != null
                    && requestedChapterId.equalsIgnoreCase(currentChapterId)) {
                
                String descn = AppConfig.errorCodePrefix
                        + (AppConfig.errorCodeBase + 33);
                String message = "BookReader.processSubscribeContent2Result() entered: requestChapterID="
                        + requestedChapterId
                        + "contentId = "
                        + contentId
                        + " bookName = "
                        + bookName
                        + " status = "
                        + sourceRequestId;
                ErrorReporter.getInstance().reportError(descn,
                        message);

                Toast.makeText(BookReader.this,
                        getString(R.string.boutique_reserve_failed),
                        Toast.LENGTH_SHORT).show();
                if (currentChapter2 == null) {
                    autoFlip = false;
                    finish();
                }
            }
            break;
        } // switch (status)
    }
	
	/**
	 * Handles a catalog subscription reply. On 0 the chapter counts as bought, a broadcast tells
	 * other screens, the toast names the product for product codes 3 and 4, and the wanted chapter
	 * is fetched again. Other statuses end in an error dialog, a toast, or finishing the reader.
	 */
	private void onSubscribeCatalogResult(String result, int responseCode, ResponseData responseData) {

		String tempString = "";
		String levelCode = null;
		
		if (pageHistory2.isEmpty()) {
			tempString = currentChapterId;
		} else {
			tempString = (String)pageHistory2.removeFirst();
		}
		Logger.trace(logTag, "BookReader.processSubscribeCatalogResult() entered "
				+ ",requestChapterID=" + tempString
				+ " ,mToDisplayChapterID=" + currentChapterId
				+ " ,mToDisplayPageIndex=" + displayOffset
				+ " ,mCharacterOffset=" + characterOffset);
		
		
		levelCode = result;
		
		int resultCodeInt = StringUtil.parseInt(levelCode);
		switch (resultCodeInt) {
		case -2:
			dismissProgress();
			Toast.makeText(this, DeviceInfo.getErrorMessage(levelCode), 
					Toast.LENGTH_SHORT).show();
			if (null == currentChapter2) {
				finish();
			}
			break;
		case -1:
		case 7071:
		case 9002:
		case 9003:
			dismissProgress();
			if (!ErrorDialog.isShowing(this)) {		
				new ErrorDialog(this).show(true, levelCode, 
							new BlankResendListener(this));	
			}
			break;
		case 7086:
			dismissProgress();
			Toast.makeText(this, getString(R.string.subscribe_catalog_failed),Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2027:
			dismissProgress();
			Toast.makeText(this, getString(R.string.subscribe_catalog_limit_non_cm_user),
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2049:
			dismissProgress();
			DialogUtil.showAlert(context, getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			finish();
			break;
		case 0:
			{
				isChapterReady = true;
				flipQueue.clear();

				Intent intentNotify = new Intent("com.solraren.client.BOUTIQUEMONTHDETAIL_NEW");
				sendBroadcast(intentNotify);

				if(null != ChapterProductRichInfo.getInstance()&&("3".equals(productCode) || "4".equals(productCode))){
					Toast.makeText(this, getString(R.string.boutique_reserve_success1) + ChapterProductRichInfo.getInstance().getProductName() + getString(R.string.boutique_reserve_success2), 
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getString(R.string.boutique_reserve_success), 
							Toast.LENGTH_SHORT).show();
				}
				fetchChapterData(currentChapterId, displayOffset, characterOffset, true);
			}
			break;
		default:
			dismissProgress();
			Toast.makeText(this, getString(R.string.boutique_reserve_failed), 
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Handles the add-favourite reply. 2019 turns into a delete request, so the action works as a
	 * toggle; 0 adds the id to bookmarkedIds; 7018 reports that the favourites are full. The
	 * bookmark button is refreshed after every reply.
	 */
	private void onFavoriteResult(String result, int statusCode, ResponseData responseData) {
		dismissProgress();
		String levelCode = result;
		switch (StringUtil.parseInt(levelCode)) {
		case -1:
		case 7071:
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, levelCode, 
							new NoopResendListener(this));
			}
			break;
		case 2019:
			startPresenter(83, new Object[0]);
			break;
		case 0:
			if (bookmarkedIds == null) {
				bookmarkedIds = new ArrayList<>();
			}
			if (contentId != null && !bookmarkedIds.contains(contentId)) {
				bookmarkedIds.add(contentId);
			}
			Toast.makeText(this, getString(R.string.abstract_favoriate_toast)
					+ getString(R.string.success), Toast.LENGTH_SHORT).show();
			break;
		case 7018: {
			// 收藏数量已满
			ReaderDialog favoriteDialog = new ReaderDialog(this, 0, 1);
			favoriteDialog.setTitleText(R.string.abstract_favoriate_full)
			.setConfirmButton(R.string.button_confirm, new DismissDialogClickListener(this, favoriteDialog))
			.show();
			break;
		}
		default:
			Toast.makeText(this, DeviceInfo.getErrorMessage(levelCode), Toast.LENGTH_SHORT)
					.show();
			break;
		}
		refreshBookmarkButton();
	}

	/**
	 * onDeleteFavoriteResult(处理取消收藏操作)
	 *
	 * @param resCode
	 * @return boolean
	 */
	private boolean onDeleteFavoriteResult(String resCode) {
		
		// On 0 the id leaves bookmarkedIds; other statuses show their error.
		dismissProgress();
		if (!resCode.equalsIgnoreCase("0")) {
			Toast.makeText(this, DeviceInfo.getErrorMessage(resCode), Toast.LENGTH_SHORT)
					.show();
		} else {// 删除成功
			if (contentId != null && bookmarkedIds != null) {
				bookmarkedIds.remove(contentId);
			}
			Toast.makeText(this, getString(R.string.abstract_delete_favoriate_toast)
					+ getString(R.string.success), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

    /**
     * Handles an add-bookmark reply: 3124 requests the bookmark by its id, 3125 shows the
     * overwrite notice, 3109 ends quietly, 7071 and -1 show the error dialog with a
     * SilentResendListener.
     */
    private void onAddBookmarkResult(String result, int responseCode, ResponseData responseData) {
		
		String levelCode = null;
		
		levelCode = result;
		
		int resultCodeInt = StringUtil.parseInt(levelCode);
		switch (resultCodeInt) {
		case 0:
			dismissProgress();
			showToast(getString(R.string.abstract_addbookmark_from_bs_successed));
			break;
		case 3124: {
			if (responseData != null) {
				bookId = addBookMarkRsp.getBookmarkId();
				responseData.recycle();
			}
			BookmarkPresenter bmRequester = new BookmarkPresenter(this, bookmarkHandler);
			Bundle bundle = new Bundle();
			bundle.putString("bookmarkId", bookId);
			bmRequester.sendRequest(bundle);
			break;
		}
		case 3125: {
			dismissProgress();
			
			ReaderDialog overwriteDialog = new ReaderDialog(this, 0, 0);
			overwriteDialog.setTitleText(R.string.default_title_text).setMessageText(R.string.abstract_addbookmark_overwrite)
			.setConfirmButton(R.string.button_confirm, new CloseDialogClickListener(this, overwriteDialog)).show();
			break;
		}
		case 3109:
			dismissProgress();
			break;
		case -1:
		case 7071:
			dismissProgress();
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, levelCode, 
							new SilentResendListener(this));
			}
			break;
		default:
			dismissProgress();
			Toast.makeText(this, DeviceInfo.getErrorMessage(levelCode), Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
	
	/**
	 * One toast is reused, so a new message replaces the one on screen instead of waiting behind
	 * it.
	 */
	private void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	
	
	/**
	 * 清理内存
	 */
	@Override
	public void clear() {
		
		// Releases what the reader holds when it is destroyed: requests, speech, dialogs,
		// chapters, pages, views, listeners and receivers, and empties the static instance when it
		// is this reader. bookMarkLoading is set first and stays true afterwards.
		if (reloadPresenter != null) {
			reloadPresenter.cancel();
		}
		reloadPresenter = null;
		chapterHandler = null;
		
		bookmarkLoading = true;
		
		bookType = null;
		subscribePrice = null;
		// Usage is reported before speech stops, while the session fields still describe it.
		if (speechSynthesizer != null) {
			reportTtsUsage();
		    stopSpeaking2();
		    Logger.d("zc_1","6419...stopSpeaking()");
		    speechSynthesizer.stopSpeaking();
		    speechSynthesizer.destroy();
		    speechSynthesizer = null;
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss2();
			loadingDialog.release();
			loadingDialog = null;
		}
		
		
        if (flipLayout != null) {
			flipLayout.release();
			flipLayout = null;
		}
        if (listeningBookHelper != null) {
        	listeningBookHelper.stop();
        	listeningBookHelper.release();
        	listeningBookHelper = null;
        }
        cacheKey               = null;
	    readerThread          = null;
	    bigLogoUrl             = null;
	    smallLogoUrl           = null;
	    contentId              = null;
	    chapterId              = null;
	    fascicleId             = null;
	    bookName               = null;
	    chargeMode             = null;
	    productId              = null;
	    defaultState           = null;
	    chapterIndex           = null;
	    authorName             = null;
	    if (pageHistory != null) {
	    	pageHistory.clear();
	    	pageHistory = null;
	    }
	    if (backupResourceUrlQueue != null) {
	    	backupResourceUrlQueue.clear();
	    	backupResourceUrlQueue = null;
	    }
	    if (currentChapter != null) {
	    	currentChapter.release();
	    	currentChapter = null;
	    }
	    if (null != currentChapter2) {
	    	currentChapter2.release();
	    	currentChapter2 = null;
	    }
	    if (null != loadingChapter) {
	    	loadingChapter.release();
	    	loadingChapter = null;
	    }
	    if (null != nextChapter) {
	    	nextChapter.release();
	    	nextChapter = null;
	    }
	    if (null != prevChapter) {
	    	prevChapter.release();
	    	prevChapter = null;
	    }
	    if (cachedChapter != null) {
	    	cachedChapter.release();
	    	cachedChapter = null;
	    }
	    if (null != cachedChapter2) {
	    	cachedChapter2.release();
	    	cachedChapter2 = null;
	    }
	    if (pageHistory2 != null) {
	    	pageHistory2.clear();
	    	pageHistory2 = null;
	    }
	    if (pageQueue != null) {
	    	pageQueue.clear();
	    	pageQueue = null;
	    }
	    if (flipQueue != null) {
	    	flipQueue.clear();
	    	flipQueue = null;
	    }
	    if (chapterCache != null) {
	    	chapterCache.clear();
	    	chapterCache = null;
	    }
	    if (pageRequester != null) {
	    	pageRequester.release();
	    	pageRequester = null;
	    }
	    productCode            =null;
	    catalogId              = null;
	    baseUrl                = null;

	    logTag                 =null;
	    pageId                 =null;
	    blockId                =null;
	    displayMetrics         = null;
	    if (pageFlipWidget != null) { 
	    	pageFlipWidget         =null;
	    }
	    pageRect               = null;
	    if (contentLoader != null) {
	    	contentLoader.release();
	    	contentLoader          = null;
	    }
	    pageTitle              = null;
	    pageSubtitle           = null;
	    defaultSummary         = null;
	    currentChapterId       = null;
	    if (currentPage != null) {
	    	currentPage.release();
	    	currentPage            = null;
	    }
	    if (lastPage != null) {
	    	lastPage.release();
	    	lastPage = null;
	    }
	    if (pageRenderer != null) {
	    	pageRenderer.release();
	    	pageRenderer           = null;
	    }
	    if (toolsBar != null) {
	    	toolsBar.release();
	    	toolsBar               = null;
	    }
	    toast                  = null;
	    gestureDetector        = null;
	    if (null != subscribeDialog) {
	    	subscribeDialog.dismiss();
	    	subscribeDialog  = null;
	    }
	    loadState              = null;
	    if (productInfo != null) {
	    	productInfo.release();
	    	productInfo            = null;
	    }

	    if (displaySettingView != null) {
	    	displaySettingView.release();
	    	displaySettingView = null;
	    }
	    if (readerSettingsPanel != null) {
	    	readerSettingsPanel.release();
	    	readerSettingsPanel = null;
	    }

	    if (progressView != null) {
	    	progressView.recycle();
	    	progressView = null;
	    }

	    if (moreView != null) {
	    	moreView.release();
	    	moreView = null;
	    }

	    if (ttsMoreView != null) {
	    	ttsMoreView.release();
	    	ttsMoreView = null;
	    }
	    
	    bookId = null;
	    
	    if (addBookMarkRsp != null) {
	    	addBookMarkRsp.release();
	    	addBookMarkRsp = null;
	    }
	    
	    if (bookContainerLayout != null) {
	    	bookContainerLayout.release();
	    	bookContainerLayout = null;
	    }


	    if (chapterListView !=null) {
	    	chapterListView.release();
	    	chapterListView = null;
	    }
	    
	    chapterLoader = null;
	    fallbackChapterLoader = null;
	    bookmark = null;
	    
	    if(bookMarkView != null){
	    	bookMarkView.release();
	    	bookMarkView =null;
	    }

	    if (bookmarkRequest != null) {
	    	bookmarkRequest.release();
	    	bookmarkRequest = null;
	    }

	    if (bookmarksAdded != null) {
	    	bookmarksAdded.clear();
	    	bookmarksAdded= null;
	    }
	    
	    if (bookmarkList !=null) {
	    	bookmarkList.clear();
	    	bookmarkList= null;
	    }
	    
	    if (bookmarkHistory !=null) {
	    	bookmarkHistory.clear();
	    	bookmarkHistory= null;
	    }
	    
	    if (matchedBookmark !=null) {
	    	matchedBookmark.clear();
	    	matchedBookmark= null;
	    }
	    if (bookmarkedIds !=null) {
	    	bookmarkedIds.clear();
	    	bookmarkedIds= null;
	    }
	    
	    currentFontFamily = null;
	    
	    hasKeyGate = false;
	    
	    
	    if ( loadingView !=null) {
	    	loadingView.dismiss2();
	         loadingView.release();
	    	loadingView =null;
	    }
	    
	    if ( ttsHelper !=null) {
	    	ttsHelper.release();
	    	ttsHelper =null;
	    }
	    
	    if ( speakController !=null) {
	    	speakController.release();
	    	speakController =null;
	    }
	    
	    bookInfo = null;
	    lastContentId =null;

	    if ( ttsConnectDialog !=null) {
	    	ttsConnectDialog.release();
	    	ttsConnectDialog =null;
	    }
	    
	    
	    handler                     =null;
	    fromDetailForTrack               = null;
	    fromBookshelfTrack               = null;
	    fromDownloadNotice               = null;
		
	    
	    if ( firstPageDialog !=null) {
	    	firstPageDialog.release();
	    	firstPageDialog =null;
	    }
	    
	    
	    
	    launchIntent =null;
	    
	    
	    pageSlot =null;
	    
	    
	    
	    if ( bookNoteSync !=null) {
	    	bookNoteSync.release();
	    	bookNoteSync =null;
	    }
	    
	    if ( bookNoteHelper !=null) {
	    	bookNoteHelper.release();
	    	bookNoteHelper =null;
	    }
	    
	    if ( bookNotes !=null) {
	    	bookNotes.clear();
	    	bookNotes =null;
	    }
	    
	    selectedSpan =null;
	    currentNote = null;
	    if ( pendingUrls !=null) {
	    	pendingUrls.clear();
	    	pendingUrls =null;
	    }
	    
	    if ( contentView !=null) {
	    	contentView.release();
	    	contentView =null;
	    }
	    
	    
	    
	    // The reader helper listener and the audio focus receiver from onCreate are detached, and
	    // a pending idle message is removed before the handler is dropped.
	    detachReaderHelper();
	    unregisterAudioFocusReceiver();

	    if ( errorHandler !=null) {
	    	errorHandler.removeMessages(3);
	    }
	    
	    
	    errorHandler =null;
	    
	    
	    if (instance == this) {
	    	instance = null;
        }
	    
	    if ( ttsModeSelectView !=null) {
	    	ttsModeSelectView.release();
	    	ttsModeSelectView =null;
	    }
	    

	    context =null;
	    
	    animEndListener =null;
	    listeningListener =null;
	    moreListener =null;
	    readerEventListener =null;
	    loginTask =null;
	    pageHandler =null;

	    presenterHandler =null;
	    loginTaskSecond =null;
	    loginTaskFirst =null;

	    memoryHandler =null;
	    
	    gestureListener =null;
	    
	    flipListener =null;
	    
	    ttsSettingsHandler =null;
	    
	    
	    ttsListener =null;
	    
	    progressListener =null;
	    
	    readerMoreListener =null;
	    
	    menuListener =null;
	    ttsSettingsHandler =null;
	    chapterHandler2 = null;
	    dataParams = null;
	    synthesizerListener = null;
	    bookmarkHandler = null;
	    loginCallback = null;
	    loginTaskSixth = null;
	    loginTaskFifth = null;
	    loginTaskFourth = null;
	    loginTaskThird = null;
	    ttsConfig = null;
	    playbackGate = null;
	    synthListener = null;
        if (null != bottomMrcView) {
        	bottomMrcView.release();
        	bottomMrcView = null;
        }
	    
        ttsStateHolder = null;
        
        releaseHeadSetListener();

        getWindow().getDecorView().setBackgroundDrawable(null);
        super.clear();
    }
    
    /**
     * 关闭其他类型的阅读器
     */
    private void finishOtherReaders() {
    	// Finishes each other kind of reader that is open.
    	if (null != MnPaperReader.getInstance()) {
    		MnPaperReader.getInstance().finish();
    	}
    	
    	if (null != ComicReader.getInstance()) {
    		ComicReader.getInstance().finish();
    	}
    	
    	if (null != ListeningBookActivity.getInstance()) {
    		ListeningBookActivity.getInstance().finish();
    	}
    	
    	if (null != MagazineReader.getInstance()) {
    		MagazineReader.getInstance().finish();
    	}
    	
    	if (null != LocalBookReader.getInstance()) {
    		LocalBookReader.getInstance().finish();
    	}
    }
	
	/**
	 * Maps the stored flip style to the widget's animation: 0 ANIM_NONE, 1 ANIM_SIMULATE, 2
	 * ANIM_SLIDE, 3 ANIM_TRANSLAT; other values leave the animation as it was. The style is saved,
	 * and currentChapterIndex keeps it.
	 */
	private void setFlipAnimation(int animation) {
		currentChapterIndex = animation;
		contentView.animationType = animation;
		switch (animation) {
		case 0:
			pageFlipWidget.setAnimationType(AnimationType.ANIM_NONE);
			break;
		case 1:
			pageFlipWidget.setAnimationType(AnimationType.ANIM_SIMULATE);
			break;
		case 2:
			pageFlipWidget.setAnimationType(AnimationType.ANIM_SLIDE);
			break;
		case 3:
			pageFlipWidget.setAnimationType(AnimationType.ANIM_TRANSLAT);
			break;
		}
		AppConfig.setFlipAnimation(animation);
	}
	/**
	 * Switches the page, bookmark view and chapter list between theme 5 in night mode and the day
	 * theme in chapterCount, stores the choice, redraws the tools and updates the read-aloud
	 * panel's buttons. Always returns true.
	 */
	boolean applyNightMode(boolean enable) {
		
		bookMarkView.setNightMode(enable);
		isNightMode = enable;
		if (enable) {
			contentView.setThemeIndex(5);
			chapterListView.setThemeIndex(5);
		} else {
			contentView.setThemeIndex(chapterCount);
			chapterListView.setThemeIndex(chapterCount);
		}
		
		// The stored theme is always the day index held in chapterCount, even in night mode, so
		// switching night mode off restores the day theme. Night mode itself is recorded through
		// NightModeSettings.
		AppConfig.setThemeIndex(chapterCount);
		AppConfig.commit();
		
		NightModeSettings.setNightMode(enable);
		
		chapterListView.setNightMode(enable);
		
		refreshViews();
		// TTS侧边面板的状态变更
		if (null != ttsMoreView) {
			// The buttons are enabled only while a session is active, not paused, and the
			// synthesizer is in neither state 3 nor 4; without a synthesizer they are disabled.
			boolean btnEnabled = true;
			if (null != speechSynthesizer) {
				// 3、4 为播放中或暂停
				String ttsPlayState = speechSynthesizer.getParameter("tts_play_state");
				if (ttsPlayState.equals("3")
    			|| ttsPlayState.equals("4")) {
        			btnEnabled = true;
        		} else {
        			btnEnabled = false;
        		}
			} else {
				btnEnabled = true;
			}
			
			ttsMoreView.setButtonsEnabled(hasKeyGate && !backPressed && !btnEnabled,
					false, hasKeyGate && !backPressed && !btnEnabled);
		}
		return true;
	}
	/**
	 * Locks or unlocks through ScreenLockManager and stores the choice.
	 */
	private void setScreenLock(boolean isLock) {

		if (isLock) {
			ScreenLockManager.getInstance().lock();
		} else {
			ScreenLockManager.getInstance().unlock();
		}
		AppConfig.setScreenLocked(isLock);
	}

	/**
	 * The container updates after each page change and each chapter change reported through
	 * ReaderCallback.
	 */
	@Override
	public void onPageChanged() {
		bookContainerLayout.update();
	}

    /**
     * Keeps the intent and carries the test-file extras into it.
     */
    @Override
    public void setLaunchIntent(Intent intent) {
        launchIntentSet = true;
        launchIntent = intent;
        intent.putExtra("mIsFromTestMeb", isFromTestMeb);
        intent.putExtra("mTestMebFilePath", localFilePath);
    }

	@Override
	public void onChapterChanged() {
		bookContainerLayout.update();
	}
	
	/**
	 * 重设目录的布局参数
	 */
	private void updateContentLayoutParams() {
		// The chapter list takes the tools bar's menu layout parameters.
		LayoutParams menuParams = toolsBar.getMenuLayoutParams();

		chapterListView.setLayoutParams(menuParams);
	}
	
	private boolean isLandscapeLocked() {		
		return false;
	}

    /**
     * 先按系统亮度设置窗口亮度，再设置为页面亮度
     */
	private void applyScreenBrightness() {
    	// Falls back to lastY when the system value cannot be read. Both values are applied in
    	// turn and the page brightness wins: lastY 128 gives 128/255 ≈ 0.502.
    	int systemBrightness = lastY;
    	ContentResolver resolver = getContentResolver();
    	try {
    		systemBrightness = android.provider.Settings.System.getInt(resolver,
    				android.provider.Settings.System.SCREEN_BRIGHTNESS);
    	} catch (Exception e) {
    		systemBrightness = lastY;
    		e.printStackTrace();
		}
    	// 获取当前整体亮度
    	float brightness = Float.valueOf(systemBrightness) / 255f;
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.screenBrightness = brightness;
    	getWindow().setAttributes(lp);
    	
    	// 设置页面亮度
    	float paperBrightness = lastY / 255f;
    	lp.screenBrightness = paperBrightness;
    	getWindow().setAttributes(lp);
	}
    
	/**
	 * Online and logged in, starts a book list update that reports to BookListUpdateListener.
	 */
	final void checkLoginAndShowDialog() {
		NetworkState state = NetworkState.getInstance();
		if (!state.isNetworkAvailable()) {
			return;
		}

		if (LoginModel.isUserLoggedIn()) {
			new BookListUpdater(this, new BookListUpdateListener(this));
		}

	}
	/**
	 * Online and logged in, refreshes the bookmark button.
	 */
	private void refreshUserState() {
		NetworkState state = NetworkState.getInstance();
		if (!state.isNetworkAvailable()) {
			return;
		}
		if (LoginModel.isUserLoggedIn()) {
			refreshBookmarkButton();
		}
	}

	/**
	 * 说明4 ： 此方法是请求书签的方法
	 */
	final void requestBookmarks() {
		// One request at a time: bookmarkRequesting stays set until processGetContentBookmark
		// clears it. Needs a connection and a login.
		if (NetworkState.getInstance().isConnected()) {
			/**
			 * 说明5 ： 判断是否登录
			 */
			if (LoginModel.isLoggedIn()) {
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
		// On 0 the server bookmarks are parsed and, on the first sync only, appended to
		// bookmarkList; if local bookmarks existed the list is trimmed to maxBookmarkCount.
		// memoryHandler gets message 0 and the page's mark is refreshed. 7071 shows an error
		// dialog with a RetryResendListener. The chapter list's bookmarks are refreshed in every
		// case.
		if (status != null && status.equals("0")) {
			if (bookmarkRequest == null) {
				return;
			}
			bookmarksAdded = bookmarkRequest.parseBookmarks(response);
			boolean existBookmark = false;
			if (bookmarkList != null && bookmarkList.size() > 0) {
				existBookmark = true;
			}
			if (bookmarksAdded != null && !bookmarkSynced) {
				if (bookmarkList == null) {
					bookmarkList = new ArrayList();
				}
				bookmarkList.addAll(bookmarksAdded);
			}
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
		// Moves entries from the tail to bookmarkHistory until maxBookmarkCount remain. Example: 7
		// entries with a limit of 5 moves the last 2.
		if (bookmarkList != null) {
			int listSize = bookmarkList.size();
			if (listSize > maxBookmarkCount) {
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
		// Adds a bookmark at the head of bookmarkList, moving the tail entry to bookmarkHistory
		// first when the list is full. A history entry for the same book, chapter and position is
		// moved back instead of a new one being made, so its server id is kept and sync will not
		// delete it; a new entry has no id, so syncBookmarks sends it.
		Logger.debug(logTag, "zxc addBookMark() position = " + position);
		if (bookmarkList.size() >= maxBookmarkCount) {
			bookmarkHistory.add(bookmarkList.get(bookmarkList.size() - 1));
			bookmarkList.remove(bookmarkList.size() - 1);
		}
		boolean added = false;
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
			Map bookmark = new HashMap();
			bookmark.put("contentId", contentId);
			bookmark.put("chapterID", chapterId);
			bookmark.put("location", position);
			bookmark.put("chapterName", currentPage.getChapterName());
			bookmarkList.add(0, bookmark);
		}
	}

	/**
	 * Moves each bookmark of the chapter whose position lies in [begin, end) to bookmarkHistory.
	 * Size and index step back after a removal so the element that slid into place is checked too.
	 */
	private void removeBookmarksInRange(String contentId, String chapterId, int begin, int end) {
		int size = bookmarkList != null ? bookmarkList.size() : 0;
		for (int i = 0; i < size; i++) {
			Map bookmark = (Map) bookmarkList.get(i);
			int location = Integer.parseInt((String) bookmark.get("location"));
			if (bookmark.get("contentId").equals(contentId) && bookmark.get("chapterID").equals(chapterId)) {
				if (location >= begin && location < end) {
					size--;
					bookmarkList.remove(bookmark);
					bookmarkHistory.add(bookmark);
					i--;
				}
			}
		}
	}

	/**
	 * The shown screen page covers positions from getTotalPages up to its length further. Example:
	 * start 1540 and page offsets 340 to 980 remove bookmarks at 1540 to 2179.
	 */
	final void removeCurrentBookmark() {
		if (currentPage != null) {
			int offset = getTotalPages();
			int end = offset + currentPage.getEndOffset() - currentPage.getStartOffset();
			String chapterId = currentChapter2.getChapterId();
			removeBookmarksInRange(contentId, chapterId, offset, end);
			bookMarkView.setMarked(false);
			bookMarkView.playMarkAnimation(false);
			toolsBar.bookmarkButton.setMarked(false);
		}
	}

	/**
	 * Bookmarks the start position of the shown screen page and marks the pull view and the
	 * button.
	 */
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
		// Sends local bookmark changes: each removed entry with a server id is deleted on the
		// server, and each list entry without an id is added through fetchChapterAt.
		Iterator it = bookmarkHistory.iterator();
		while (it.hasNext()) {
			Map bookmark = (Map) it.next();
			if (bookmark.get("bookmarkID") != null && !bookmark.get("bookmarkID").equals("")) {
				deleteBookmark((String) bookmark.get("bookmarkID"));
			}
		}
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
		// Marks the bookmark view and button when some bookmark of the shown chapter lies on the
		// shown screen page, from its start to its start plus its length; the cover page never
		// shows one. Does nothing after clear.
		if (!bookmarkLoading) {
			if (bookmarkList != null && currentChapter2 != null && currentPage != null) {
				matchedBookmark = null;
				int beginOffset = getTotalPages();
				int endOffset = beginOffset + currentPage.getEndOffset() - currentPage.getStartOffset();
				String chapterId = currentChapter2.getChapterId();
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

	/**
	 * Sends an add-bookmark request for a chapter position; the reply goes to presenterHandler.
	 */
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
		// The reply goes to presenterHandler, the same handler as bookmarkHandler.
		Bundle deleteBookmarkBundle = new Bundle();
		deleteBookmarkBundle.putString("bookmarkId", bookmarkId);
		deleteBookMarkPresenter.sendRequest(deleteBookmarkBundle);
	}

	/**
	 * 购买接口
	 */
	private void processSubscribeResult(int event, String status) {
		// Handles results 8 and 82. On 0 or 2022 the chapter counts as bought and is fetched
		// again, and for 82 the next chapter's reload runs too. 2049 and unknown failures end the
		// reader, 2053 opens the purchase screen for the wanted chapter, and network-type failures
		// show the error dialog with a ChapterRetryListener.
		Logger.trace(logTag, "BookReader.processSubscribeContentResult() entered, status=" + status + ", mToDisplayChapterID="
						+ currentChapterId + ", mSubscribeContentChapterIDLinkedList[0]="
						+ (pageHistory2.isEmpty() ? null : (String) pageHistory2.getFirst()) + ", mReaderStatus=" + loadState
						+ ", isFirstPageDisplayed=" + (currentChapter2 != null));
		String subscribeChapterId;
		if (pageHistory2.isEmpty()) {
			subscribeChapterId = currentChapterId;
		} else {
			subscribeChapterId = (String) pageHistory2.removeFirst();
		}

		dismissProgress();
		switch (StringUtil.toInt(status)) {
		case -1:
		case 7071:
		case 9002:
		case 9003:
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, status, new ChapterRetryListener(this, subscribeChapterId));
			}
			break;
		case 0:
		case 2022:
			isChapterReady = true;
			flipQueue.clear();
			Toast.makeText(context, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
			fetchChapterData(currentChapterId, displayOffset, characterOffset, true);
			if (event == 82) {
				chapterIndex = "1";
				reloadContent();
			}
			break;
		case 2049:
			DialogUtil.showMessage(context, getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			autoFlip = false;
			finish();
			break;
		case 2053:
			autoFlip = false;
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
		// Prepares the NEXT_PAGE buffer for a flip: the renderer's next screen page, or the first
		// screen page of the next content page or chapter from loadNextChapterPage. Notes are
		// filled into that page once, forcing a redraw. Nothing happens on the cover page.
		if (currentPage != null && (currentPage == null || !(currentPage instanceof BookPage)) && pageRenderer != null
				&& PageBufferPool.getInstance() != null && contentView != null) {
			BookNoteContent page = pageRenderer.getNextContent(currentPage);
			if (page == null) {
				page = loadNextChapterPage();
			}
			if (page != null) {
				MebPageEntry entry = page.getPageEntry();
				if (entry != null) {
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
		// True when the named font is loaded; null gives false.
		return contentIdId != null ? LocalFontManager.getInstance().isFontLoaded(contentIdId) : false;
	}

	/**
	 * 更新工具菜单栏
	 */
	public void refreshViews() {
		// Refreshes the tools bar theme, the more menu and the page view, then reloads isNightMode
		// from AppConfig.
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
		// The cover cache path is the content id plus .jpg; the first call also fixes cacheKey
		// when nothing set it.
		String coverImagePath = StoragePaths.getCoverCacheDir() + contentId + ".jpg";
		if (cacheKey == null) {
			cacheKey = coverImagePath;
		}
		return coverImagePath;
	}

	/**
	 * Reads only the image bounds. Covers of 172,800 pixels or more count as oversized: 360 × 480
	 * is exactly 172,800 and counts. A file that cannot be read gives false, and running out of
	 * memory is reported.
	 */
	private boolean isCoverOversized() {
		boolean isOversized = false;
		try {
			String coverImagePath = getCoverImagePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(coverImagePath, options);
			if ((options.outWidth * options.outHeight) >= 172800) {
				isOversized = true;
			}
		} catch (OutOfMemoryError err) {
			String key = CommonUtil_Tool.ERROR_KEY_PREFIX + (CommonUtil_Tool.VERSION_CODE + 3);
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
		// Builds a new synthesizer session, destroying the old one. With chapterEnd false the
		// local engine gets the male resource for pluginMode 11 and the female one otherwise, with
		// the voice name appended to the resource path; with chapterEnd true the cloud engine is
		// used. request_audio_focus is set to false. canPlay true reads the page from its start,
		// false resumes from the read position.
		ReaderSettingsManager.getInstance(this).setBookName(bookName != null ? bookName : "");
		ReaderSettingsManager.getInstance(this).setChapterId(getCurrentChapterId());
		hasKeyGate = false;
		if (ttsMoreView != null) {
			ttsMoreView.updatePlayState(hasKeyGate, false, hasKeyGate);
		}
		ChapterLoadResult chapterLoadResult = ttsMoreView.getVoice(pluginMode);
		Setting.setLocationEnable(false);
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
		String voiceName;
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

	/**
	 * The result is the resolved resource path, a comma, then voice_name= and the local voice
	 * name.
	 */
	private String buildTtsResourcePath(String resourcePath) {
		StringBuffer tempBuffer = new StringBuffer();
		tempBuffer.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.path, resourcePath));
		tempBuffer.append(",");
		tempBuffer.append("voice_name=" + getVoiceName());
		return tempBuffer.toString();
	}

	/**
	 * Chooses engine and voice from the stored settings and the installed voices. The cloud engine
	 * is used when preferred or when no local voice is installed, but only with a connection; it
	 * keeps the stored voice unless that is 10 or 11, which become 1. Otherwise a stored 11 keeps
	 * the male voice when installed, else the female voice is preferred, then the male; with
	 * neither the cloud voice 1 is used.
	 */
	private void loadVoiceSettings() {
		voiceSpeed = AppConfig.getVoiceSpeed();
		boolean isMaleAvailable = PluginChecker.hasMaleVoice();
		boolean isFemaleAvailable = PluginChecker.hasFemaleVoice();
		boolean preferOnline = AppConfig.isOnlineVoice();
		Logger.info("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + voiceSpeed);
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

	/**
	 * Stores the engine flag, speed and voice in AppConfig and commits.
	 */
	final void saveVoiceSettings() {
		AppConfig.setOnlineVoice(chapterEnd);
		AppConfig.setVoiceSpeed(voiceSpeed);
		AppConfig.setVoiceType(pluginMode);
		AppConfig.commit();
	}

	/**
	 * Acts when the given flag differs from chapterEnd or no session is active. With a connection
	 * and true, chapterEnd becomes true and the session restarts on the cloud engine. Otherwise a
	 * local voice is used: with true and no local voice only a network toast appears, with no
	 * voice files the voice manager opens, else the chosen or the installed local voice is taken
	 * and speech resumes.
	 */
	void switchVoiceEngine(boolean preferLocal) {
		if (preferLocal != chapterEnd || !hasKeyGate) {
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

	void selectVoice(ChapterLoadResult type) {
		setAudioFocus(true);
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
				loadingView.hide();
			}
			speechSynthesizer.pauseSpeaking();
			String utterance = getPageText(true, false);
			stopTtsPlayback();
			playText(utterance);
		}
	}

	void sendErrorMessage(int errorCode) {
		Message msg = new Message();
		Bundle errBundle = new Bundle();
		errBundle.putInt("errorCode", errorCode);
		msg.setData(errBundle);
		msg.what = 1;
		if (hasKeyGate) {
			errorHandler.sendMessageDelayed(msg, 2000L);
		}
	}

	/**
	 * 关闭听书相关的工具栏
	 */
	final void closeTtsToolsBar() {
		if (toolsBar != null && !toolsBar.isClosed()) {
			ChapterLoadResult item = toolsBar.getCurrentItem();
			if (item == ChapterLoadResult.TTSBUTTON || item == ChapterLoadResult.TTSSECLET
					|| item == ChapterLoadResult.TTSTIMER) {
				if (getCurrentActivity() == this) {
					toolsBar.dismissAnimated();
				} else {
					toolsBar.dismissImmediately();
				}
			}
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
		this.registerReceiver(audioFocusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(
				listeningListener);
	}

	void onAudioFocusBroadcast(Context context, Intent intent) {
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
			if (!backPressed && hasKeyGate && !isCallActive) {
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

		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(null);
	}

	/**
	 * 根据听书状态更新播放显示
	 */
	private void updateReaderPlayback() {
		ReaderSettingsManager.getInstance(instance)
				.setTitle(getCurrentChapterId());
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
			if (backPressed) {
				Logger.debug("zc_1", "8152...pauseSpeaking()");
				speechSynthesizer.stopSpeaking();
			}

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
		if (isStartListeningService) {
			ListeningBookManager.getInstance(context).sendAction("action_audiofucusnamager_getcom.solraren.client");
		}
	}

	/** 获取听书焦点 */
	final boolean requestAudioFocus() {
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
					if (pageInfo.getDocument() == null && pageContent != null) {
						pageContent = pageContent.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
						HtmlDocumentRsp doc = HtmlViewer.getIntance().parseHtmlDocument(pageContent, HtmlParseType.PARSE_MEB_BOOK, true,
								pageInfo.getPageIndex(), inputProtocol);
						pageRenderer.prepareDocument(currentChapter2.getChapterId(), pageInfo.getPageId(), doc, bookType == LoadType.ONLINE, chapterSource);
						pageInfo.setDocument(doc);
					}

					// render book note page
					page = pageRenderer.createPage(currentChapter2, nextIndex);
				}
			} else if (nextChapter != null || cachedChapter != null) {
				ChapterInfo2Rsp prevOrCached = nextChapter != null ? nextChapter : cachedChapter;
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
			intent.putExtra("CHAPTER_ID_TAG", chapterSource.getChapterId());
			intent.putExtra("CHAPTER_NUM_TAG", 0);
			onNewIntent(intent);
		}
	}

	public boolean isChapterListReady() {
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
			if (progressView == null) {
				progressView = new ReaderProgressView(context);
				progressView.onPageScroll(displayMetrics.widthPixels, displayMetrics.density);
				progressView.setProgressListener(progressListener);
				toolsBar.addPanel(progressView);
			}

			needsRelayout = false;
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
		if (bookNoteHelper != null) {
			bookNoteHelper.cancel();
			bookNoteHelper = null;
		}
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
					if (note.isEmpty()) {
						continue;
					}

                    int noteStart = note.getStartOffset();
					int noteEnd = note.getEndOffset();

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
					noteTextBuilder.insert(0, noteText);
				}
				noteText = noteTextBuilder.toString();

				// first and/or last overlapping notes found
				if (firstNote != null && lastNote != null) {
					if (firstNote != lastNote) {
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
					summary = defaultSummary;
				}
			} else {
				notes = null;
			}
		}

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

    public void updateNote(String noteId, String noteContext, String aspect1) {
        if ((noteId == null) || (bookNotes == null)) {
            return;
        }

        if (bookNotes == null) {
            bookNotes = new ArrayList();
        }

        for (Iterator it = bookNotes.iterator(); it.hasNext();) {
            BookNote bookNote = (BookNote) it.next();
            if (noteId.equalsIgnoreCase(bookNote.getNoteId())) {
                bookNote.setContent(noteContext);
                bookNote.setRemark(aspect1);
                bookNotes.remove(bookNote);
                bookNotes.add(0, bookNote);
                refreshNotes();
                if (chapterListView != null) {
                    chapterListView.select("0");
                }
                return;
            }
        }
    }

    public void removeNote(BookNote bookNote) {
        if (bookNote != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }
            if ((bookNotes != null) && bookNotes.contains(bookNote)) {
                bookNotes.remove(bookNote);
                refreshNotes();
                if (chapterListView != null) {
                    chapterListView.select("0");
                }
            }
        }
    }

    final void refreshNotes() {
        if (bookmark != null) {
            bookmark.refresh();
        }
        applyNotesToPage(currentPage, bookNotes);
        if (PageBufferPool.getInstance() != null) {
            if ((pageFlipWidget != null) && (!pageFlipWidget.isIdle())) {
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        flipSlot), true);
                BookNoteContent nextPage = (BookNoteContent) PageBufferPool
                        .getInstance().getBuffer(PageSlot.CUR_PAGE)
                        .getTag();
                applyNotesToPage(nextPage, bookNotes);
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        PageSlot.CUR_PAGE), nextPage, true);
            } else {
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        PageSlot.CUR_PAGE), true);
                showCurrentPage(true);
            }
        }
        contentView.refresh();
    }

    public List getNotes() {
        return bookNotes;
    }

    public boolean isBookLocked() {
        return isBookLocked;
    }

    public BookNote getCurrentNote() {
        return currentNote;
    }

    final void updateLayoutSize() {
        if (bookContainerLayout != null) {
            int shouldRelayout = NavigationBarUtil.getNavigationBarHeight(this.context);
            int oldHeight = this.viewHeight;
            int newHeight = bookContainerLayout.getHeight();
            // height changed by exactly the navigation bar height
            boolean navBarChanged = ((shouldRelayout > 0) && (oldHeight != newHeight) && ((Math
                    .abs(oldHeight - newHeight)) == shouldRelayout));
            if ((!navBarChanged) && hasLayout) {
                return;
            }
            if (pageFlipWidget != null) {
                pageFlipWidget.abortFlip();
            }
            if (isReady) {
                needRelayout = true;
            }
            viewWidth = bookContainerLayout.getWidth();
            viewHeight = bookContainerLayout.getHeight();
            if (contentView != null) {
                contentView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth,
                        viewHeight));
            }
            if (PageBufferPool.getInstance() != null) {
                PageBufferPool.getInstance().resize(viewWidth, viewHeight);
            }
            updatePageRects(0.167F);
            if (contentView != null) {
                contentView.setSize(viewWidth, viewHeight);
            }
            if ((isReady) && (pageFlipWidget != null)
                    && (pageFlipWidget.isIdle())) {
                resetPageFlip();
            }
            hasLayout = true;
            return;
        }
    }

    final void resetPageFlip() {
        if (!ttsPaused) {
            needRelayout = false;
            if (isReady) {
                if (chapterCache != null) {
                    chapterCache.clear();
                }
                relayoutPages();
            }
        }
    }

    public static BookReader getInstance2() {
        return instance;
    }

    public boolean isTtsPaused() {
        return ttsPaused;
    }

    public void resumeFromPause() {
        if (hasKeyGate) {
            pauseSpeaking2();
            isCallActive = true;
        }
    }

    public boolean addUrlRequest(String url) {
        if (pendingUrls == null) {
            pendingUrls = new ArrayList();
        }
        if (!pendingUrls.contains(url)) {
            pendingUrls.add(url);
            backupResourceUrlQueue.add(url);
            DownloadTask updateUserBookIdInfoRequest = new DownloadTask(this,
                    urlHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle extras = new Bundle();
            extras.putString("url", url);
            updateUserBookIdInfoRequest.start(extras);
            return true;
        }
        return false;
    }

    final void startTts(boolean ignoreKeyguard) {
        isTtsStarted = false;
        setAudioFocus(true);
        attachReaderHelper();
        Logger.d("tts_trace", "startTTS");
        if (AppConfig.isFirstTtsUse()) {
            AppConfig.setFirstTtsUse(false);
            AppConfig.save();
            if (PluginChecker.isInstalled()) {
                showTtsMoreView(ignoreKeyguard);
            } else {
                toolsBar.hide();
                TtsGuideView bookmarkManager = new TtsGuideView(this);
                ReaderDialog dialog = new ReaderDialog(this, 0, 2);
                dialog.setCustomView(bookmarkManager).setPositiveButton(
                        R.string.tts_first_read_dialog_ok,
                        new FirstPageOkListener(this, dialog))
                        .setNegativeButton(R.string.tts_first_read_dialog_cancel,
                                new DismissDialogClickListener(this, dialog));
                dialog.setCancelable(true);
                dialog.show();
                return;
            }
        } else {
            showTtsMoreView(ignoreKeyguard);
            return;
        }
    }
    
    private void initHeadSetListener() {
        this.headSetPlugListenner = new HeadSetPlugListenner(this.context, new HeadSetPlugCallback(this));
    }

    private void releaseHeadSetListener() {
        if (this.headSetPlugListenner != null) {
            this.headSetPlugListenner.release();
            this.headSetPlugListenner = null;
        }
    }

    public void startIdleTimer() {
        if (this.pageHandler != null) {
            this.pageHandler.removeMessages(3);
            this.pageHandler.sendEmptyMessageDelayed(3, 6000L);
            this.isScreenTimerOn = true;
        }
    }

    public void stopIdleTimer() {
        if (this.pageHandler != null) {
            this.pageHandler.removeMessages(3);
            this.isScreenTimerOn = false;
        }
    }

    private boolean readChapterFromDownloadCache2(String userId, String contentId, String chapterId) {
        Logger.d(logTag,
                "zxc readChapterFromDownloadCache() contentId = " + contentId
                + " chapterId = " + chapterId);
        ChapterInfo2Rsp chapter =
                ChapterDownloadCache.getChapter("1", this.contentId, chapterId);
        if (chapter != null) {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() success");
            processGetChapterInfo2Result("0", 14, chapter);
            return true;
        } else {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() failed");
            return false;
        }
    }
    private void startOpenAnimation() {
        if (hasBookshelfLocation && bookshelfItemLocation != null) {
            Intent openAnimationIntent = new Intent(this, BookOpenAnimation.class);
            openAnimationIntent.putExtra("open_book_animation", false);
            openAnimationIntent.putExtra("bookshelf_item_location", bookshelfItemLocation);
            openAnimationIntent.putExtra("image_path", cacheKey);
            openAnimationIntent.putExtra("need_update_shelf_item", isReady);
            startActivity(openAnimationIntent);
        }
    }

    void setTimerMode(ChapterLoadResult mode) {
        if ((currentTimerMode != null) && (currentTimerMode == mode)) {
            cancelTimer();
            return;
        }
        switch (mode) {
            case TIMER60:
                timerDuration = 3600000L;
                break;
            case TIMER10:
                timerDuration = 600000L;
                break;
            case TIMER20:
                timerDuration = 1200000L;
                break;
            case TIMER30:
                timerDuration = 1800000L;
                break;
            case TIMER90:
                timerDuration = 5400000L;
                break;
            case TIMER120:
                timerDuration = 7200000L;
                break;
            default:
                break;
        }
        listeningBookHelper.start(timerDuration);
        currentTimerMode = mode;
    }

    public void cancelTimer() {
        if (listeningBookHelper != null) {
            listeningBookHelper.stop();
        }
        if (ttsMoreView != null) {
            ttsMoreView.hide();
        }
        currentTimerMode = null;
        isTimerActive = false;
    }

    public static void reportPageParameters(Context context) {
        Map map = new HashMap();
        map.put("dayNight", AppConfig.isNightMode() ? "Night" : "Day");
        map.put("Birightness", AppConfig.getBrightness() + "");
        map.put("textSize", AppConfig.getTextSize() + "");
        map.put("theme", AppConfig.getTheme() + "");
        map.put("style", getStyleName());
        map.put("effect", getEffectName());
        map.put("font", getFontName());
        map.put("screen", getScreenName());
        Analytics.recordEvent(context, "bookReaderPage_pageParameters", map, 0);
        Logger.d("", "zxc umBookRreaderParameters = " + map.toString());
    }

    private static String getEffectName() {
        int effectIndex = AppConfig.getEffectIndex();
        String effect = "flip";
        switch (effectIndex) {
            case 0:
                effect = "noEffect";
                break;
            case 1:
                effect = "simulation";
                break;
            case 2:
                effect = "flip";
                break;
            case 3:
                effect = "translation";
                break;
            default:
                break;
        }
        return effect;
    }

    private static String getFontName() {
        String font = AppConfig.getFontName();
        String fontName = "default_font";
        if (font.equals("normal")) {
            fontName = "default_font";
        } else if (font.equals("汉仪旗黑-40K UltraLight")) {
            fontName = "hei";
        } else if (font.equals("羿创优圆K Regular")) {
            fontName = "yuan";
        } else if (font.equals("汉仪楷体K Regular")) {
            fontName = "kai";
        } else if (font.equals("汉仪书宋二K Regular")) {
            fontName = "song";
        }
        return fontName;
    }

    private static String getStyleName() {
        int style = AppConfig.getStyleIndex();
        String stlye = "default_style";
        switch (style) {
            case 1:
                stlye = "tight";
                break;
            case 2:
                stlye = "default_style";
                break;
            case 3:
                stlye = "loose";
                break;
            case 4:
                stlye = "custom";
                break;
            default:
                break;
        }
        return stlye;
    }

    private static String getScreenName() {
        int screenIndex = AppConfig.getScreenTimeout();
        String screen = "minute_1";
        switch (screenIndex) {
            case 60000:
                screen = "1minute";
                break;
            case 180000:
                screen = "3minutes";
                break;
            case 300000:
                screen = "5minutes";
                break;
            case 600000:
                screen = "10minutes";
                break;
            case -1:
            case Integer.MAX_VALUE:
                screen = "always";
                break;
            default:
                break;
        }
        return screen;
    }

    private String getTimerName() {
        String timer = "others";
        if (currentTimerMode != null) {
            switch (currentTimerMode) {
                case TIMER10:
                    timer = "minutes_10";
                    break;
                case TIMER30:
                    timer = "minutes_30";
                    break;
                case TIMER60:
                    timer = "minutes_60";
                    break;
                case TIMER120:
                    timer = "minutes_120";
                    break;
                default:
                    break;
            }
        }
        return timer;
    }

    final void recordTtsStart() {
        if ((!ttsUsageRecorded) && hasKeyGate && (!backPressed)) {
            ttsUsageRecorded = true;
            if (chapterEnd) {
                Analytics.recordCountEvent("bookReaderPage_TTS_networkReading");
            } else {
                Analytics.recordCountEvent("bookReaderPage_TTS_localReading");
            }
        }
    }

    final void reportTtsUsage() {
        if (ttsUsageRecorded) {
            ttsUsageRecorded = false;
            String voice = getVoiceName();
            String speed = "" + voiceSpeed;
            String timer = getTimerName();
            String voiceValue = voice;
            if ((lastVoice != null) && (lastVoice.equals(voiceValue))) {
                voiceValue = "noChange";
            }
            lastVoice = voice;
            String speedValue = speed;
            if ((lastSpeed != null) && (lastSpeed.equals(speedValue))) {
                speedValue = "noChange";
            }
            lastSpeed = speed;
            String timerValue = timer;
            if ((lastTimer != null) && (lastTimer.equals(timerValue))) {
                timerValue = "noChange";
            }
            lastTimer = timer;
            if (chapterEnd) {
                Map map = new HashMap();
                map.put("voice_net", voiceValue);
                map.put("speed_net", speedValue);
                map.put("timer_net", timerValue);
                Analytics.recordEvent(this, "bookReaderPage_TTS_networkReading", map);
            } else {
                Map map = new HashMap();
                map.put("voice_local", voiceValue);
                map.put("speed_local", speedValue);
                map.put("timer_local", timerValue);
                Analytics.recordEvent(this, "bookReaderPage_TTS_localReading", map);
            }
        }
    }

    private boolean readChapterFromBookCache2(String contentId, String chapterId, int chapterIndex) {
        Logger.d("BookChapterCache",
                "zxc readChapterFromBookCache() contentId = " + contentId
                + " chapterId = " + chapterId);
        ChapterInfo2Rsp chapter =
                BookChapterCache.getChapter(contentId, chapterId);
        if (chapter != null) {
            int realIndex=0;
            if(chapterIndex<=0)
                realIndex=0;
            else if(chapterIndex>=chapter.getChapterCount()){
                realIndex=chapter.getLastIndex()-1;
            }
            else
                realIndex = chapter.getChapterIndexAt(chapterIndex);
            if(realIndex<0)
                realIndex=chapter.getLastIndex()-1;
            if(chapter.isChapterLoaded(realIndex)){
                Logger.d("BookChapterCache",
                    "zxc readChapterFromBookCache() success");
                processGetChapterInfo2Result("0", 14, chapter);
                return true;
            }
        }
        Logger.d("BookChapterCache",
            "zxc readChapterFromBookCache() failed");
        return false;
    }

    final void sendQueryNextChapter() {
        if ((currentChapter2 != null) && (nextChapterQuery == null)) {
            Logger.d("BookChapterCache", "zxc sendQueryNextChapterId() start");
            nextChapterQuery = new ReloadChapterInfoPresenter2(this,chapterHandler);
            Bundle extras = new Bundle();
            extras.putString("contentId", contentId);
            extras.putString("chapterId", currentChapter2.getChapterId());
            nextChapterQuery.chapterInfo =currentChapter2;
            nextChapterQuery.start(extras);
        }
    }

    private void releaseChapterInfos() {
        if (currentChapter != null) {
            currentChapter.setHeld(false);
        }
        if (currentChapter2 != null) {
            currentChapter2.setHeld(false);
        }
        if (loadedChapter != null) {
            loadedChapter.setHeld(false);
        }
        if (nextChapter != null) {
            nextChapter.setHeld(false);
        }
        if (prevChapter != null) {
            prevChapter.setHeld(false);
        }
        if (cachedChapter != null) {
            cachedChapter.setHeld(false);
        }
        if (cachedChapter2 != null) {
            cachedChapter2.setHeld(false);
        }
    }

    final void holdChapterInfos() {
        if (currentChapter != null) {
            currentChapter.setHeld(true);
        }
        if (currentChapter2 != null) {
            currentChapter2.setHeld(true);
        }
        if (loadedChapter != null) {
            loadedChapter.setHeld(true);
        }
        if (nextChapter != null) {
            nextChapter.setHeld(true);
        }
        if (prevChapter != null) {
            prevChapter.setHeld(true);
        }
        if (cachedChapter != null) {
            cachedChapter.setHeld(true);
        }
        if (cachedChapter2 != null) {
            cachedChapter2.setHeld(true);
        }
    }

    public void hideWaitDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }

    final void stopSpeaking() { stopSpeaking2(); }

    public void closeReader() { closeReader2(); }

    private void showScreenPageContent2() { showScreenPageContent(); }

    final void sinkOnlineData() { composePreparedPage(); }

    final void composeCurrentPage() { composePreparedPage(); }

    /**
     * Shows content page displayOffset of currentChapter (-1: its last page, -2: the page the
     * reply starts at): the screen page holding characterOffset, or the last screen page when
     * characterOffset is -1. The chapter then becomes the one on screen (onParsingStatus).
     */
    final void composePreparedPage() {
        if (currentChapter == null || pageRenderer == null) {
            return;
        }
        int index = displayOffset >= 0 ? displayOffset
                : (displayOffset == -1 ? currentChapter.getPageCount() - 1 : currentChapter.index);
        ChapterInfo2Rsp_PageInfo pageInfo = currentChapter.getPageInfo(index);
        if (pageInfo == null) {
            return;
        }
        if (pageInfo.getDocument() == null && pageInfo.getContent() != null) {
            // The chapter title is laid out above the first page when the content does not hold
            // it, as in loadNextChapterPage.
            String title = null;
            if (index == 0) {
                try {
                    String version = currentChapter.getContentVersion();
                    if ((bookType != LoadType.ONLINE && version == null)
                            || (version != null && Integer.parseInt(version) < 2)) {
                        title = currentChapter.getChapterTitle();
                    }
                } catch (Exception exc) {
                    title = currentChapter.getChapterTitle();
                }
            }
            String pageContent = pageInfo.getContent().replaceAll("[\\ue618\\ue011\\ue10b]", " ");
            HtmlDocumentRsp doc = HtmlViewer.getIntance().parseHtmlDocument(pageContent,
                    HtmlParseType.PARSE_MEB_BOOK, true, pageInfo.getPageIndex(), title);
            pageRenderer.prepareDocument(currentChapter.getChapterId(), pageInfo.getPageId(), doc,
                    bookType == LoadType.ONLINE, chapterSource);
            pageInfo.setDocument(doc);
        }
        int offset = characterOffset == -1 ? -1
                : Math.max(0, characterOffset - currentChapter.getPageOffset(index));
        BookNoteContent page = pageRenderer.createPage(currentChapter, index, offset);
        if (page == null) {
            return;
        }
        currentChapter.index = currentChapter.pageIndex = currentChapter.currentPageIndex = index;
        currentChapterId = currentChapter.getChapterId();
        pageRenderer.setCurrentPage(currentChapter, page);
        currentPage = page;
        hideWaitDialog();
        onParsingStatus(0);
        showScreenPageContent();
        onDataReady();
    }

    /**
     * Starts reading the book the intent named, from the content server: the fascicle when one is
     * given without a chapter, else the chapter (the server picks it when no id is given).
     */
    final void prepareBookSource() {
        bookType = LoadType.ONLINE;
        chapterSource = new PageRequester(this, bookmarkHandler, contentId);
        loadState = LoadState.EWaitingData;
        showWaitDialog();
        if (fascicleId != null && currentChapterId == null) {
            fetchFascicleData();
        } else if (currentChapterId == null) {
            startPresenter(14, "1", null, contentId, null, 0, characterOffset, pageId, blockId);
        } else {
            fetchChapterData(currentChapterId, 0, characterOffset, true);
        }
    }

    /** The chapter is loaded again where reading stopped, or from the start of the book. */
    final void retryLoading() {
        if (currentChapterId == null && currentChapter2 == null) {
            prepareBookSource();
        } else if (currentChapterId != null) {
            fetchChapterData(currentChapterId, displayOffset, characterOffset, true);
        }
    }

    /** After buying a chapter (request 4) it is loaded again; a failure is reported. */
    private void processChargeContentResult(String status, int resultCode, ResponseData responseData) {
        dismissProgress();
        if (StringUtil.toInt(status) == 0) {
            fetchChapterData(currentChapterId, displayOffset, characterOffset, true);
        } else {
            Toast.makeText(context, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /** After a catalog was subscribed, the next chapter's charge state is asked again (13). */
    final void reloadContent() {
        if (currentChapter2 != null) {
            startPresenter(13);
        }
    }

    final void setSelectionMode(boolean selectionMode) {
        isSelectionMode = selectionMode;
        // the touch filter keeps the page from turning and the bookmark from pulling meanwhile
        flagB = selectionMode;
        if (pageFlipWidget != null) {
            pageFlipWidget.setSelectionMode(selectionMode);
        }
        if (!selectionMode && contentView != null) {
            contentView.clearSelection();
        }
    }

    final void stopListeningService() {
        ListeningBookManager.getInstance(getApplicationContext()).setPlaying(false);
    }

    final void stopTtsPlayback() {
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

    final void onToolsBarClosed() {
        stopIdleTimer();
    }

    /** The TTS panel shows the synthesizer's state again. */
    final void refreshTtsToolbar() {
        if (ttsMoreView != null) {
            ttsMoreView.updatePlayState(hasKeyGate && !backPressed, false, hasKeyGate);
        }
        if (toolsBar != null) {
            toolsBar.refresh();
        }
    }

    final void setTimer(ChapterLoadResult mode) { setTimerMode(mode); }

    final void resetTimer(ChapterLoadResult mode) {
        cancelTimer();
        setTimerMode(mode);
    }

    final void applyFontScale(float value) { setLineSpacingRatio(value); }

    final void applyLineSpacing(float value) { setParagraphSpacing(value); }

    final void applyParaSpacing(float value) { setTopMargin(value); }

    final void applyMarginSize(float value) { setBottomMargin(value); }

    final void applyReaderSettings(float lineSpacing, float paragraphSpacing, float vertical, float horizontal) {
        applyLayoutSettings(lineSpacing, paragraphSpacing, vertical, horizontal);
    }

    final void saveSettingState() {
        AppConfig.save();
    }

    final void onPageButtonClick(ChapterLoadResult type) { changeFontSize(type); }

    /** A format, flip mode or font chosen in the display settings. */
    final void loadNextPage(ChapterLoadResult type) {
        switch (type) {
            case FORMATCOMPACT:
            case FORMATLOOSE:
            case FORMATUSERDEFINED:
                changeLineFormat(type);
                break;
            case FLIPNONE:
                setFlipAnimation(0);
                break;
            case FLIPSIMULATE:
                setFlipAnimation(1);
                break;
            case FLIPSMOOTH:
                setFlipAnimation(2);
                break;
            case FLIPTRANSLATE:
                setFlipAnimation(3);
                break;
            case FONTSYSTEM:
            case FONTSONGDYNASTY:
            case FONTPRINTED:
            case FONTGROUP:
            case FONTBLACK:
                AppConfig.setFontName(type == ChapterLoadResult.FONTSONGDYNASTY ? "汉仪书宋二K Regular"
                        : type == ChapterLoadResult.FONTPRINTED ? "汉仪楷体K Regular"
                        : type == ChapterLoadResult.FONTGROUP ? "羿创优圆K Regular"
                        : type == ChapterLoadResult.FONTBLACK ? "汉仪旗黑-40K UltraLight" : "normal");
                checkSettingsChanged();
                break;
            default:
                break;
        }
    }

    /** A theme chosen in the display settings. */
    final void loadNextChapter(ChapterLoadResult type) { changeTheme(type); }

    /**
     * Shows screen page progress% of the chapter on screen (progress panel seek bar): the content
     * page holding it is shown first (gotoPage), then its screen page.
     */
    final void loadChapterWithProgress(int progress) {
        if (currentPage == null || pageRenderer == null || currentPage.getTotalPages() == 0) {
            return;
        }
        int total = currentPage.getTotalPages();
        int index = Math.max(0, Math.min(total - 1, (int) Math.ceil(progress * total / 100.0) - 1));
        int part = 0;
        for (; part < currentChapter2.getPageCount() - 1 && index >= currentPage.getPartPages(part); part++) {
            index -= currentPage.getPartPages(part);
        }
        characterOffset = currentChapter2.getPageOffset(part);
        gotoPage(part);
        BookNoteContent page = pageRenderer.getPageAt(Math.min(index, currentPage.getPagination().getPageCount() - 1));
        if (page != null) {
            currentPage = page;
            showScreenPageContent();
        }
    }

    final void loadChapterReset(int progress) { loadChapterWithProgress(progress); }

    /** Shows the screen page holding a position of the chapter part on screen (progress reset). */
    final void loadChapterPreview(int position, boolean animate, boolean redraw) {
        if (currentPage == null || pageRenderer == null || currentPage.getPagination() == null) {
            return;
        }
        BookNoteContent page = pageRenderer.getPageAt(currentPage.getPagination().findPage(position));
        if (page != null) {
            currentPage = page;
            showScreenPageContent();
        }
    }

    /** True when the touch lies on the page's text. */
    final boolean isTouchOnPage(MotionEvent event) {
        return currentPage != null && currentPage.getPageEntry() != null
                && currentPage.getPageEntry().getOffsetAt(event.getX(), event.getY()) >= 0;
    }

    /** A page turn ended: bookmark state, progress panel and listeners follow the new page. */
    final void notifyPageChanged(boolean autoFlip) {
        refreshBookmarkState();
        if (progressView != null && progressView.isShown()) {
            progressView.bindChapterInfo(currentPage, true, false);
        }
        onPageChanged();
    }

    /**
     * A flip to slot starts: the slot's buffer gets the page turned to, or a blank page while that
     * page is still loading.
     */
    final void renderPage(ContentDisplayView view, PageSlot slot) {
        PageBuffer buffer = PageBufferPool.getInstance().getBuffer(slot);
        if (loadState == LoadState.EWaitingData || currentPage == null) {
            buffer.setTag(null);
            view.drawPage(buffer, false);
        } else if (buffer.getTag() != currentPage) {
            view.drawPage(buffer, currentPage, false);
        }
    }

    /** Scroll mode reads on without page turns. */
    final void setFlipEnabled(boolean enabled) {
        if (pageFlipWidget != null) {
            pageFlipWidget.setInputLocked(!enabled);
        }
    }

    final void setFlipAnimated(boolean animated) {
        if (pageFlipWidget != null) {
            if (animated) {
                setFlipAnimation(AppConfig.getLineStyle());
            } else {
                pageFlipWidget.setAnimationType(AnimationType.ANIM_NONE);
            }
        }
    }
}
