/*
 * Shows a local txt, umd or epub book full screen, turns its pages, stores the reading position
 * and can read the pages aloud through the speech SDK. onCreate builds the views (page display
 * inside a pull-to-bookmark view, inside a sliding layout that also holds the chapter list), then
 * reads the launch intent and the stored settings; the book is first opened by PageLayoutListener
 * once the page widget has a width, through openBook and LocalBookPageLoader. Most page moves
 * store the loader's BookNoteContent in currentContent and pass through renderCurrentPage, which
 * draws it and restarts speech for the new page while read-aloud runs. Settings are read from and
 * written back to AppConfig, and voice or engine changes rebuild the engine in
 * restartSpeechEngine. Small static classes keep a back reference to the activity and route view,
 * engine, timer and broadcast events into its methods and fields.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookTypeUtil;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.ReaderEventCallback;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.ReaderPageListener;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.PageActionListener;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.LocalFontManager;
import com.obletec.bplusc.reader.book.NavigationBarUtil;
import com.obletec.bplusc.reader.book.PageContentView;
import com.obletec.bplusc.reader.book.PullAddBookMarkView;
import com.obletec.bplusc.reader.book.ReaderActionListener;
import com.obletec.bplusc.reader.book.ReaderSettingCallback;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.book.ReaderProgressView;
import com.obletec.bplusc.reader.book.ReaderSeekBarController;
import com.obletec.bplusc.reader.book.ReaderToolsBar;
import com.obletec.bplusc.reader.book.SeekBarCallback;
import com.obletec.bplusc.reader.book.SpeakController;
import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.reader.book.TTSTimerView;
import com.obletec.bplusc.reader.book.ThemeUtil;
import com.obletec.bplusc.reader.book.TtsGuideView;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LocalBookReader extends CMActivity implements
		com.obletec.bplusc.reader.ReaderCallback {
	/**
	 * The one reader alive at a time: onCreate finishes any earlier instance and takes its place,
	 * and onDestroy clears the reference only while it still points at this activity, so an older
	 * reader destroyed late does not wipe out the newer one.
	 */
	static LocalBookReader instance = null;
	/**
	 * Names of the intent extras shared with callers; handleIntent reads the file path, source,
	 * href, title and chapter offset through them, and closeReader passes the file path back under
	 * filePathKey.
	 */
	public static String filePathKey = "filePath";
	public static String fileNameKey = "fileName";
	public static String chapterOffsetKey = "chapterOffset";
	public static String chapterNameKey = "chapterName";
	public static String chapterIdKey = "chapterID";
	public static String offsetInChapterKey = "offsetInChapter";
	public static String offsetInTotalKey = "offsetInTotal";
	public static String bookTypeKey = "bookType";
	public static String startChapterIndexKey = "startChapterIndex";
	public static String hrefKey = "href";
	public static String titleKey = "title";
	public static String localFileImportKey = "localFileImport";
	public static String offlineOperationKey = "OfflineOperation";
	public static String localBookChapterListBlockKey = "LocalBookChapterListBlock";
	public static String fromKey = "from";
	public static int stateOn = 1;
	public static int stateOff = 0;
	ContentDisplayView contentDisplay;
	PullAddBookMarkView bookmarkView;
	private Dialog dialog;
	private com.obletec.bplusc.view.SlideMenuView slideMenuView;
	private com.obletec.bplusc.view.ViewFlags viewFlags;
	/**
	 * Pixel size of the content layout, copied by updateLayoutSize and zero until the first
	 * measure; updateViewRects derives the tap regions from it.
	 */
	private int screenWidth;
	private int screenHeight;
	DisplayMetrics displayMetrics;
	private GestureDetector gestureDetector;
	/**
	 * The middle of the screen left between the four corner tap regions, rebuilt by
	 * updateViewRects on every relayout.
	 */
	Rect contentRect;
	private String filePath;
	String contentId;
	/**
	 * Offset handed to the loader when the book is opened; handleIntent copies savedOffset into
	 * it, clamping negatives to 0, and turnToChapterFromList resets it to 0.
	 */
	private int offsetInChapter;
	/**
	 * Offset read from the download record's total size by queryBookFromDb, 0 when that size is
	 * null.
	 */
	private int savedOffset;
	LocalBookPageLoader pageLoader;
	BookNoteContent currentContent;
	private Toast toast;
	/**
	 * Where the loader should open: txt and umd books use chapterOffset, epub books use href, and
	 * the chapter list fills href, title and chapterOffset directly.
	 */
	private PageItem tocEntry;
	ReaderDisplaySettingView displaySettingView;
	ReaderSeekBarController seekBarController;
	ReaderProgressView progressView;
	ReaderLightSettingView lightSettingView;
	/**
	 * Page-turn effect: setPageAnimation maps 0, 1, 2 and 3 to the none, simulate, slide and
	 * translate animations.
	 */
	int pageAnimation;
	/**
	 * Day theme index 0 to 4 chosen by changeTheme; in night mode the display shows theme 5 while
	 * this field keeps the day choice for when night mode ends.
	 */
	int themeIndex;
	protected PageFlipWidget pageFlipWidget;
	int pendingStep;
	private BroadcastReceiver audioFocusReceiver;
	SpeakController speakController;
	boolean progressVisible;
	private String bookName;
	private String smallLogoUrl;
	private String bigLogoUrl;
	Context context;
	private HeadSetPlugListenner headSetListener;
	/**
	 * Screen location of the bookshelf item the book was opened from; together with fromBookshelf
	 * it makes closeReader start the closing book animation.
	 */
	private int[] bookshelfItemLocation;
	private boolean fromBookshelf;
	private com.obletec.bplusc.reader.listeningbook.ClockTimer clockTimer;
	/**
	 * Length of the sleep timer in milliseconds, set by setTimerMode from the chosen timer button.
	 */
	private long timerMillis;
	/**
	 * Timer button currently running, or null; choosing the same button again cancels the timer
	 * instead of restarting it.
	 */
	ChapterLoadResult timerSelection;
	/**
	 * When true, onPause does not save the reading position.
	 */
	private boolean keepPlaying;
	float lineSpacing;
	float paragraphSpacing;
	float verticalSpace;
	float horizontalSpace;
	int colorSlot0;
	int colorSlot1;
	int colorSlot2;
	int colorSlot3;
	int styleId;
	int textSize;
	private int brightness;
	private boolean nightMode;
	LocalBookChapterList chapterList;
	private boolean onlineBook;
	boolean closing;
	TTSMoreView ttsMoreView;
	SpeechSynthesizer speechSynthesizer;
	/**
	 * Set when speech is started or the engine is rebuilt, and cleared by stopReading,
	 * handleIntent, clear and while the engine is being replaced; many paths resume or restart
	 * speech only while it is set.
	 */
	boolean ttsActive;
	/**
	 * Voice id: 0 to 9 are cloud voices, 10 is the local female resource and 11 the local male
	 * one, as applyVoiceSelection assigns them; getVoiceName turns the id into the engine's voice
	 * name.
	 */
	private int voiceType;
	/**
	 * Speech speed passed to the engine as its "spd" parameter on every speakText call.
	 */
	int voiceSpeed;
	private String bookTitle;
	long lastLoadTime;
	private String md5;
	private String noteText;
	TTSTimerView ttsTimerView;
	private boolean volumeKeysEnabled;
	boolean ttsRequested;
	com.obletec.bplusc.reader.ui.ReaderDialog readerDialog;
	BookContentLayout contentLayout;
	public com.obletec.bplusc.view.LoadingDialog loadingDialog;
	ReaderToolsBar toolsBar;
	private final float rectRatio = 0.167F;
	/**
	 * Stored text position from the download record: a decimal chapter offset for txt and umd, an
	 * href for epub; null for books opened from a data URI, which therefore start at the
	 * beginning.
	 */
	private String savedOffsetText = null;
	/**
	 * Last control used in the progress panel: SEEKBAR keeps the panel in seek mode across page
	 * renders, while PREBUTTON, NEXTBUTTON and RESETBUTTON are consumed by the next render and the
	 * panel returns to normal mode.
	 */
	ChapterLoadResult progressAction = null;
	ChapterLoadResult lastProgressAction = null;
	String fontName = "";
	boolean progressForward = false;
	private boolean readerReady = false;
	/**
	 * Selects the engine: true for the cloud engine, false for a local voice resource; kept in
	 * AppConfig by saveTtsSettings.
	 */
	boolean networkVoice = true;
	boolean voiceChanged = true;
	boolean ttsPaused = false;
	/**
	 * One-shot flag: the next renderCurrentPage clears it and skips its speech restart.
	 */
	boolean skipRefresh = false;
	/**
	 * Begin position of the text being spoken, from the engine's progress callback; -1 after a
	 * stop, pause or new utterance.
	 */
	int lastSpokenPosition = -1;
	/**
	 * Lets PageLayoutListener open the book once, on the first layout that gives the page widget a
	 * width.
	 */
	boolean firstLoad = true;
	private boolean fromNotice = false;
	/**
	 * Page buffer slot the render methods draw into.
	 */
	PageSlot currentSlot = PageSlot.CUR_PAGE;
	/**
	 * Set from the IS_PRESET extra; a preset book saves through saveRecentBook instead of
	 * saveLocalBookmark and takes its title from the BOOKNAME_TAG extra.
	 */
	boolean presetBook = false;
	boolean refreshPending = false;
	Handler mainHandler = new Handler();
	BookFlipAnimationLayout flipAnimationLayout = null;
	/**
	 * Set on the back key's down event and consumed on its up event, so an up event without a
	 * matching down seen by this activity does nothing.
	 */
	private boolean backKeyPending = false;
	boolean timerRunning = false;
	/**
	 * True while the delayed hide message 3 is queued; a finger lifted from the screen re-arms the
	 * countdown while it is set.
	 */
	private boolean hidePending = false;
	/**
	 * These listener objects each hold a reference to this activity; clear nulls several of them
	 * so a released reader is not reached through them.
	 */
	private PageActionListener contentListener = new LocalBookPageListener(this);
	ReaderMenuListener menuListener = new LocalBookBottomBarListener(this);
	ReaderActionListener progressActionListener = new LocalBookSeekListener(this);
	private ReaderEventCallback pageEventCallback = new com.obletec.bplusc.reader.localbook.ReaderEventListener(this);
	ReaderSettingCallback dataListener = new ReaderSettingListener(this);
	SeekBarCallback seekBarCallback = new ReaderStyleListener(this);
	private com.neusoft.reader.ui.pageflip.PageFlipTouchFilter touchFilter = new ReaderTouchFilter(this);
	private com.neusoft.reader.ui.pageflip.PageListener pageListener = new ReaderPageFlipListener(this);
	GestureDetector.OnGestureListener gestureListener = new ReaderGestureListener(this);
	private BroadcastReceiver systemReceiver = new ReaderBroadcastReceiver(this);
	/**
	 * Set when the engine has finished a page, or a page had no text, and the next page is being
	 * turned; renderCurrentPage then starts speech on the new page.
	 */
	private boolean restartPending = false;
	/**
	 * When false, the next speakText skips its audio focus request and sets the flag back to true;
	 * onAudioFocusBroadcast clears it while restarting speech after focus comes back.
	 */
	boolean autoStartListening = true;
	TtsEventListener ttsEventListener = new TtsActionListener(this);
	ReaderStateListener readerStateListener = new ReaderStateListener(this);
	int readerState = 0;
	private SynthesizerListener synthesizerListener = new LocalSynthesizerListener(this);
	private ReaderPageListener readerPageListener = new LocalReaderPageListener(this);
	private Handler messageHandler = new LocalMessageHandler(this);
	private com.obletec.bplusc.reader.listeningbook.FocusListener focusListener = new LocalFocusListener(this);
	ReaderEventListener readerEventListener = new LocalReaderEventListener(this);
	private AnimationEndListener speakListener = new LocalSpeakListener(this);
	InitListener initListener = new LocalInitListener(this);
	com.obletec.bplusc.reader.widget.PageChangeListener pageChangeListener = new LocalPageChangeListener(this);
	private ClockCallback clockCallback = new LocalClockCallback(this);
	ReaderPageListener lightSettingListener = new LocalLightListener(this);
	com.obletec.bplusc.reader.book.TtsTimerCallback ttsTimerListener = new LocalTtsTimerListener(this);
	/**
	 * Pairs recordTtsStart with recordTtsStop so each analytics event is begun once and ended once
	 * per reading session.
	 */
	boolean ttsUsageLogged = false;
	/**
	 * Values sent with the last ended reading event; a value equal to the previous one is sent as
	 * "noChange".
	 */
	private String lastVoice = null;
	private String lastSpeed = null;
	private String lastTimer = null;
	/**
	 * False until updateLayoutSize has run once; the first measure always lays the pages out.
	 */
	private boolean sizeMeasured = false;
	/**
	 * Set when the size changes after the book is shown; the page is reloaded at once if the flip
	 * widget is idle, otherwise at the end of the next renderCurrentPage.
	 */
	boolean relayoutPending = false;
	/**
	 * Remembers that a call or an audio focus loss paused speech that was playing. Example: speech
	 * is playing and a call rings, so this becomes true and playback pauses; when the call ends
	 * reading resumes even though ttsPaused is now true. Had the user paused first, it stays false
	 * and nothing resumes.
	 */
	private boolean pausedBySystem = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Other reader activities are finished before this one is set up, so only one reader is
		// open at a time.
		finishOtherReaders();
		super.onCreate(savedInstanceState);
		this.context = this;

		ContentDisplayView.bindActivity(this);
		ReaderSettingsManager.getInstance(this).dismiss();
		// Feature 1 is Window.FEATURE_NO_TITLE and must be requested before setContentView; flag
		// 1024 is FLAG_FULLSCREEN.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		this.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
		com.obletec.bplusc.reader.ui.ColorUtil
				.init(getApplicationContext());

		// Theme 5 is the night theme set by setNightMode; a stored index that is invalid, or 5
		// while night mode is off, is reset to the first day theme.
		int theme = AppConfig.getThemeIndex();
		if ((!ThemeUtil.isValidTheme(theme))
				|| ((!AppConfig.isNightMode()) && (theme == 5))) {
			AppConfig.setThemeIndex(0);
			AppConfig.commit();
		}

		this.contentDisplay = new ContentDisplayView(this.context);
		this.contentDisplay.setContentListener(this.contentListener);
		// The flip animation layer fills the display; -1 is MATCH_PARENT for both sides.
		this.flipAnimationLayout = new BookFlipAnimationLayout(this, true);
		this.contentDisplay.addView(this.flipAnimationLayout,
				new ViewGroup.LayoutParams(-1, -1));

		this.bookmarkView = new PullAddBookMarkView(this);

		this.bookmarkView.setContentDisplay(this.contentDisplay);
		this.bookmarkView.setTouchFilter(this.touchFilter);
		// The flip widget lives inside the display's own layout, so it can only be looked up after
		// the display is built; it shares the touch filter with the bookmark view.
		this.pageFlipWidget = ((PageContentView) this.contentDisplay
				.findViewById(com.solraren.client.R.id.reader_pagecontentview));
		this.pageFlipWidget.setPageFlipListener(this.pageListener);
		this.pageFlipWidget.setTouchFilter(this.touchFilter);

		// Children are added in order, the chapter list first and then the bookmark view holding
		// the pages and the tools bar; the layout slides between them.
		this.contentLayout = new BookContentLayout(this,
				this.displayMetrics.widthPixels);

		this.chapterList = new LocalBookChapterList(this.context);
		this.contentLayout.addView(this.chapterList);
		this.contentLayout.addView(this.bookmarkView);

		this.toolsBar = new ReaderToolsBar(this);
		this.toolsBar.setMenuListener(this.menuListener);
		// INVISIBLE rather than GONE keeps the tools bar measured while hidden.
		this.toolsBar.setVisibility(View.INVISIBLE);
		this.bookmarkView.addView(this.toolsBar);
		this.contentLayout.setSlideListener(new LocalSlideListener(this));

		if ((instance != null) && (instance != this)) {
			instance.finish();
		}
		instance = this;
		Logger.debug("LocalBookReader", "LocalBookReader onCreate in!");

		// handleIntent(null) reads the activity's own intent; it must run before loadSettings,
		// which looks at the file type of filePath.
		AppConfig.init(this);
		handleIntent(null);

		setContentView(this.contentLayout);
		// loadSettings also registers the layout listeners that open the book, so the content view
		// is set first.
		loadSettings();

		// System and app broadcasts handled by ReaderBroadcastReceiver; the receiver is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("action_preset_book_delcom.solraren.client");
		intentFilter.addAction("PLAY_MEDIAPLAYERcom.solraren.client");
		registerReceiver(this.systemReceiver, intentFilter);

		// A static setting of HtmlSelectView, so it applies to every selection view in the
		// process.
		HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;

		// The speech utility, the focus receiver, the speak controller and the headset listener
		// are set up here, before any read-aloud panel can use them.
		initSpeechUtility();
		registerAudioFocusReceiver();
		this.speakController = new SpeakController(this);
		this.speakController.setSpeakListener(this.speakListener);

		initHeadSetListener();
		loadTtsVoiceSettings();

		// Sends the display settings to analytics once per creation.
		reportPageParameters();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("LocalBookReader", "LocalBookReader onResume in!");

		// Fonts are rescanned on each resume, so a font added while away, for instance from the
		// font management screen that changeFontFamily opens, is offered.
		LocalFontManager.getInstance().loadLocalFonts("/sdcard/Reader_solraren/Fonts/");
		if (this.displaySettingView != null) {
			this.displaySettingView.setFonts(LocalFontManager.getInstance().getFontFiles());
		}

		this.brightness = AppConfig.getBrightness();
		this.contentDisplay.refresh();
		this.toolsBar.refresh();
		this.onlineBook = isOnlineBook();
		if (this.onlineBook) {
			applyScreenBrightness();
		} else if (this.displaySettingView != null) {
			refreshFontSizeButtons();
		}

		// A stored font that is not installed makes the panel select its default font.
		if ((this.displaySettingView != null) && (!isFontAvailable(this.fontName))) {
			this.displaySettingView.selectDefaultFont();
		}

		if (this.contentLayout != null) {
			this.contentLayout.refreshTheme();
		}

		if (this.lightSettingView != null) {
			this.lightSettingView.refresh();
		}

		// Settings may have been changed on other screens while paused; refreshSettings compares
		// and applies them.
		refreshSettings();
		checkNetworkVoice();

		if (this.bookmarkView != null) {
			this.bookmarkView.requestLayout();
		}
	}

	/**
	 * Runs only with a local voice. If the chosen resource is gone while read-aloud is on, it
	 * falls back: with no local resource at all, to the cloud voice (through setNetworkVoiceFlag
	 * when connected, or by forcing the cloud engine when not); with the other resource present,
	 * to that voice. Example: voice 11 chosen, male resource deleted, female present, reading on,
	 * so switchToNetworkVoice sets voice 10 and rebuilds the engine. Settings are saved in every
	 * local case.
	 */
	private void checkNetworkVoice() {
		if (this.networkVoice)
			return;
		boolean hasMovAm = PluginChecker.hasMaleVoiceRes();
		boolean hasMovPm = PluginChecker.hasFemaleVoiceRes();
		boolean needSwitch = false;

		if (this.voiceType == 11 && !hasMovAm) {
			needSwitch = true;
		} else if (this.voiceType == 10 && !hasMovPm) {
			needSwitch = true;
		}

		if (needSwitch && this.ttsActive) {
			if (!hasMovAm && !hasMovPm) {
				if (NetworkState.getInstance().isConnected()) {
					setNetworkVoiceFlag(true);
				} else {
					this.networkVoice = true;
					restartSpeechEngine(false);
				}
			} else {
				switchToNetworkVoice();
			}
		}
		saveTtsSettings();
	}

	/**
	 * Picks a local voice that has its resource, the current one when present and otherwise the
	 * other, then rebuilds the engine. Nothing happens when read-aloud is off or no local resource
	 * exists.
	 */
	private void switchToNetworkVoice() {
		if (!this.ttsActive)
			return;

		boolean hasMovAm = PluginChecker.hasMaleVoiceRes();
		boolean hasMovPm = PluginChecker.hasFemaleVoiceRes();
		if (hasMovAm || hasMovPm) {
			this.networkVoice = false;
			if ((this.voiceType == 11) && (hasMovAm)) {
				this.voiceType = 11;
			} else if ((this.voiceType == 10) && (hasMovPm)) {
				this.voiceType = 10;
			} else if (!hasMovAm) {
				this.voiceType = 10;
			} else {
				this.voiceType = 11;
			}
			restartSpeechEngine(false);
		}
	}

	/**
	 * Compares the stored font, page effect and night mode with the fields, applies each change,
	 * then redraws once by priority: a new font re-paginates, a night mode change re-lays out, a
	 * new effect only re-renders the current buffer. No redraw happens before the first page is
	 * shown.
	 */
	private void refreshSettings() {
		String curFontName = AppConfig.getFontName();
		int curPageEffect = AppConfig.getPageEffect();

		boolean fontChanged = !curFontName.equalsIgnoreCase(this.fontName);

		boolean effectChanged = this.pageAnimation != curPageEffect;
		boolean curNightMode = AppConfig.isNightMode();
		boolean nightModeChanged = curNightMode != this.nightMode;

		if (nightModeChanged) {
			this.nightMode = curNightMode;
			setNightMode(this.nightMode);
		}
		if (effectChanged) {
			setPageAnimation(curPageEffect);
			// Effect changes reapply the current theme to the display and the chapter list.
			this.contentDisplay
					.setTheme(this.contentDisplay.currentTheme);
			this.chapterList
					.setTheme(this.contentDisplay.currentTheme);
		}

		if (fontChanged) {
			this.fontName = curFontName;
			if (this.contentDisplay != null)
				this.contentDisplay.setFontName(curFontName);
		}

		if ((fontChanged) && (this.readerReady)) {
			reloadPage();
		} else if ((nightModeChanged) && (this.readerReady)) {
			resumeReading();
		} else if ((effectChanged) && (this.readerReady)
				&& (PageBufferPool.getInstance() != null))
			this.contentDisplay
					.renderBuffer(PageBufferPool.getInstance().getBuffer(
							PageSlot.CUR_PAGE), true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The listening manager is released and the reader torn down before the receiver
		// registered in onCreate is removed.
		ListeningBookManager.getInstance(getApplicationContext()).release();
		clear();
		unregisterReceiver(this.systemReceiver);

		System.gc();

		if (instance == this)
			instance = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		// A flip animation still running is paused before the activity leaves the screen.
		if (this.pageFlipWidget != null) {
			this.pageFlipWidget.pauseAnimation();
		}

		if (!this.keepPlaying)
			saveBookmarkOnPause();
	}

	/**
	 * Non-preset books save through saveLocalBookmark; preset books save through saveRecentBook
	 * only when isTxtPresetBook finds a txt file, and other preset books save nothing.
	 */
	private void saveBookmarkOnPause() {
		if (!isTxtPresetBook())
			return;

		if (this.presetBook)
			saveRecentBook();
		else
			saveLocalBookmark();
	}

	public static LocalBookReader getInstance() {
		return instance;
	}

	/**
	 * Sorts the intent by its "from" extra: none means a file opened by a data URI; the chapter
	 * list source only fills tocEntry and returns; offline and import sources load extras and the
	 * stored position; any other source returns without changes. A known file path is then checked
	 * and its stored position turned into tocEntry, and read-aloud is stopped on every path that
	 * reaches the end.
	 */
	public void handleIntent(Intent inputIntent) {
		Intent intent = inputIntent;

		if (intent == null) {
			intent = getIntent();
		}

		// Created on first use so the chapter list branch can fill it.
		if (this.tocEntry == null) {
			this.tocEntry = new PageItem("", "");
		}

		this.fromNotice = intent.getBooleanExtra("FromNotice", false);
		String from = intent.getStringExtra(fromKey);
		if (from == null) {
			Uri data = intent.getData();
			if (data != null) {
				String path = data.getPath();
				this.filePath = path;
				this.savedOffsetText = null;
			} else {
				Logger.debug("LocalBookReader", "no such type");
				return;
			}
		} else {
			if (from.equalsIgnoreCase(localBookChapterListBlockKey)) {
				this.tocEntry.href = intent.getStringExtra(hrefKey);
				this.tocEntry.title = intent.getStringExtra(titleKey);
				this.tocEntry.chapterOffset = intent.getIntExtra(chapterOffsetKey, 0);
				Logger.debug("LocalBookReader",
						"LocalBookReader getIntentData from=" + from);
				Logger.debug("LocalBookReader",
						"LocalBookReader getIntentData mTocEntry.href="
								+ this.tocEntry.href);
				Logger.debug("LocalBookReader",
						"LocalBookReader getIntentData mTocEntry.chapterOffset="
								+ this.tocEntry.chapterOffset);
				// Returns early: only tocEntry changes here, and turnToChapterFromList opens the
				// chapter.
				return;
			}

			// Any source other than the offline or import keys leaves the reader as it was.
			if ((!from.equalsIgnoreCase(offlineOperationKey))
					&& (!from.equalsIgnoreCase(localFileImportKey))) {
				return;
			}
			this.presetBook = intent.getBooleanExtra("IS_PRESET", false);
			this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
			this.bookName = intent.getStringExtra("BOOKNAME_TAG");
			this.smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
			this.bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
			this.filePath = intent.getStringExtra(filePathKey);
			queryBookFromDb();
			// Negative stored offsets start the book at offset 0.
			this.offsetInChapter = (this.savedOffset < 0 ? 0 : this.savedOffset);

			this.fromBookshelf = intent.getBooleanExtra("from_bookshelf", false);
			this.bookshelfItemLocation = intent.getIntArrayExtra("bookshelf_item_location");
		}

		if (this.filePath != null) {
			File bookFile = new File(this.filePath);
			// File.length() is 0 for a missing file as well as an empty one, so both show the
			// empty-file message and finish.
			if (bookFile.length() == 0L) {
				Toast.makeText(this, com.solraren.client.R.string.open_empty_file, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			String fileType = com.obletec.bplusc.reader.parser.util.BookFileUtil.getFileType(bookFile);
			String fileTitle = com.obletec.bplusc.reader.parser.util.BookFileUtil.getFileTitle(bookFile);
			// A non-empty book name from the extras wins over the title read from the file.
			if ((this.bookName != null) && (!this.bookName.equals(""))) {
				fileTitle = this.bookName;
			}

			if (this.chapterList != null) {
				this.chapterList.setBookName(fileTitle);
			}

			if (fileType.equalsIgnoreCase("txt")
					|| fileType.equalsIgnoreCase("umd")) {
				// For txt and umd the saved text is the chapter's start offset and must parse as a
				// decimal int. Null or empty starts at offset 0.
				if (this.savedOffsetText != null
						&& !this.savedOffsetText.equalsIgnoreCase("")) {
					this.tocEntry.chapterOffset = Integer.valueOf(this.savedOffsetText)
							.intValue();
				} else {
					this.tocEntry.chapterOffset = 0L;
				}
			} else if (fileType.equalsIgnoreCase("epub")) {
				// The stored text is an href for epub books and may be null.
				this.tocEntry.href = this.savedOffsetText;
			} else {
				Logger.debug("LocalBookReader", "not support such type now: "
						+ fileType);
				Toast.makeText(this, com.solraren.client.R.string.open_file_fail, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		// Speech of the previous book is stopped and the shared reader state reset before the new
		// book is set.
		if (this.speechSynthesizer != null) {
			this.speechSynthesizer.stopSpeaking();

			ReaderSettingsManager.resetState();
		}
		this.ttsActive = false;
		Logger.debug("LocalBookReader", "LocalBookReader getIntentData from="
				+ from);
		Logger.debug("LocalBookReader", "LocalBookReader getIntentData filePath = "
				+ this.filePath);
		Logger.debug("LocalBookReader",
				"LocalBookReader getIntentData mTocEntry.href="
						+ this.tocEntry.href);
		Logger.debug("LocalBookReader",
				"LocalBookReader getIntentData mTocEntry.chapterOffset="
						+ this.tocEntry.chapterOffset);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents flagged FromNotice keep the current book and its state; any other intent reloads
		// through reloadFromIntent and resets the menu.
		this.fromNotice = intent.getBooleanExtra("FromNotice", false);

		if (!this.fromNotice) {
			reloadFromIntent(intent);
			this.voiceChanged = true;

			if (this.contentLayout != null)
				this.contentLayout.resetMenu();
		}
	}

	private void loadSettings() {
		this.toolsBar.hideItem(ChapterLoadResult.NULL);

		this.pageAnimation = AppConfig.getPageEffect();
		this.themeIndex = AppConfig.getThemeIndex();
		this.lineSpacing = AppConfig.getLineSpacing();
		this.paragraphSpacing = AppConfig.getParagraphSpacing();

		// -1 marks an unset value. With both spacings unset the defaults are 1.34 and 0.4; with
		// only paragraph spacing unset, a stored line spacing of 1.0 or 1.5 is moved to the
		// compact 1.14 or loose 1.54 value that changeLineFormat uses.
		if (this.lineSpacing == -1.0F) {
			this.lineSpacing = 1.34F;
		} else if (this.paragraphSpacing == -1.0F) {
			if (this.lineSpacing == 1.0F)
				this.lineSpacing = 1.14F;
			else if (this.lineSpacing == 1.5F)
				this.lineSpacing = 1.54F;
			else {
				this.lineSpacing = 1.34F;
			}
		}

		if (this.paragraphSpacing == -1.0F) {
			if (this.lineSpacing == 1.0F)
				this.paragraphSpacing = 0.2F;
			else if (this.lineSpacing == 1.5F)
				this.paragraphSpacing = 0.6F;
			else {
				this.paragraphSpacing = 0.4F;
			}
		}

		this.verticalSpace = AppConfig.getVerticalSpace();
		// Unset margins take the reader's dimension resources.
		if (this.verticalSpace == -1.0F) {
			this.verticalSpace = this.context.getResources().getDimension(
					com.solraren.client.R.dimen.reader_common_vertical_space);
		}

		this.horizontalSpace = AppConfig.getHorizontalSpace();
		if (this.horizontalSpace == -1.0F) {
			this.horizontalSpace = this.context.getResources().getDimension(
					com.solraren.client.R.dimen.reader_common_horizontal_space);
		}

		// Each unset color slot (-1) takes the default color for that slot from
		// ReaderSeekBarController.
		this.colorSlot0 = AppConfig.getColorSlot0();
		if (this.colorSlot0 == -1) {
			this.colorSlot0 = ReaderSeekBarController.getDefaultColor(this.context, 0);
		}

		this.colorSlot1 = AppConfig.getColorSlot1();
		if (this.colorSlot1 == -1) {
			this.colorSlot1 = ReaderSeekBarController.getDefaultColor(this.context, 1);
		}
		this.colorSlot2 = AppConfig.getColorSlot2();
		if (this.colorSlot2 == -1) {
			this.colorSlot2 = ReaderSeekBarController.getDefaultColor(this.context, 2);
		}
		this.colorSlot3 = AppConfig.getColorSlot3();
		if (this.colorSlot3 == -1) {
			this.colorSlot3 = ReaderSeekBarController.getDefaultColor(this.context, 3);
		}
		this.styleId = AppConfig.getStyleId();

		this.textSize = AppConfig.getTextSize();

		this.brightness = AppConfig.getBrightness();
		this.nightMode = AppConfig.isNightMode();

		if (this.flipAnimationLayout != null) {
			this.flipAnimationLayout.prepare();
		}
		// The first listener opens the book once the page widget has a width; the second follows
		// later size changes. Both stay registered and run on every layout pass.
		this.pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(
				new PageLayoutListener(this));

		this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ContentLayoutListener(this));

		// Fed every touch by dispatchTouchEvent before normal dispatch.
		this.gestureDetector = new GestureDetector(this, this.gestureListener);

		// Txt books do not show the chapter name on the page.
		if (BookTypeUtil
				.getFileType(this.filePath).equalsIgnoreCase("txt")) {
			this.contentDisplay.setShowChapterName(false);
		}

		// These tools bar items are not offered for local books.
		this.toolsBar
				.hideItem(ChapterLoadResult.ADDBOOKMARK);
		this.toolsBar
				.hideItem(ChapterLoadResult.COLLECTION);
		this.toolsBar
				.hideItem(ChapterLoadResult.DOWNLOAD);

		// Applies the night or day theme chosen above to the display, chapter list and tools bar.
		setNightMode(this.nightMode);
	}

	/**
	 * A loader from an earlier book is released first. The new loader lays pages out through the
	 * display's HTML viewer, reports results to LocalBookMessageHandler and opens the file at
	 * tocEntry and offsetInChapter.
	 */
	final void openBook() {
		if (this.pageLoader != null) {
			this.pageLoader.release();
			this.pageLoader = null;
		}

		this.pageLoader = new LocalBookPageLoader(
				this.contentDisplay
						.getHtmlViewer(), this);

		this.pageLoader
				.setLoadListener(new LocalBookMessageHandler(this));
		this.pageLoader.open(this.filePath, this.tocEntry, this.offsetInChapter);
	}

	/**
	 * Looks up the download record for filePath: its description gives the stored text position,
	 * its total size the offset and its md5 the image that closeReader hands to the shelf
	 * animation. With no record these fields keep their values.
	 */
	private void queryBookFromDb() {
		Logger.debug("LocalBookReader", " queryFormDB() entered");

		com.obletec.bplusc.daoframework.DownloadInfo downloadInfo = com.obletec.bplusc.book.DownloadStore
				.getInstance().findByPath(this.filePath);
		if (downloadInfo != null) {
			this.savedOffsetText = downloadInfo.getDescription();
			this.savedOffset = (downloadInfo.getTotalSize() == null ? 0
					: downloadInfo.getTotalSize().intValue());
			this.md5 = downloadInfo.getMd5();
		}
	}

	/**
	 * Each move asks the loader for the new page and stores it; with no loader the current page is
	 * drawn again.
	 */
	final void turnToPreviousPage() {
		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.previousPage();
		}
		renderCurrentPage();
	}

	final void turnToNextPage() {
		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.nextPage();
		}
		renderCurrentPage();
	}

	/**
	 * Re-paginates from the current position, used after any setting that changes the text layout.
	 */
	final void reloadPage() {
		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.reload();
		}
		renderCurrentPage();
	}

	/**
	 * Lays the loaded pages out again, drops every cached page image so no slot shows the old
	 * look, and draws without a flip animation. Does nothing before a loader exists.
	 */
	void resumeReading() {
		if (this.pageLoader != null) {
			this.pageLoader.relayout();
			if (PageBufferPool.getInstance() != null) {
				PageBufferPool.getInstance().clearBuffers();
			}
			renderPageWithoutAnim();
		}
	}

	/**
	 * The loading dialog covers the chapter load; dismissDialog drops it, so the next chapter jump
	 * builds a new one.
	 */
	final void turnToNextChapter() {
		showTtsDialog();

		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.nextChapter();
		}
		renderCurrentPage();

		dismissDialog();
	}

	final void turnToPreviousChapter() {
		showTtsDialog();

		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.previousChapter();
		}
		renderCurrentPage();

		dismissDialog();
	}

	/**
	 * Both jumps expect a loader to exist; this one goes through jumpToOffset with true, the next
	 * through jumpToPosition.
	 */
	void jumpToOffsetAndShow(int offset) {
		this.currentContent = this.pageLoader.jumpToOffset(
				offset, true);
		renderCurrentPage();
	}

	void jumpToOffset(int offset) {
		this.currentContent = this.pageLoader.jumpToPosition(
				offset);
		renderCurrentPage();
	}

	final void renderCurrentPage() {
		if ((this.refreshPending) && (this.currentContent != null)
				&& (this.currentContent.isChapterEnd())) {
		}
		// Nothing is drawn until the loader has returned a page. The first page drawn sets
		// readerReady, which enables touch handling, setting redraws and relayouts.
		if ((this.currentContent != null) && (this.contentDisplay != null)) {
			syncTtsState();

			this.contentDisplay.drawPage(PageBufferPool
					.getInstance().getBuffer(this.currentSlot), this.currentContent, false);
			this.contentDisplay.setContent(this.currentContent, false);

			if (!this.readerReady) {
				this.readerReady = true;
			}

			this.bookTitle = getBookName();
			this.toolsBar.setTitle(this.bookTitle);
			ReaderSettingsManager.getInstance(this).setBookTitle(this.bookTitle);

			// The progress panel is updated only while it is the panel on screen.
			if ((this.progressView != null) && (this.toolsBar != null)
					&& (this.toolsBar.isPanelShowing())
					&& (this.toolsBar
							.getCurrentItem() == ChapterLoadResult.PROGRESSBUTTON)) {
				this.progressView.bindChapterInfo(this.currentContent, false,
						this.progressForward);
				if (this.progressAction != null) {
					switch (this.progressAction) {
					case SEEKBAR:
						this.progressView.onModeChanged(true);
						break;
					case PREBUTTON:
					case NEXTBUTTON:
					case RESETBUTTON:
						this.progressAction = null;
						this.progressView.onModeChanged(false);
						break;
					default:
						break;
					}
				}

				this.lastProgressAction = this.progressAction;
			}

			// Highlights the chapter of the new page in the list.
			if (this.chapterList != null) {
				this.chapterList.setCurrentChapter(this.currentContent.currentChapter);
			}

			if (this.skipRefresh) {
				this.skipRefresh = false;
			} else {
				// "4" is the state assumed when no engine exists.
				String playState = "4";
				if (this.speechSynthesizer != null) {
					playState = this.speechSynthesizer
							.getParameter("tts_play_state");
				}
				if (this.skipRefresh) {
					this.skipRefresh = false;
				} else if (this.restartPending && this.speakController != null) {
					stopReading();
					startTtsPlayback();
				} else if ((this.ttsActive) && (!this.ttsPaused)
						&& (this.speakController != null)
						&& (this.speechSynthesizer != null)) {
					// While reading and not paused, a page change restarts speech on the new page.
					// When the cloud voice is used, PluginChecker.hasNetwork() is false, the
					// network is down and the engine state is neither "2" nor "0", only the speak
					// controller is reset and speech is left alone.
					boolean isPause = false;

					if (("2".equals(playState)) || ("0".equals(playState))) {
						isPause = true;
					}

					if ((this.networkVoice)
							&& (!PluginChecker.hasNetwork())
							&& (!NetworkState.getInstance().isConnected())
							&& (!isPause)) {
						if (this.speakController != null)
							this.speakController.reset();
					} else {
						stopReading();
						startTtsPlayback();
					}
				} else if ((this.speechSynthesizer != null)
						&& ((playState.equals("4")) || (playState.equals("4")))) {
					stopReading();
				}
			}
		}

		// Ends the pass: clears refreshPending and runs a relayout deferred by updateLayoutSize.
		if (this.refreshPending)
			this.refreshPending = false;
		if (this.relayoutPending)
			relayoutIfNeeded();
	}

	/**
	 * Preset books take their title from the BOOKNAME_TAG extra; other books use the file name
	 * between the last '/' and the last '.', so "/books/Tale.txt" gives "Tale". The name is
	 * expected to have an extension after its last '/'.
	 */
	private String getBookName() {
		String bookName = null;
		if (this.presetBook)
			bookName = getIntent().getStringExtra("BOOKNAME_TAG");
		else {
			bookName = this.filePath.substring(
					this.filePath.lastIndexOf("/") + 1,
					this.filePath.lastIndexOf("."));
		}

		return bookName;
	}

	/**
	 * Same drawing and panel updates as renderCurrentPage but with the no-animation flag, and
	 * without its speech restart, pending flags and relayout.
	 */
	final void renderPageWithoutAnim() {
		if ((this.currentContent != null) && (this.contentDisplay != null)) {
			syncTtsState();
			this.readerReady = true;
			this.contentDisplay.drawPage(PageBufferPool
					.getInstance().getBuffer(
							this.currentSlot), this.currentContent, true);

			this.bookTitle = getBookName();
			this.contentDisplay.setContent(this.currentContent, false);
			this.toolsBar.setTitle(this.bookTitle);
			ReaderSettingsManager.getInstance(this).setBookTitle(this.bookTitle);

			if ((this.progressView != null) && (this.toolsBar != null)
					&& (this.toolsBar.isPanelShowing())
					&& (this.toolsBar
							.getCurrentItem() == ChapterLoadResult.PROGRESSBUTTON)) {
				this.progressView.bindChapterInfo(this.currentContent, false,
						this.progressForward);
				if (this.progressAction != null) {
					switch (this.progressAction) {
					case SEEKBAR:
						this.progressView.onModeChanged(true);
						break;
					case PREBUTTON:
					case NEXTBUTTON:
					case RESETBUTTON:
						this.progressAction = null;
						this.progressView.onModeChanged(false);
						break;
					default:
						break;
					}
				}

				this.lastProgressAction = this.progressAction;
			}

			if (this.chapterList != null)
				this.chapterList.setCurrentChapter(this.currentContent.currentChapter);
		}
	}

	/**
	 * Asks the listening manager for audio focus and returns whether it was granted.
	 */
	final boolean isAudioFocusHeld() {
		return ListeningBookManager.getInstance(getApplicationContext()).requestAudioFocus(true);
	}

	/**
	 * Takes audio focus and listens for media button events. The first use of read-aloud clears
	 * the first-use flag and, when PluginChecker.hasNetwork() is false, shows a guide dialog whose
	 * buttons decide what follows; later uses open the panel directly.
	 */
	void startReadAloud(boolean autoPlay) {
		setAudioFocusState(true);

		startTrackOnEvent("book_click_readAlou", "");

		registerReaderEvents();
		if (!AppConfig.isFirstTtsRead()) {
			showTtsMoreView(autoPlay);
		} else {
			AppConfig.setFirstTtsRead(false);
			AppConfig.commit();
			if (PluginChecker.hasNetwork()) {
				showTtsMoreView(autoPlay);
			} else {
				TtsGuideView listener = new TtsGuideView(this);
				final com.obletec.bplusc.reader.ui.ReaderDialog dlg = new com.obletec.bplusc.reader.ui.ReaderDialog(
						this, 0, 2);

				dlg.setCustomView(listener)
						.setPositiveButton(com.solraren.client.R.string.tts_first_read_dialog_ok,
								new DialogCancelClickListener(this, dlg))
						.setNegativeButton(com.solraren.client.R.string.tts_first_read_dialog_cancel,
								new DialogConfirmClickListener(this, autoPlay, dlg));

				dlg.setCancelable(true);
				dlg.show();
			}
		}
	}

	/**
	 * The panel and sleep timer are created on first use and kept. When the panel is on screen and
	 * the engine is missing, read-aloud is off, or the engine state is none of "2", "3" or "1",
	 * the voice is reloaded from the settings, the engine rebuilt and reading started with the
	 * controller's start text for the page. The panel closes itself after the hide timeout.
	 */
	protected void showTtsMoreView(boolean autoPlay) {
		if (this.ttsMoreView == null) {
			this.ttsMoreView = new TTSMoreView(this);
			this.ttsMoreView.setReaderPageListener(this.readerPageListener);
			this.ttsMoreView.setTtsEventListener(this.ttsEventListener);
		}

		if (this.clockTimer == null) {
			this.clockTimer = new com.obletec.bplusc.reader.listeningbook.ClockTimer();
		}
		this.clockTimer.setCallback(this.clockCallback);

		this.toolsBar.showPanel(
				this.ttsMoreView,
				ChapterLoadResult.TTSBUTTON,
				autoPlay);

		if ((this.toolsBar.isPanelShowing())
				&& ((this.speechSynthesizer == null)
						|| (!this.ttsActive)
						|| ((!"2".equals(this.speechSynthesizer
								.getParameter("tts_play_state")))
								&& (!"3".equals(this.speechSynthesizer
										.getParameter("tts_play_state"))) && (!"1"
									.equals(this.speechSynthesizer
											.getParameter("tts_play_state")))))) {
			loadTtsVoiceSettings();
			saveTtsSettings();
			restartSpeechEngine(true);

			if (this.ttsMoreView != null) {
				this.ttsMoreView.selectVoice(this.ttsMoreView
						.getVoiceItem(this.voiceType));
			}

			if (this.pageLoader != null) {
				ReaderSettingsManager
						.getInstance(this)
						.setCoverPath(LocalBookPageLoader.getCoverPath(
								this.filePath));
			}
			ReaderSettingsManager.getInstance(this).showPlaying();
		}

		this.ttsMoreView.setOnline(this.networkVoice);
		startHideTimer();
	}

	/**
	 * Maps the font button to a font family name. The system font and installed fonts apply at
	 * once; a missing font opens the font management screen, brought forward by flag 131072
	 * (FLAG_ACTIVITY_REORDER_TO_FRONT), and the current font stays.
	 */
	private void changeFontFamily(
			ChapterLoadResult option) {
		String font = this.fontName;
		switch (option) {
		case FONTSYSTEM:
			font = "normal";
			break;
		case FONTSONGDYNASTY:
			font = "汉仪书宋二K Regular";
			break;
		case FONTPRINTED:
			font = "汉仪楷体K Regular";
			break;
		case FONTGROUP:
			font = "羿创优圆K Regular";
			break;
		case FONTBLACK:
			font = "汉仪旗黑-40K UltraLight";
			break;
		default:
			break;
		}

		if ((font == "normal") || (isFontAvailable(font))) {
			setFontName(font);
		} else {
			Intent intent = new Intent(instance, FontManagement.class);
			intent.addFlags(131072);
			instance.startActivity(intent);
		}
	}

	/**
	 * Steps the size by 2 within 12 to 35. Example: size 34 and increase gives min(36, 35) = 35
	 * and a reload; increasing again gives 35 again, so nothing reloads and the increase button
	 * stays disabled.
	 */
	void changeFontSize(
			ChapterLoadResult option) {
		int size = 0;
		switch (option) {
		case DECREASEBUTTON:
			size = Math.max(this.textSize - 2, 12);
			break;
		case INCREASEBUTTON:
			size = Math.min(this.textSize + 2, 35);
			break;
		default:
			break;
		}

		if (size != this.textSize) {
			this.contentDisplay.setTextSize(size);
			this.textSize = size;
			reloadPage();
		}
		refreshFontSizeButtons();
	}

	/**
	 * Clamps to 30 through 255 and sets the window brightness as a fraction of 255. Example: 20
	 * becomes 30, about 0.118; 300 becomes 255, or 1.0. The clamped value is stored.
	 */
	private void setBrightness(int value) {
		int brightness = value;
		if (brightness <= 30) {
			brightness = 30;
		}
		if (value > 255) {
			brightness = 255;
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = (brightness / 255.0F);
		getWindow().setAttributes(params);
		AppConfig.setBrightness(brightness);
		AppConfig.commit();
	}

	/**
	 * Line formats are presets: loose 1.54 and 0.6, compact 1.14 and 0.2, any other option the
	 * middle 1.34 and 0.4. Both margins go back to their resource defaults, and the four values
	 * are applied with a single reload.
	 */
	private void changeLineFormat(
			ChapterLoadResult option) {
		float lineSpacing = 1.34F;
		float paragraphSpacing = 0.4F;

		float verticalSpace = this.context.getResources().getDimension(
				com.solraren.client.R.dimen.reader_common_vertical_space);
		float horizontalSpace = this.context
				.getResources()
				.getDimension(
						com.solraren.client.R.dimen.reader_common_horizontal_space);

		switch (option) {
		case FORMATLOOSE:
			lineSpacing = 1.54F;
			paragraphSpacing = 0.6F;

			break;
		case FORMATCOMPACT:
			lineSpacing = 1.14F;
			paragraphSpacing = 0.2F;
			break;
		default:
			break;
		}

		applyLayoutSettings(lineSpacing, paragraphSpacing, verticalSpace, horizontalSpace);
	}

	/**
	 * Values other than 0 to 3 are stored but leave the widget's animation as it was.
	 */
	private void setPageAnimation(int animType) {
		this.pageAnimation = animType;
		this.contentDisplay.pageEffect = animType;
		switch (animType) {
		case 0:
			this.pageFlipWidget
					.setAnimationType(com.neusoft.reader.ui.pageflip.AnimationType.ANIM_NONE);
			break;
		case 1:
			this.pageFlipWidget
					.setAnimationType(com.neusoft.reader.ui.pageflip.AnimationType.ANIM_SIMULATE);
			break;
		case 2:
			this.pageFlipWidget
					.setAnimationType(com.neusoft.reader.ui.pageflip.AnimationType.ANIM_SLIDE);
			break;
		case 3:
			this.pageFlipWidget
					.setAnimationType(com.neusoft.reader.ui.pageflip.AnimationType.ANIM_TRANSLAT);
			break;
		default:
			break;
		}
		AppConfig.setPageEffect(animType);
	}

	/**
	 * The change is applied when the chosen index differs from the stored one or when night mode
	 * is on; the display and chapter list take the theme, it is stored, and the pages are laid out
	 * again.
	 */
	private void changeTheme(ChapterLoadResult option) {
		switch (option) {
		case THEMEWHITE:
			this.themeIndex = 0;
			break;
		case THEMEGREEN:
			this.themeIndex = 1;
			break;
		case THEMESHEEPSKIN:
			this.themeIndex = 2;
			break;
		case THEMEPINK:
			this.themeIndex = 3;
			break;
		case THEMEDARK:
			this.themeIndex = 4;
			break;
		default:
			break;
		}

		if ((this.themeIndex != AppConfig.getThemeIndex())
				|| (AppConfig.isNightMode())) {
			this.contentDisplay.setTheme(this.themeIndex);
			this.chapterList.setTheme(this.themeIndex);
			AppConfig.setThemeIndex(this.themeIndex);
			AppConfig.commit();
			resumeReading();
		}
	}

	/**
	 * Each of these setters stores the field, then, only when it differs from the stored value,
	 * applies it to the display, persists it and re-paginates.
	 */
	void setLineSpacing(float spacing) {
		this.lineSpacing = spacing;
		if (this.lineSpacing != AppConfig.getLineSpacing()) {
			this.contentDisplay.setLineSpacing(spacing);
			AppConfig.setLineSpacing(spacing);
			AppConfig.commit();
			reloadPage();
		}
	}

	void setParagraphSpacing(float spacing) {
		this.paragraphSpacing = spacing;
		if (this.paragraphSpacing != AppConfig.getParagraphSpacing()) {
			this.contentDisplay.setParagraphSpacing(spacing);
			AppConfig.setParagraphSpacing(spacing);
			AppConfig.commit();
			reloadPage();
		}
	}

	void setVerticalMargin(float margin) {
		this.verticalSpace = margin;
		if (this.verticalSpace != AppConfig.getVerticalSpace()) {
			this.contentDisplay.setVerticalSpace(margin);
			AppConfig.setVerticalSpace(margin);
			AppConfig.commit();
			reloadPage();
		}
	}

	void setHorizontalMargin(float margin) {
		this.horizontalSpace = margin;
		if (this.horizontalSpace != AppConfig.getHorizontalSpace()) {
			this.contentDisplay.setHorizontalSpace(margin);
			AppConfig.setHorizontalSpace(margin);
			AppConfig.commit();
			reloadPage();
		}
	}

	/**
	 * Same comparisons as the four setters, but the page is reloaded once at the end even when
	 * nothing changed.
	 */
	final void applyLayoutSettings(float lineSpacing, float paragraphSpacing,
			float vSpace, float hSpace) {
		this.lineSpacing = lineSpacing;
		this.paragraphSpacing = paragraphSpacing;
		this.verticalSpace = vSpace;
		this.horizontalSpace = hSpace;

		if (this.lineSpacing != AppConfig.getLineSpacing()) {
			this.contentDisplay.setLineSpacing(lineSpacing);
			AppConfig.setLineSpacing(lineSpacing);
			AppConfig.commit();
		}
		if (this.paragraphSpacing != AppConfig.getParagraphSpacing()) {
			this.contentDisplay.setParagraphSpacing(paragraphSpacing);
			AppConfig.setParagraphSpacing(paragraphSpacing);
			AppConfig.commit();
		}
		if (this.verticalSpace != AppConfig.getVerticalSpace()) {
			this.contentDisplay.setVerticalSpace(vSpace);
			AppConfig.setVerticalSpace(vSpace);
			AppConfig.commit();
		}
		if (this.horizontalSpace != AppConfig.getHorizontalSpace()) {
			this.contentDisplay.setHorizontalSpace(hSpace);
			AppConfig.setHorizontalSpace(hSpace);
			AppConfig.commit();
		}

		reloadPage();
	}

	/**
	 * Clamps textSize into 12 to 35 and disables the button that would leave that range; it
	 * expects the display settings panel to exist.
	 */
	public void refreshFontSizeButtons() {
		if (this.textSize >= 35) {
			this.textSize = 35;
			this.displaySettingView
					.setItemEnabled(ChapterLoadResult.INCREASEBUTTON,
							false);
		} else {
			this.displaySettingView
					.setItemEnabled(ChapterLoadResult.INCREASEBUTTON,
							true);
		}
		if (this.textSize <= 12) {
			this.textSize = 12;
			this.displaySettingView
					.setItemEnabled(ChapterLoadResult.DECREASEBUTTON,
							false);
		} else
			this.displaySettingView
					.setItemEnabled(ChapterLoadResult.DECREASEBUTTON,
							true);
	}

	/**
	 * Renders the display into the slot's buffer and returns that bitmap; any failure returns
	 * null, and an out-of-memory error also asks for garbage collection.
	 */
	private Bitmap getPageBitmap(View view, PageSlot slot) {
		Bitmap bitmap = null;
		try {
			com.neusoft.reader.ui.pageflip.PageBuffer pageBuffer = PageBufferPool.getInstance().getBuffer(slot);
			this.contentDisplay.renderBuffer(pageBuffer, true);
			bitmap = pageBuffer.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Logger.error("LocalBookReader",
					"BookReader.getViewBitmap(), OutOfMemoryError exception");
			System.gc();
		}
		return bitmap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are swallowed and false returned until the first page is drawn.
		boolean dispatchResult = false;
		if (this.readerReady) {
			// Action 0 is ACTION_DOWN: the pending hide is cancelled, and the slide to the chapter
			// list is allowed only when no dialog shows and either the tools bar is open with the
			// touch outside it or the chapter menu is open.
			if (ev.getAction() == 0) {
				if (this.messageHandler != null)
					this.messageHandler.removeMessages(3);
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				if ((this.dialog != null) && (this.dialog.isShowing())) {
					this.contentLayout.setSlideEnabled(false);
					this.chapterList.setVisibility(View.GONE);
				} else if (((this.toolsBar.isHidden()) || (this.toolsBar
						.containsPoint(x, y)))
						&& (!this.contentLayout.isMenuOpen())) {
					this.contentLayout.setSlideEnabled(false);
					this.chapterList.setVisibility(View.GONE);
				} else {
					this.contentLayout.setSlideEnabled(true);
					this.chapterList.setVisibility(View.VISIBLE);
				}
			} else if ((ev.getAction() == 1) || (ev.getAction() == 3)) {
				if (this.hidePending) {
					startHideTimer();
				}
			}

			// The gesture detector sees every event before the normal dispatch.
			this.gestureDetector.onTouchEvent(ev);

			dispatchResult = super
					.dispatchTouchEvent(ev);
		}

		return dispatchResult;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.debug("LocalBookReader", "onTouchEvent() ev = " + ev.getAction());
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		// Key 4 is KEYCODE_BACK. It acts only after onKeyDown set backKeyPending: an open tools
		// bar is closed first, then an open chapter menu, otherwise the reader closes.
		case 4:
			if (this.backKeyPending) {
				this.backKeyPending = false;

				if ((!this.toolsBar.isHidden())
						&& (this.contentLayout != null)
						&& (!this.contentLayout.isMenuOpen())) {
					this.toolsBar.toggle();
				} else if ((this.contentLayout != null)
						&& (this.contentLayout.isMenuOpen())) {
					this.contentLayout.closeMenu();
				} else {
					closeReader();
				}
			}
			break;
		// Keys 21 and 22 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT and flip pages through the
		// widget.
		case 21:
			this.pageFlipWidget.flipPage(PageSlot.NEXT_PAGE);
			break;
		case 22:
			this.pageFlipWidget.flipPage(PageSlot.PRE_PAGE);
			break;
		// Keys 24 and 25 are the volume keys; under the same conditions as dispatchKeyEvent they
		// are consumed so the system volume does not change.
		case 24:
			if (((this.dialog != null) && (this.dialog.isShowing()))
					|| ((AppConfig.isVolumeKeyPaging())
							&& (this.volumeKeysEnabled)
							&& (this.toolsBar != null)
							&& (this.toolsBar.isHidden()) && (!this.contentLayout
							.isMenuOpen()))) {
				return result;
			}
			break;
		case 25:
			if (((this.dialog != null) && (this.dialog.isShowing()))
					|| ((AppConfig.isVolumeKeyPaging())
							&& (this.volumeKeysEnabled)
							&& (this.toolsBar != null)
							&& (this.toolsBar.isHidden()) && (!this.contentLayout
							.isMenuOpen()))) {
				return result;
			}
			break;
		default:
			break;
		}

		result = super.onKeyUp(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		// The back press is only marked here; onKeyUp does the work.
		case 4:
			this.backKeyPending = true;
			return result;
		case 24:
			if (((this.dialog != null) && (this.dialog.isShowing()))
					|| ((AppConfig.isVolumeKeyPaging())
							&& (this.volumeKeysEnabled)
							&& (this.toolsBar != null)
							&& (this.toolsBar.isHidden()) && (!this.contentLayout
							.isMenuOpen()))) {
				return result;
			}
			break;
		case 25:
			if (((this.dialog != null) && (this.dialog.isShowing()))
					|| ((AppConfig.isVolumeKeyPaging())
							&& (this.volumeKeysEnabled)
							&& (this.toolsBar != null)
							&& (this.toolsBar.isHidden()) && (!this.contentLayout
							.isMenuOpen()))) {
				return result;
			}
			break;
		default:
			break;
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Volume keys turn pages when read-aloud is off, paused, or between pages; while speech is
		// playing they adjust the volume instead. Recomputed on every key event.
		if (this.ttsActive) {
			if ((this.ttsPaused) || (this.restartPending))
				this.volumeKeysEnabled = true;
			else
				this.volumeKeysEnabled = false;
		} else {
			this.volumeKeysEnabled = true;
		}

		switch (event.getKeyCode()) {
		case 4:
			if (getCurrentFocus() != null)
				getCurrentFocus().clearFocus();
			break;
		case 24:
			if ((this.dialog != null) && (this.dialog.isShowing())) {
				return result;
			}

			// Both key events are consumed but the flip happens only on action 1 (ACTION_UP), so
			// one press turns one page; volume up goes back, volume down goes forward.
			if ((AppConfig.isVolumeKeyPaging())
					&& (this.volumeKeysEnabled)
					&& (this.toolsBar != null)
					&& (this.toolsBar.isHidden()) && (!this.contentLayout.isMenuOpen())) {
				if (event.getAction() == 1) {
					this.pageFlipWidget.flipPage(PageSlot.PRE_PAGE);
				}
				return result;
			}
			break;
		case 25:
			if ((this.dialog != null) && (this.dialog.isShowing())) {
				return result;
			}

			if ((AppConfig.isVolumeKeyPaging())
					&& (this.volumeKeysEnabled)
					&& (this.toolsBar != null)
					&& (this.toolsBar.isHidden()) && (!this.contentLayout.isMenuOpen())) {
				if (event.getAction() == 1) {
					this.pageFlipWidget.flipPage(PageSlot.NEXT_PAGE);
				}
				return result;
			}
			break;
		// Key 82 is KEYCODE_MENU: its down event toggles the tools bar unless the chapter menu is
		// open, and both events are consumed.
		case 82:
			if ((event.getAction() == 0) && (!this.contentLayout.isMenuOpen())) {
				this.toolsBar.toggle();
			}
			return result;
		default:
			break;
		}

		result = super.dispatchKeyEvent(event);
		return result;
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing behind it.
	 */
	void showToast(String msg) {
		if (this.toast == null)
			this.toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		else {
			this.toast.setText(msg);
		}
		this.toast.show();
	}

	@Override
	public void clear() {
		// closing is set first so the layout listeners and relayoutIfNeeded stop touching views
		// that are being released.
		this.closing = true;
		if (this.pageLoader != null) {
			this.pageLoader.release();
			this.pageLoader = null;
		}

		this.ttsActive = false;
		// The reading event is ended before the engine is stopped and destroyed.
		if (this.speechSynthesizer != null) {
			recordTtsStop();
			stopReading();
			this.speechSynthesizer.stopSpeaking();
			this.speechSynthesizer.destroy();
			this.speechSynthesizer = null;
		}

		unregisterReaderEvents();
		unregisterAudioFocusReceiver();
		this.ttsMoreView = null;

		if (this.dialog != null) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			this.dialog = null;
		}

		if (this.contentDisplay != null) {
			this.contentDisplay.release();
			// The display's background drawable is detached and, when it is a bitmap, its bitmap
			// recycled.
			Drawable oldBgDrawable = this.contentDisplay.getBackground();

			if (oldBgDrawable != null) {
				oldBgDrawable.setCallback(null);

				if ((oldBgDrawable instanceof BitmapDrawable)) {
					((BitmapDrawable) oldBgDrawable).getBitmap().recycle();
				}
			}
			this.contentDisplay.removeAllViews();
			this.contentDisplay = null;
		}

		if (this.toolsBar != null) {
			this.toolsBar.clearPanels();
			this.toolsBar.release();
			this.toolsBar = null;
		}

		if (this.pageFlipWidget != null) {
			this.pageFlipWidget = null;
		}

		if (this.slideMenuView != null) {
			this.slideMenuView.release();
			this.slideMenuView = null;
		}

		if (this.viewFlags != null) {
			this.viewFlags.clear();
			this.viewFlags = null;
		}

		if (this.currentContent != null) {
			this.currentContent = null;
		}

		if (this.clockTimer != null) {
			this.clockTimer.cancel();
			this.clockTimer.release();
			this.clockTimer = null;
		}

		if (this.flipAnimationLayout != null) {
			this.flipAnimationLayout.release();
			this.flipAnimationLayout = null;
		}

		this.closing = true;
		this.md5 = null;
		this.gestureDetector = null;
		this.displaySettingView = null;
		this.progressView = null;
		this.contentListener = null;
		this.menuListener = null;
		this.pageListener = null;
		this.gestureListener = null;
		System.gc();

		// A queued hide message is removed before the handler is dropped; startHideTimer and
		// cancelHideTimer do nothing once it is null.
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(3);
		}
		this.messageHandler = null;
		this.initListener = null;

		releaseHeadSetListener();
	}

	private void finishOtherReaders() {
		if (ComicReader.getInstance() != null) {
			ComicReader.getInstance().finish();
		}

		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().finish();
		}

		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}

		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}

		if (MnPaperReader.getInstance() != null)
			MnPaperReader.getInstance().finish();
	}

	/**
	 * Builds four corner tap regions, each 2 × ratio of the width wide and ratio of the height
	 * tall, and the middle region between them. Example: 1080 × 1920 with 0.167 gives corners 360
	 * wide and 320 tall, right corners starting at x 719, bottom corners at y 1599, and
	 * contentRect (360, 320, 719, 1599).
	 */
	private void updateViewRects(float rectRatio) {
		Rect topLeftRect = new Rect(0, 0, (int) (this.screenWidth * rectRatio * 2.0F),
				(int) (this.screenHeight * rectRatio));
		Rect bottomLeftRect = new Rect(0, (int) (this.screenHeight * (1.0F - rectRatio)),
				(int) (this.screenWidth * rectRatio * 2.0F), this.screenHeight);
		Rect topRightRect = new Rect(
				(int) (this.screenWidth * (1.0F - 2.0F * rectRatio)), 0,
				this.screenWidth, (int) (this.screenHeight * rectRatio));
		Rect bottomRightRect = new Rect(
				(int) (this.screenWidth * (1.0F - 2.0F * rectRatio)),
				(int) (this.screenHeight * (1.0F - rectRatio)),
				this.screenWidth, this.screenHeight);

		if (this.pageFlipWidget != null) {
			this.pageFlipWidget.setPageSize(this.screenWidth, this.screenHeight);
			this.pageFlipWidget.setPageRects(topLeftRect, bottomLeftRect, topRightRect, bottomRightRect);
		}

		this.contentRect = new Rect(topLeftRect.right, topLeftRect.bottom, topRightRect.left, bottomRightRect.top);

		this.toolsBar.setScreenSize(this.screenWidth,
				this.screenHeight);
	}

	/**
	 * Needs a file path and a page. Stores the chapter id, trimmed chapter name, the offset inside
	 * the chapter and a summary of chapter name plus page text. Example: page offset 5200 in a
	 * chapter starting at 5000 stores "200". Epub, umd and txt are saved the same way; other types
	 * only log.
	 */
	protected void saveLocalBookmark() {
		if (com.obletec.bplusc.util.StringUtil
				.isEmpty(this.filePath)) {
			return;
		}
		if (this.currentContent == null) {
			return;
		}

		String chapterName = this.currentContent.getChapterName();
		if ((chapterName != null) && (chapterName.length() != 0)) {
			chapterName = chapterName.trim() + "  ";
		} else {
			chapterName = "";
		}
		if (BookTypeUtil.getFileType(this.filePath)
				.equalsIgnoreCase("epub"))
			com.obletec.bplusc.bookshelf.BookShelfDao.getInstance().updateLocalBookmark(this.filePath,
					this.currentContent.getChapterId(),
					chapterName.trim(),
					String.valueOf(this.currentContent.getOffset() - this.currentContent.getChapterOffset()), chapterName
							+ this.contentDisplay.getPageSummary());
		else if ((BookTypeUtil.getFileType(this.filePath)
				.equalsIgnoreCase("umd"))
				|| (BookTypeUtil.getFileType(this.filePath).equalsIgnoreCase("txt"))) {
			com.obletec.bplusc.bookshelf.BookShelfDao.getInstance().updateLocalBookmark(this.filePath,
					this.currentContent.getChapterId(),
					chapterName.trim(),
					String.valueOf(this.currentContent.getOffset() - this.currentContent.getChapterOffset()), chapterName
							+ this.contentDisplay.getPageSummary());
		} else {
			Logger.debug("LocalBookReader",
					"Error: such type is not supported now!");
		}
		Logger.debug("LocalBookReader", " after update addLocalBookMark mFilePath="
				+ this.filePath + ", mChapterOffset="
				+ String.valueOf(this.currentContent.getChapterOffset()) + ",href= "
				+ this.currentContent.getHref() + ", mOffsetInChapter="
				+ this.offsetInChapter);
	}

	/**
	 * Preset books store the absolute page offset in the preset bookmark and then record the book
	 * in the system bookmarks through addBookToShelf2.
	 */
	private void saveRecentBook() {
		if (com.obletec.bplusc.util.StringUtil
				.isEmpty(this.filePath)) {
			return;
		}
		if (this.currentContent == null) {
			return;
		}
		this.noteText = this.currentContent.getChapterName();
		if ((this.noteText != null) && (this.noteText.length() != 0)) {
			this.noteText = (this.noteText.trim() + "  ");
		} else {
			this.noteText = "";
		}

		com.obletec.bplusc.bookshelf.BookShelfDao.getInstance().updatePresetBookmark(1, this.contentId,
				this.currentContent.getChapterId(),
				this.noteText + this.contentDisplay.getPageSummary(),
				this.currentContent.getOffset(), "");

		addBookToShelf2();
	}

	/**
	 * Builds the system bookmark for the current preset book. Logged-in users are stored under
	 * their user id, others under the fixed id "00001"; the summary and book name have their
	 * single quotes escaped. Expects currentContent to be set, as saveRecentBook checks.
	 */
	private void addBookToShelf2() {
		if (RecentlyReadMoreActivity.exitCount == RecentlyReadMoreActivity.enterCount) {
			RecentlyReadMoreActivity.enterCount += 1;
		}
		com.obletec.bplusc.daoframework.SystemBookmark mSB = new com.obletec.bplusc.daoframework.SystemBookmark();
		String userName = null;
		if (com.obletec.bplusc.login.LoginModel.isLoggedIn()) {
			userName = AppConfig.getUserId();
		} else {
			userName = "00001";
		}

		if (this.bigLogoUrl != null)
			mSB.setBigLogo(this.bigLogoUrl);
		if (this.currentContent.getChapterId() != null) {
			mSB.setChapterId(this.currentContent.getChapterId());
		}
		if (this.noteText != null) {
			mSB.setContentSummary(com.obletec.bplusc.util.StringUtil
					.escape(this.noteText + this.contentDisplay.getPageSummary(), '\''));
			mSB.setChapterName(this.noteText);
		}
		mSB.setContentId(this.contentId);
		if (this.bookName != null)
			mSB.setContentName(com.obletec.bplusc.util.StringUtil.escape(this.bookName, '\''));
		mSB.setContentType("1");
		mSB.setSyncStatus("0");
		mSB.setOffset(Long.valueOf(this.currentContent.getOffset()));
		if (this.smallLogoUrl != null) {
			mSB.setSmallLogo(this.smallLogoUrl);
		}
		mSB.setLastReadTime(Long.valueOf(System.currentTimeMillis()));
		mSB.setUserId(userName);

		com.obletec.bplusc.book.SystemBookmarkManager.getInstance().saveBookmark(mSB);
	}

	/**
	 * Deletes the system bookmark keyed by contentId, when there is one.
	 */
	final void removeBookFromShelf() {
		if (this.contentId != null)
			com.obletec.bplusc.book.SystemBookmarkManager.getInstance().deleteByKey(this.contentId);
	}

	/**
	 * Re-binds the progress panel, turns the chapter name on even for txt books and re-paginates.
	 */
	public void refreshPageContent() {
		if (this.progressView != null) {
			this.progressView.bindChapterInfo(this.currentContent, false,
					this.progressForward);
		}
		this.contentDisplay.setShowChapterName(true);
		reloadPage();
	}

	/**
	 * Creates the loading dialog, with ReaderCancelListener as its cancel task, only when none is
	 * kept, and shows it if hidden.
	 */
	final void showTtsDialog() {
		if (this.dialog == null) {
			this.dialog = new com.obletec.bplusc.app.LoadingDialog(this);
			((com.obletec.bplusc.app.LoadingDialog) this.dialog)
					.setLoadTask(new ReaderCancelListener(this));
		}

		if (!this.dialog.isShowing())
			this.dialog.show();
	}

	final void dismissDialog() {
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
		}
		this.dialog = null;
	}

	/**
	 * Stores the flag in AppConfig, shows theme 5 at night and the day theme otherwise, updates
	 * the tools bar, then sets the panel's play state: playing only while read-aloud is on, not
	 * paused, and the engine state is neither "3" nor "4". Returns true in every case.
	 */
	boolean setNightMode(boolean nightMode) {
		this.nightMode = nightMode;

		AppConfig.setNightMode(this.nightMode);
		if (this.nightMode) {
			com.obletec.bplusc.settings.NightModeSettings.setNightMode(true);
			this.contentDisplay.setTheme(5);
			this.chapterList.setTheme(5);
		} else {
			com.obletec.bplusc.settings.NightModeSettings.setNightMode(false);
			this.contentDisplay.setTheme(this.themeIndex);
			this.chapterList.setTheme(this.themeIndex);
		}

		this.toolsBar.setNightMode(this.nightMode);
		refreshNightMode();

		if (this.ttsMoreView != null) {
			boolean ttsPaused = true;
			if (this.speechSynthesizer != null) {
				String pausePlayState = this.speechSynthesizer
						.getParameter("tts_play_state");
				ttsPaused = (pausePlayState.equals("3"))
						|| (pausePlayState.equals("4"));
			}
			this.ttsMoreView.setPlayState(
					(this.ttsActive) && (!this.ttsPaused) && (!ttsPaused),
					false, (this.ttsActive) && (!this.ttsPaused) && (!ttsPaused));
		}

		return true;
	}

	@Override
	public void closeChapterList() {
		this.contentLayout.closeMenu();
	}

	/**
	 * handleIntent fills tocEntry from the chapter list intent; the chapter is then opened at its
	 * start and drawn.
	 */
	@Override
	public void turnToChapterFromList(Intent intent) {
		Logger.debug("LocalBookReader", "LocalBookReader turnToChapterFromList");
		handleIntent(intent);

		if (!this.toolsBar.isHidden()) {
			this.toolsBar.toggle();
		}

		this.offsetInChapter = 0;
		if (this.pageLoader != null) {
			this.currentContent = this.pageLoader.openChapter(
					this.tocEntry, true);
		}
		renderCurrentPage();
	}

	@Override
	public void onChapterListBack() {
		this.contentLayout.closeMenu();
	}

	private boolean isOnlineBook() {
		return false;
	}

	private void applyScreenBrightness() {
		int b = this.brightness;

		ContentResolver resolver = getContentResolver();
		try {
			b = Settings.System.getInt(resolver, "screen_brightness");
		} catch (Exception e) {
			e.printStackTrace();
			b = this.brightness;
		}

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = (Float.valueOf(b) / 255.0F);
		getWindow().setAttributes(params);

		params.screenBrightness = (this.brightness / 255.0F);
		getWindow().setAttributes(params);
	}

	/**
	 * Reloads only when the name changes; name must not be null.
	 */
	public void setFontName(String name) {
		if (!name.equals(this.fontName)) {
			this.fontName = name;
			if (this.contentDisplay != null) {
				this.contentDisplay.setFontName(name);
			}
			reloadPage();
		}
	}

	/**
	 * Null names count as not installed.
	 */
	private boolean isFontAvailable(String name) {
		boolean result = false;
		if (name != null) {
			result = LocalFontManager.getInstance().hasFontName(name);
		}
		return result;
	}

	public void refreshNightMode() {
		if (this.toolsBar != null) {
			this.toolsBar.updateTheme();
		}
		this.nightMode = AppConfig.isNightMode();
	}

	/**
	 * Sends one text to the engine. Empty text marks restartPending and turns the page, so the
	 * next render starts speech on the following page. Otherwise speed, voice and engine type
	 * (cloud when networkVoice is set) are applied, a non-zero start code is shown to the user,
	 * the state is marked playing and saved, and audio focus is requested unless
	 * autoStartListening was cleared for this one call.
	 */
	protected void speakText(String text) {
		this.lastSpokenPosition = -1;

		if (this.speechSynthesizer == null)
			return;
		this.restartPending = false;

		if (!TextUtils.isEmpty(text)) {
			this.speechSynthesizer.setParameter("spd",
					String.valueOf(this.voiceSpeed));
			if (this.ttsMoreView != null) {
				// The request is shown at once, before the engine reports that speech began.
				this.ttsRequested = true;
				this.ttsMoreView.setPlayState(
						true, this.ttsRequested, this.ttsActive);
			}

			this.speechSynthesizer.setParameter("voice_name",
					getVoiceName());
			int code;
			if ((this.networkVoice) || (!initSpeechUtility())) {
				this.speechSynthesizer.setParameter("engine_type", "cloud");

				this.speechSynthesizer.setParameter("book_type",
						getBookTypeName(this.filePath));
				this.speechSynthesizer.setParameter("book_title", this.bookTitle);
				com.obletec.bplusc.util.DeviceInfo.setReadingBook(this.bookTitle,
						getBookTypeName(this.filePath));

				code = this.speechSynthesizer
						.startSpeaking(text, this.synthesizerListener);
				if (code != 0) {
					Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
				}

			} else {
				this.speechSynthesizer.setParameter("engine_type", "local");

				this.speechSynthesizer.setParameter("book_type",
						getBookTypeName(this.filePath));
				this.speechSynthesizer.setParameter("book_title", this.bookTitle);
				com.obletec.bplusc.util.DeviceInfo.setReadingBook(this.bookTitle,
						getBookTypeName(this.filePath));

				code = this.speechSynthesizer
						.startSpeaking(text, this.synthesizerListener);
				if (code != 0) {
					Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
				}

			}

			ReaderSettingsManager.getInstance(this).showPlaying();
			this.ttsActive = true;
			this.ttsPaused = false;
			saveTtsSettings();
			if (this.autoStartListening) {
				ListeningBookManager.getInstance(
						getApplicationContext()).requestAudioFocus(true);
			} else
				this.autoStartListening = true;
		} else {
			// nothing left to read on this page: move on and let the next render continue speaking
			this.restartPending = true;
			turnToNextPage();
		}
	}

	/**
	 * Decides engine and voice from the settings and installed resources. The cloud engine is used
	 * when it was chosen, or no local resource exists, and the network is connected; a stored
	 * local id 10 or 11 then becomes cloud voice 1. Otherwise a stored 11 with the male resource
	 * keeps 11, then the female resource gives 10, then the male gives 11, and with neither voice
	 * 1 stays on the cloud engine. Example: cloud stored, offline, only the female resource gives
	 * 10 locally.
	 */
	private void loadTtsVoiceSettings() {
		this.voiceSpeed = AppConfig.getTtsSpeed();

		boolean hasMovAm = PluginChecker.hasMaleVoiceRes();
		boolean hasMovPm = PluginChecker.hasFemaleVoiceRes();
		boolean onlineVoice = AppConfig.isTtsOnline();

		if ((onlineVoice) || ((!hasMovAm) && (!hasMovPm))) {
			if (NetworkState.getInstance().isConnected()) {
				this.networkVoice = true;
				AppConfig.setTtsOnline(true);
				this.voiceType = AppConfig.getTtsVoice();
				if ((this.voiceType == 11)
						|| (this.voiceType == 10))
					this.voiceType = 1;
			} else {
				onlineVoice = false;
			}
		}
		if (!onlineVoice) {
			if (AppConfig.getTtsVoice() == 11) {
				if (hasMovAm) {
					this.voiceType = 11;
					this.networkVoice = false;
				} else if (hasMovPm) {
					this.voiceType = 10;
					this.networkVoice = false;
				} else {
					this.voiceType = 1;
					this.networkVoice = true;
				}
			} else if (hasMovPm) {
				this.voiceType = 10;
				this.networkVoice = false;
			} else if (hasMovAm) {
				this.voiceType = 11;
				this.networkVoice = false;
			} else {
				this.voiceType = 1;
				this.networkVoice = true;
			}
		}
	}

	/**
	 * Persists engine type, speed and voice id in one commit.
	 */
	final void saveTtsSettings() {
		AppConfig.setTtsOnline(this.networkVoice);
		AppConfig.setTtsSpeed(this.voiceSpeed);
		AppConfig.setTtsVoice(this.voiceType);
		AppConfig.commit();
	}

	/**
	 * Switches between the cloud and local engine. Cloud with a connection just rebuilds the
	 * engine. Cloud while offline stops with a network hint when PluginChecker.hasNetwork() is
	 * false; otherwise it, like a request for local, falls back to an installed local voice
	 * (keeping the current one when its resource exists) or opens resource management when none is
	 * installed. Example: cloud voice 3, only the female resource, request for local gives voice
	 * 10.
	 */
	void setNetworkVoiceFlag(boolean onlineVoice) {
		if (onlineVoice != this.networkVoice) {
			if ((!onlineVoice)
					|| (!NetworkState.getInstance()
							.isConnected())) {
				if (onlineVoice) {
					if (!PluginChecker.hasNetwork()) {
						Toast.makeText(this,
								com.solraren.client.R.string.network_error_hint, Toast.LENGTH_LONG)
								.show();
						return;
					}
					Toast.makeText(this,
							com.solraren.client.R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG)
							.show();
				}

				boolean hasMovAm = PluginChecker.hasMaleVoiceRes();
				boolean hasMovPm = PluginChecker.hasFemaleVoiceRes();

				if ((hasMovAm) || (hasMovPm)) {
					this.networkVoice = false;

					if ((this.voiceType == 11) && (hasMovAm)) {
						this.voiceType = 11;
					} else if ((this.voiceType == 10) && (hasMovPm)) {
						this.voiceType = 10;
					} else if (!hasMovAm) {
						this.voiceType = 10;
					} else {
						this.voiceType = 11;
					}

					restartSpeechEngine(false);
				} else {
					openTtsManagement(true);
				}
			} else {
				this.networkVoice = onlineVoice;

				restartSpeechEngine(false);
			}
		}
	}

	/**
	 * The option becomes voice id 0 to 11. A local choice returns when already active with its
	 * resource, opens resource management when its resource is missing, and otherwise switches to
	 * it on the local engine. A cloud choice acts only when the id differs: connected, it is
	 * stored and the engine rebuilt; offline, it falls back to a local voice, or only shows the
	 * network hint when PluginChecker.hasNetwork() is false.
	 */
	private void applyVoiceSelection(
			ChapterLoadResult option
	) {
		setAudioFocusState(true);

		boolean localVoice = (option == ChapterLoadResult.LOC_VOICE_FEMALE)
				|| (option == ChapterLoadResult.LOC_VOICE_MALE);

		int voice;

		switch (option) {
		case VOICE_MALE:
			voice = 0;
			break;
		case VOICE_FEMALE:
			voice = 1;
			break;
		case VOICE_NET_XIAOLING:
			voice = 2;
			break;
		case VOICE_NET_XIAOHUI:
			voice = 3;
			break;
		case VOICE_NET_XIAOYING:
			voice = 4;
			break;
		case VOICE_NET_XIAOXIN:
			voice = 5;
			break;
		case VOICE_NET_GUANGDONG:
			voice = 6;
			break;
		case VOICE_NET_SICHUAN:
			voice = 7;
			break;
		case VOICE_NET_DONGBEI:
			voice = 8;
			break;
		case VOICE_NET_HUNAN:
			voice = 9;
			break;
		case LOC_VOICE_FEMALE:
			voice = 10;
			break;
		case LOC_VOICE_MALE:
			voice = 11;
			break;
		default:
			voice = 1;
			break;
		}

		if (localVoice) {
			boolean hasMovAm = PluginChecker.hasMaleVoiceRes();
			boolean hasMovPm = PluginChecker.hasFemaleVoiceRes();
			if ((voice == this.voiceType)
					&& (((this.voiceType == 11) && (hasMovAm)) || ((this.voiceType == 10) && (hasMovPm)))) {
				return;
			}

			if ((!hasMovAm) && (!hasMovPm)) {
				openTtsManagement(true);
			} else {
				this.networkVoice = false;

				if (voice == 11) {
					if (!hasMovAm) {
						openTtsManagement(true);
						return;
					}
					this.voiceType = 11;
				} else if (voice == 10) {
					if (!hasMovPm) {
						openTtsManagement(true);
						return;
					}
					this.voiceType = 10;
				} else if (hasMovPm) {
					this.voiceType = 10;
				} else {
					this.voiceType = 11;
				}

				restartSpeechEngine(false);
			}
		} else if (voice != this.voiceType) {
			this.networkVoice = true;

			if (NetworkState.getInstance().isConnected()) {
				this.voiceChanged = true;

				this.voiceType = voice;
				saveTtsSettings();
				restartSpeechEngine(false);
			} else if (PluginChecker.hasNetwork()) {
				Toast.makeText(this,
						com.solraren.client.R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG)
						.show();
				setNetworkVoiceFlag(false);
			} else {
				Toast.makeText(this, com.solraren.client.R.string.network_error_hint,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Optionally tells the user no local resource was found, then opens the speech resource
	 * management screen.
	 */
	private void openTtsManagement(boolean promptUser) {
		if (promptUser)
			Toast.makeText(this, com.solraren.client.R.string.tts_local_res_not_found, Toast.LENGTH_LONG)
					.show();
		Intent intent = new Intent(this, TTSManagement.class);
		startActivity(intent);
	}

	/**
	 * Cloud ids 0 to 9 map to the engine's cloud voice names and unknown ids to the default one;
	 * on the local engine id 10 picks the female voice name and any other id the male one.
	 */
	private String getVoiceName() {
		String voiceName = "vixy";
		if (this.networkVoice) {
			switch (this.voiceType) {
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
				break;
			}

		} else if (this.voiceType == 10) {
			voiceName = "xiaoyan";
		} else
			voiceName = "xiaofeng";
		return voiceName;
	}

	/**
	 * Stops the engine, clears the text highlight and marks read-aloud off; with no engine only
	 * the controller and the restart flags are reset.
	 */
	final void stopReading() {
		if (this.speechSynthesizer != null) {
			this.speechSynthesizer.stopSpeaking();
			this.contentDisplay.clearHighlight();

			this.ttsActive = false;
			if (this.ttsMoreView != null) {
				this.ttsMoreView.setPlayState(this.ttsActive, false,
						this.ttsActive);
			}
		}
		if (this.speakController != null) {
			this.speakController.reset();
		}
		this.restartPending = false;
		this.lastSpokenPosition = -1;
	}

	protected void setVoiceSpeed(int speed) {
		this.voiceSpeed = speed;
	}

	/**
	 * Returns null without a page or for BookPage content. Binds the controller to the page if it
	 * has none, then asks for the resume text when backward is true and the start text otherwise.
	 */
	private String getPageText(boolean backward, boolean byPoint) {
		String text = null;

		if ((this.currentContent == null)
				|| ((this.currentContent instanceof com.obletec.bplusc.reader.content.BookPage))) {
			return text;
		}
		if (this.speakController != null) {
			if (this.speakController.pageContent == null) {
				this.speakController.bindContent(this.currentContent);
			}

			if (backward)
				text = this.speakController.getResumeText(this.currentContent);
			else
				text = this.speakController.getStartText(this.currentContent);
		}
		return text;
	}

	/**
	 * Replaces the engine: the old one is destroyed, then a local engine loads the male resource
	 * file for voice 11 and the female one otherwise, or a cloud engine is made. The engine's own
	 * focus requests are turned off, as focus goes through ListeningBookManager. With delay false
	 * reading resumes through restartReading; with true it starts from the page's start text.
	 */
	private void restartSpeechEngine(boolean delay) {
		ReaderSettingsManager.getInstance(this).setChapterTitle(
				getCurrentChapterTitle());
		this.ttsActive = false;
		if (this.ttsMoreView != null) {
			this.ttsMoreView.setPlayState(this.ttsActive, false,
					this.ttsActive);
		}
		ChapterLoadResult timerOption = this.ttsMoreView
				.getVoiceItem(this.voiceType);
		Setting.setLocationEnable(false);

		if (this.speechSynthesizer != null) {
			this.speechSynthesizer.destroy();
		}

		if (!this.networkVoice) {
			initSpeechUtility();
			String resPath = "/sdcard/Reader_solraren/TTS/Female/Resource_xiaoyan.irf";
			if (this.voiceType == 11) {
				resPath = "/sdcard/Reader_solraren/TTS/Male/Resource_xiaofeng.irf";

			}

			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,
					this.initListener);
			this.speechSynthesizer.setParameter("engine_type", "local");
			this.speechSynthesizer.setParameter("engine_start", "tts");
			this.speechSynthesizer.setParameter("tts_res_path",
					buildTtsResourcePath(resPath));
		} else {
			this.speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,
					this.initListener);
			this.speechSynthesizer.setParameter("engine_type", "cloud");
		}
		this.speechSynthesizer.setParameter("request_audio_focus", "false");
		if (this.ttsMoreView != null) {
			this.ttsMoreView.selectVoice(timerOption);
		}
		setVoiceSpeed(this.voiceSpeed);
		this.ttsActive = true;

		if (!delay)
			restartReading();
		else
			this.startTtsPlayback();
		startHideTimer();
	}

	/**
	 * The resource path from ResourceUtil followed by ",voice_name=" and the current voice name.
	 */
	private String buildTtsResourcePath(String resPath) {
		StringBuffer tmp = new StringBuffer();
		tmp.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.path, resPath));
		tmp.append(",").append("voice_name=" + getVoiceName());
		return tmp.toString();
	}

	/**
	 * Pauses the engine and shows paused; ttsPaused itself is set by the engine's onSpeakPaused
	 * callback. The restart flags are cleared even when nothing was playing.
	 */
	public void pauseTtsPlayback() {
		if ((this.ttsActive) && (this.speechSynthesizer != null)) {
			this.speechSynthesizer.pauseSpeaking();
			ReaderSettingsManager.getInstance(this).showPaused();
			if (this.ttsMoreView != null) {
				this.ttsMoreView
						.setPlayState(false, false, this.ttsActive);
			}
		}

		this.restartPending = false;
		this.lastSpokenPosition = -1;
	}

	/**
	 * Closes a reader dialog, then, while read-aloud is on, speaks again from the controller's
	 * resume text on the current page; used after speed and voice changes and when playback comes
	 * back after a call or focus loss.
	 */
	final void restartReading() {
		if ((this.readerDialog != null) && (this.readerDialog.isShowing())) {
			this.readerDialog.dismiss();
		}

		if ((this.ttsActive) && (this.speechSynthesizer != null)) {
			this.speechSynthesizer.stopSpeaking();
			String text = getPageText(true, false);
			setNextTextParameter();

			speakText(text);
		}
	}

	/**
	 * "0401" selects the local male voice and "0402" the local female one; the local engine is
	 * requested first, and the panel is created when neither it nor read-aloud exists.
	 */
	public void onVoiceSelected(String voiceId) {
		if ((this.ttsMoreView == null) && (!this.ttsActive))
			showTtsMoreView(false);
		setNetworkVoiceFlag(false);

		if ("0401".equals(voiceId))
			applyVoiceSelection(ChapterLoadResult.LOC_VOICE_MALE);
		else if ("0402".equals(voiceId))
			applyVoiceSelection(ChapterLoadResult.LOC_VOICE_FEMALE);
	}

	/**
	 * Sends message 1 with the error code after 2 seconds, only while read-aloud is on; the
	 * handler shows the code and stops reading.
	 */
	private void sendErrorMessage(int errorCode) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("errorCode", errorCode);
		msg.setData(data);

		msg.what = 1;

		if (this.ttsActive)
			this.messageHandler.sendMessageDelayed(msg, 2000L);
	}

	/**
	 * Closes the tools bar when a read-aloud panel is the current item, animated only while this
	 * activity is in front; the hide timer is cancelled whenever the bar is open.
	 */
	final void onTtsButtonClick() {
		if ((this.toolsBar == null) || (this.toolsBar.isHidden()))
			return;
		ChapterLoadResult buttonId = this.toolsBar
				.getCurrentItem();
		if ((buttonId == ChapterLoadResult.TTSBUTTON)
				|| (buttonId == ChapterLoadResult.TTSSECLET)
				|| (buttonId == ChapterLoadResult.TTSTIMER)) {
			if (getCurrentActivity() == this)
				this.toolsBar.toggle();
			else
				this.toolsBar.hideWithoutAnimation();
		}

		cancelHideTimer();
	}

	/**
	 * Pauses for a ringing call and remembers whether speech was playing.
	 */
	@Override
	public void onPhoneRing() {
		if (this.ttsActive) {
			this.pausedBySystem = this.pausedBySystem || !this.ttsPaused;
			pauseTtsPlayback();
		}
	}

	@Override
	public void onPhoneIdle() {
		// Resumes after the call when the call paused speech, or speech was not paused, and
		// read-aloud is still on.
		boolean resume = (this.pausedBySystem || !this.ttsPaused) && this.ttsActive;
		this.pausedBySystem = false;
		if (resume)
			restartReading();
	}

	/**
	 * Trimmed chapter name of the page shown, "" when there is no page or name.
	 */
	private String getCurrentChapterTitle() {
		String chaptername = "";
		if (this.currentContent != null) {
			chaptername = this.currentContent.getChapterName();
			if (chaptername == null) {
				chaptername = "";
			} else {
				chaptername = chaptername.trim();
			}

		}

		return chaptername;
	}

	/**
	 * Listens for the focus lost and focus granted broadcasts and for interruptions from the
	 * listening manager.
	 */
	private void registerAudioFocusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc");
		filter.addAction("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc");

		this.audioFocusReceiver = new AudioFocusReceiver(this);
		registerReceiver(this.audioFocusReceiver, filter);

		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(this.focusListener);
	}

	/**
	 * Focus loss pauses and remembers playing speech. A grant resumes under the same rule as
	 * onPhoneIdle, with autoStartListening cleared around restartReading so speakText does not
	 * request focus again while the grant is handled.
	 */
	private void onAudioFocusBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {
			if (this.ttsActive) {
				this.pausedBySystem = this.pausedBySystem || !this.ttsPaused;
				pauseTtsPlayback();
			}
		} else if ((action.equals("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc"))
				&& (this.pausedBySystem || !this.ttsPaused) && (this.ttsActive)) {
			this.pausedBySystem = false;
			this.autoStartListening = false;
			restartReading();
			this.autoStartListening = true;
		}
	}

	/**
	 * Unregisters the receiver once and removes the interruption listener.
	 */
	private void unregisterAudioFocusReceiver() {
		if (this.audioFocusReceiver != null) {
			unregisterReceiver(this.audioFocusReceiver);
			this.audioFocusReceiver = null;
		}
		ListeningBookManager.getInstance(getApplicationContext()).setFocusListener(
				(com.obletec.bplusc.reader.listeningbook.FocusListener) null);
	}

	private void registerReaderEvents() {
		ReaderSettingsManager.getInstance(this).setEventListener(this.readerEventListener);
	}

	private void unregisterReaderEvents() {
		ReaderSettingsManager.getInstance(this).dismiss();
	}

	/**
	 * Pushes the chapter title, and while read-aloud is on the playing or paused state, to
	 * ReaderSettingsManager.
	 */
	void syncTtsState() {
		ReaderSettingsManager.getInstance(this).setChapterTitle(
				getCurrentChapterTitle());

		if (this.ttsActive) {
			if (!this.ttsPaused) {
				ReaderSettingsManager.getInstance(this).showPlaying();
			} else {
				ReaderSettingsManager.getInstance(this).showPaused();
			}
		}
	}

	/**
	 * Starts reading the page shown with the controller's start text. Returns when the page,
	 * controller, engine or display is missing. A paused engine is stopped first, the controller
	 * is reset and bound to the page, and the following text is preloaded before speaking.
	 */
	public synchronized void startTtsPlayback() {
		if ((this.currentContent == null) || (this.speakController == null)
				|| (this.speechSynthesizer == null)
				|| (this.contentDisplay == null))
			return;
		this.skipRefresh = false;
		this.restartPending = false;

		this.contentDisplay.clearHighlight();
		if (this.ttsPaused) {
			this.speechSynthesizer.stopSpeaking();
		}

		this.speakController.reset();
		this.speakController.bindContent(this.currentContent);

		this.ttsActive = true;

		String text = getPageText(false, false);
		setNextTextParameter();

		speakText(text);
	}

	/**
	 * Speaks again from the resume text when read-aloud is on, paused, or the engine state is "2"
	 * or "0". Expects the engine to exist.
	 */
	public synchronized void restartSpeaking() {
		String ttsPlayState = this.speechSynthesizer
				.getParameter("tts_play_state");
		if ((!this.ttsActive) && (!ttsPlayState.equals("2"))
				&& (!ttsPlayState.equals("0")) && (!this.ttsPaused))
			return;
		this.speechSynthesizer.stopSpeaking();

		String text = getPageText(true, false);
		setNextTextParameter();
		speakText(text);
	}

	/**
	 * Hands the engine the text after the current segment as "next_text", together with book type
	 * and title; returns when the loader, engine or controller is missing.
	 */
	public synchronized void setNextTextParameter() {
		if ((this.pageLoader == null) || (this.speechSynthesizer == null)
				|| (this.speakController == null)) {
			return;
		}

		if (!this.networkVoice) {
		}
		String nextText = this.speakController
				.getNextText(this.currentContent);

		this.speechSynthesizer.setParameter("next_text", nextText);

		this.speechSynthesizer.setParameter("book_type", getBookTypeName(this.filePath));
		this.speechSynthesizer.setParameter("book_title", this.bookTitle);
		com.obletec.bplusc.util.DeviceInfo.setReadingBook(this.bookTitle,
				getBookTypeName(this.filePath));
	}

	/**
	 * Speech stops and the intent is read; the book is reopened only when both the old and new
	 * paths are known and differ, so the same book keeps its position.
	 */
	protected void reloadFromIntent(Intent intent) {
		stopReading();
		String oldPath = this.filePath;
		handleIntent(intent);
		if ((oldPath == null) || (this.filePath == null)
				|| (oldPath.equals(this.filePath)))
			return;
		if (this.chapterList != null)
			this.chapterList.clearChapters();
		openBook();
		ReaderSettingsManager.getInstance(this).dismiss();
	}

	/**
	 * Builds the parameter string and creates the speech utility on each call; returns true.
	 */
	final boolean initSpeechUtility() {
		StringBuffer params = new StringBuffer();
		params.append("appid=YOUR_APP_ID");
		params.append(",besturl_search=0,server_url=" + "http://tts.example/msp.do");
		params.append(",lib_name=msc_heyuedu");

		SpeechUtility.createUtility(this, params.toString());

		return true;
	}

	/**
	 * Only txt, epub and umd are reported; other types and a null path give "".
	 */
	private String getBookTypeName(String filePath) {
		String bookTypeName = "";
		if (filePath != null) {
			String type = BookTypeUtil.getFileType(filePath);
			if (("txt".equals(type)) || ("epub".equals(type))
					|| ("umd".equals(type)))
				bookTypeName = type;
		}
		return bookTypeName;
	}

	/**
	 * The panel is created once, sized to the screen width and density. Opening it fresh, while
	 * hidden or while another panel shows, rebinds the chapter and resets the progress action;
	 * tapping the same showing button keeps its state.
	 */
	void showProgressView(
			ChapterLoadResult buttonId) {
		if (this.progressView == null) {
			this.progressView = new ReaderProgressView(this.context);
			this.progressView.onPageScroll(this.displayMetrics.widthPixels,
					this.displayMetrics.density);

			this.progressView.setProgressListener(this.progressActionListener);

			this.toolsBar.addPanel(this.progressView);
		}

		this.progressVisible = false;

		if ((!this.toolsBar.isPanelShowing())
				|| (this.toolsBar.getCurrentItem() != buttonId)) {
			this.progressView.bindChapterInfo(this.currentContent, false,
					this.progressForward);
			this.lastProgressAction = null;
			this.progressAction = null;

			this.progressView.onModeChanged(false);
		}

		this.toolsBar.showPanel(this.progressView, buttonId, false);
	}

	/**
	 * Nothing is shown when there is no download record or its extraInfo is null.
	 */
	final void showPresetBookDialog() {
		com.obletec.bplusc.book.model.BookInfo mainBookInfo = com.obletec.bplusc.book.DownloadDataManager
				.getInstance().getTaskByKey(this.contentId);
		if ((mainBookInfo != null) && (mainBookInfo.extraInfo != null)) {
			// A book whose extraInfo lacks "isPreSetBook=1" is already fully downloaded, so only
			// a toast is shown.
			if (!mainBookInfo.extraInfo.contains("isPreSetBook=1")) {
				Toast.makeText(
						this,
						com.solraren.client.R.string.preset_book_full_downloaded,
						Toast.LENGTH_SHORT).show();
				return;
			}

			com.obletec.bplusc.bookshelf.dialog.PresetBookDialog
					.newInstance(mainBookInfo).showDialog(getSupportFragmentManager(), "preset");
		}
	}

	/**
	 * Non-preset books count as txt; a preset book counts only when its download record has a txt
	 * file path.
	 */
	private boolean isTxtPresetBook() {
		boolean result = true;
		if (this.presetBook) {
			com.obletec.bplusc.book.model.BookInfo mainBookInfo = com.obletec.bplusc.book.DownloadDataManager
					.getInstance().getTaskByKey(this.contentId);
			if ((mainBookInfo == null) || (mainBookInfo.filePath == null)
					|| (!BookTypeUtil
							.getFileType(mainBookInfo.filePath).equalsIgnoreCase(
									"txt")))
				result = false;
		}
		return result;
	}

	/**
	 * Same reference as getInstance.
	 */
	public static LocalBookReader getReader() {
		return instance;
	}

	public boolean isClosing() {
		return this.closing;
	}

	/**
	 * Headset plug events reach LocalHeadSetCallback until releaseHeadSetListener unregisters them
	 * in clear.
	 */
	private void initHeadSetListener() {
		this.headSetListener = new HeadSetPlugListenner(this.context,
				new LocalHeadSetCallback(this));
	}

	private void releaseHeadSetListener() {
		if (this.headSetListener != null) {
			this.headSetListener.unregister();
			this.headSetListener = null;
		}
	}

	/**
	 * Restarts the 6 second countdown after which message 3 hides the tools bar; does nothing once
	 * clear has dropped the handler.
	 */
	public void startHideTimer() {
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(3);
			this.messageHandler.sendEmptyMessageDelayed(3, 6000L);
			this.hidePending = true;
		}
	}

	public void cancelHideTimer() {
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(3);
			this.hidePending = false;
		}
	}

	/**
	 * Tapping the running timer cancels it. Otherwise the button becomes milliseconds, minutes ×
	 * 60 × 1000, so TIMER90 gives 5,400,000, and the clock is started with that length. clockTimer
	 * must already exist; showTtsMoreView creates it.
	 */
	private void setTimerMode(
			ChapterLoadResult buttonId
	) {
		if ((this.timerSelection != null) && (this.timerSelection == buttonId)) {
			cancelTimer();
		} else {
			switch (buttonId) {
			case TIMER10:
				this.timerMillis = 600000L;
				break;
			case TIMER20:
				this.timerMillis = 1200000L;
				break;
			case TIMER30:
				this.timerMillis = 1800000L;
				break;
			case TIMER60:
				this.timerMillis = 3600000L;
				break;
			case TIMER90:
				this.timerMillis = 5400000L;
				break;
			case TIMER120:
				this.timerMillis = 7200000L;
				break;
			default:
				break;
			}

			if (this.ttsMoreView != null) {
				this.ttsMoreView.selectTimer(buttonId);
			}

			this.clockTimer.start(this.timerMillis);

			this.timerSelection = buttonId;
		}
	}

	/**
	 * Stops the clock, clears the panel's timer choice and forgets the selection.
	 */
	final void cancelTimer() {
		if (this.clockTimer != null) {
			this.clockTimer.cancel();
		}

		if (this.ttsMoreView != null) {
			this.ttsMoreView.clearTimer();
		}

		this.timerSelection = null;
		this.timerRunning = false;
	}

	/**
	 * After finishing, a book opened from the shelf starts the closing animation with the item
	 * location, the md5 as image path, the file path, and whether a page was shown so the shelf
	 * item can be updated.
	 */
	final void closeReader() {
		finish();
		if (this.fromBookshelf && bookshelfItemLocation != null){
			Intent intent = new Intent(this, BookOpenAnimation.class);
			intent.putExtra("open_book_animation", false);
			intent.putExtra("bookshelf_item_location", bookshelfItemLocation);
			intent.putExtra("image_path", md5);
			intent.putExtra(filePathKey, filePath);
			intent.putExtra("need_update_shelf_item", readerReady);
			startActivity(intent);
		}
	}

	/**
	 * Reports the display settings once per creation; brightness is sent under two keys.
	 */
	private void reportPageParameters() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("dayNight", this.nightMode ? "Night" : "Day");
		param.put("Birightness", "" + AppConfig.getBrightness());
		param.put("textSize", "" + this.textSize);
		param.put("theme", "" + this.themeIndex);
		param.put("style", "" + AppConfig.getStyleId());
		param.put("effect", "" + AppConfig.getPageEffect());
		param.put("font", AppConfig.getFontName());
		param.put("screen", "" + AppConfig.getBrightness());
		com.obletec.bplusc.util.Analytics.trackEvent(this, "bookReaderPage_pageParameters", param, 0);
	}

	/**
	 * Begins one cloud or local reading event per session, only while read-aloud plays and is not
	 * paused.
	 */
	final void recordTtsStart() {
		if ((this.ttsUsageLogged) || (!this.ttsActive) || (this.ttsPaused))
			return;
		this.ttsUsageLogged = true;
		if (this.networkVoice)
			com.obletec.bplusc.util.Analytics.beginEvent("bookReaderPage_TTS_networkReading");
		else
			com.obletec.bplusc.util.Analytics.beginEvent("bookReaderPage_TTS_localReading");
	}

	/**
	 * Ends the event begun by recordTtsStart with voice, speed and timer, sending "noChange" for
	 * any value equal to the previous report. Example: a first session at speed 50 sends "50"; a
	 * second at 50 sends "noChange"; a third at 60 sends "60".
	 */
	final void recordTtsStop() {
		if (!this.ttsUsageLogged) {
			return;
		}
		this.ttsUsageLogged = false;

		String voice = getVoiceName();
		String speed = "" + this.voiceSpeed;
		String timer = getTimerName();

		String eVoice = voice;
		if ((this.lastVoice != null) && (this.lastVoice.equals(voice)))
			eVoice = "noChange";
		this.lastVoice = voice;

		String eSpeed = speed;
		if ((this.lastSpeed != null) && (this.lastSpeed.equals(speed)))
			eSpeed = "noChange";
		this.lastSpeed = speed;

		String eTimer = timer;
		if ((this.lastTimer != null) && (this.lastTimer.equals(timer)))
			eTimer = "noChange";
		this.lastTimer = timer;

		if (this.networkVoice) {
			Map map = new HashMap();
			map.put("voice_net", eVoice);
			map.put("speed_net", eSpeed);
			map.put("timer_net", eTimer);
			com.obletec.bplusc.util.Analytics.endEvent(this, "bookReaderPage_TTS_networkReading", map);
		} else {
			Map map = new HashMap();
			map.put("voice_local", eVoice);
			map.put("speed_local", eSpeed);
			map.put("timer_local", eTimer);
			com.obletec.bplusc.util.Analytics.endEvent(this, "bookReaderPage_TTS_localReading", map);
		}
	}

	/**
	 * Sleep timer name for analytics; a selection not listed here, or no timer, gives "others".
	 */
	private String getTimerName() {
		String actualTimer = "others";
		if (this.timerSelection != null) {
			switch (this.timerSelection) {
			case TIMER10:
				actualTimer = "minutes_10";
				break;
			case TIMER30:
				actualTimer = "minutes_30";
				break;
			case TIMER60:
				actualTimer = "minutes_60";
				break;
			case TIMER120:
				actualTimer = "minutes_120";
				break;
			default:
				break;
			}

		}
		return actualTimer;
	}

	/**
	 * The navigation bar height decides whether a size change matters: pages are laid out again on
	 * the first measure or when the height changes by exactly that amount. Example: height 1920,
	 * bar 144, new height 1776 relayouts; a change of 600 is ignored. A running flip is aborted,
	 * buffers, tap regions and page size follow the new size, and the page reloads now when the
	 * widget is idle or at the next render otherwise.
	 */
	final void updateLayoutSize() {
		if (this.contentLayout == null) {
			return;
		}
		int myWidth = NavigationBarUtil.getNavigationBarHeight(this.context);
		int oldHeight = this.screenHeight;
		int newHeight = this.contentLayout.getHeight();
		// only relayout on the first measure or when the height changed by exactly the navigation bar height
		boolean madeRoom = (myWidth > 0) && (oldHeight != newHeight)
				&& (Math.abs(oldHeight - newHeight) == myWidth);
		if ((madeRoom) || (!this.sizeMeasured)) {
			if (this.pageFlipWidget != null) {
				this.pageFlipWidget.abortFlip();
			}
			if (this.readerReady) {
				this.relayoutPending = true;
			}
			this.screenWidth = this.contentLayout.getWidth();
			this.screenHeight = this.contentLayout.getHeight();
			if (this.contentDisplay != null) {
				this.contentDisplay.setLayoutParams(new LinearLayout.LayoutParams(
						this.screenWidth, this.screenHeight));
			}

			if (PageBufferPool.getInstance() != null) {
				PageBufferPool.getInstance().resize(
						this.screenWidth, this.screenHeight);
			}
			updateViewRects(0.167F);

			if (this.contentDisplay != null) {
				this.contentDisplay.setPageSize(this.screenWidth, this.screenHeight);
			}

			if ((this.readerReady) && (this.pageFlipWidget != null)
					&& (this.pageFlipWidget.isIdle())) {
				relayoutIfNeeded();
			}
			this.sizeMeasured = true;
		}
	}

	/**
	 * Does nothing while closing; otherwise clears the pending flag and re-paginates once a page
	 * has been shown.
	 */
	final void relayoutIfNeeded() {
		if (this.closing) {
			return;
		}
		this.relayoutPending = false;
		if (this.readerReady) {
			reloadPage();
		}
	}

	/**
	 * The engine and sleep timer are released as soon as the activity finishes, before onDestroy;
	 * clear then finds them null and skips them.
	 */
	@Override
	public void finish() {
		super.finish();
		this.closing = true;
		if (this.speechSynthesizer != null) {
			recordTtsStop();
			stopReading();
			this.speechSynthesizer.stopSpeaking();
			this.speechSynthesizer.destroy();
			this.speechSynthesizer = null;
		}
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer.release();
			clockTimer = null;
		}
	}

	/**
	 * Requests or gives up audio focus; a request also sends the focus-taken action through the
	 * listening manager.
	 */
	private void setAudioFocusState(boolean getFocus) {
		ListeningBookManager.getInstance(getApplicationContext()).requestAudioFocus(getFocus);
		if (getFocus)
			ListeningBookManager.getInstance(this.context)
					.sendAction(
							"action_audiofucusnamager_getcom.solraren.client");
	}

	/**
	 * Applies a choice made in the reader's panels: fonts, font size, themes, line formats, page
	 * effects, day/night, read-aloud voices and sleep timers.
	 */
	final void onSettingEvent(ChapterLoadResult option) {
		// Routes each option to its handler; the day/night button flips the mode and lays the
		// pages out again, and options not listed are ignored.
		switch (option) {
		case FONTSYSTEM:
		case FONTSONGDYNASTY:
		case FONTPRINTED:
		case FONTGROUP:
		case FONTBLACK:
			changeFontFamily(option);
			break;
		case INCREASEBUTTON:
		case DECREASEBUTTON:
			changeFontSize(option);
			break;
		case THEMEWHITE:
		case THEMEGREEN:
		case THEMESHEEPSKIN:
		case THEMEPINK:
		case THEMEDARK:
			changeTheme(option);
			break;
		case FORMATCOMPACT:
		case FORMATLOOSE:
			changeLineFormat(option);
			break;
		case FLIPNONE:
			setPageAnimation(0);
			break;
		case FLIPSIMULATE:
			setPageAnimation(1);
			break;
		case FLIPSMOOTH:
			setPageAnimation(2);
			break;
		case FLIPTRANSLATE:
			setPageAnimation(3);
			break;
		case DAYMODEBUTTON:
			setNightMode(!this.nightMode);
			resumeReading();
			break;
		case TIMER10:
		case TIMER20:
		case TIMER30:
		case TIMER60:
		case TIMER90:
		case TIMER120:
			setTimerMode(option);
			break;
		case VOICE_FEMALE:
		case VOICE_MALE:
		case VOICE_NET_XIAOLING:
		case VOICE_NET_XIAOYING:
		case VOICE_NET_XIAOXIN:
		case VOICE_NET_XIAOHUI:
		case VOICE_NET_DONGBEI:
		case VOICE_NET_GUANGDONG:
		case VOICE_NET_HUNAN:
		case VOICE_NET_SICHUAN:
		case LOC_VOICE_FEMALE:
		case LOC_VOICE_MALE:
			applyVoiceSelection(option);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the book once the page widget has its size; before that the pages could not be laid
	 * out.
	 */
	private static final class PageLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
		final LocalBookReader reader;

		PageLayoutListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Runs on every layout pass; firstLoad lets it act once, and the size is measured before
		 * openBook so the page buffers already fit the screen.
		 */
		public void onGlobalLayout() {
			if (reader.firstLoad && !reader.closing && reader.filePath != null && reader.pageFlipWidget != null
					&& reader.pageFlipWidget.getWidth() > 0) {
				reader.firstLoad = false;
				reader.updateLayoutSize();
				reader.openBook();
			}
		}
	}

	/**
	 * Follows size changes of the content layout.
	 */
	private static final class ContentLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
		final LocalBookReader reader;

		ContentLayoutListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Lets updateLayoutSize decide, on each layout pass before closing, whether the new size
		 * needs a relayout.
		 */
		public void onGlobalLayout() {
			if (!reader.closing) {
				reader.updateLayoutSize();
			}
		}
	}

	/**
	 * Message 1 reports a speech error (errorCode), message 3 hides the tools bar.
	 */
	private static final class LocalMessageHandler extends Handler {
		final LocalBookReader reader;

		LocalMessageHandler(LocalBookReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(reader, "语音合成失败,错误码: " + msg.getData().getInt("errorCode"), Toast.LENGTH_SHORT).show();
				reader.stopReading();
				break;
			case 3:
				// The countdown is over, so a later touch does not re-arm it.
				reader.hidePending = false;
				if ((reader.toolsBar != null) && (!reader.toolsBar.isHidden())) {
					reader.toolsBar.toggle();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Follows the speech engine: a page read to its end goes on with the next page, errors are
	 * reported through the message handler.
	 */
	private static final class LocalSynthesizerListener implements SynthesizerListener {
		final LocalBookReader reader;

		LocalSynthesizerListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * The engine started: read-aloud is marked playing and the reading event begun.
		 */
		public void onSpeakBegin() {
			reader.ttsActive = true;
			reader.ttsPaused = false;
			reader.recordTtsStart();
			// the request is answered: the panel offers pause
			if (reader.ttsMoreView != null) {
				reader.ttsMoreView.setPlayState(true, false, true);
			}
		}

		public void onSpeakPaused() {
			reader.ttsPaused = true;
			ReaderSettingsManager.getInstance(reader).showPaused();
		}

		public void onSpeakResumed() {
			reader.ttsPaused = false;
			ReaderSettingsManager.getInstance(reader).showPlaying();
		}

		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			reader.lastSpokenPosition = beginPos;
		}

		/**
		 * An error goes through the delayed error message. A clean end while playing stops at the
		 * last page or without a loader, and otherwise sets restartPending and turns the page, so
		 * renderCurrentPage reads the next one. A paused or stopped session does nothing.
		 */
		public void onCompleted(com.iflytek.cloud.SpeechError error) {
			if (error != null) {
				reader.sendErrorMessage(error.getErrorCode());
			} else if (reader.ttsActive && !reader.ttsPaused) {
				if ((reader.pageLoader == null) || reader.pageLoader.isLastPage()) {
					reader.stopReading();
				} else {
					reader.restartPending = true;
					reader.turnToNextPage();
				}
			}
		}
	}

	private static final class LocalInitListener implements InitListener {
		final LocalBookReader reader;

		LocalInitListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * A failed engine start is reported like a speech error, which is shown only while
		 * read-aloud is on.
		 */
		public void onInit(int code) {
			if (code != 0) {
				reader.sendErrorMessage(code);
			}
		}
	}

	/**
	 * The radio started playing: read-aloud pauses.
	 */
	private static final class LocalFocusListener implements com.obletec.bplusc.reader.listeningbook.FocusListener {
		final LocalBookReader reader;

		LocalFocusListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Pauses read-aloud when it is on; unlike a call, it does not set pausedBySystem.
		 */
		public void onInterrupted() {
			if (reader.ttsActive) {
				reader.pauseTtsPlayback();
			}
		}
	}

	/**
	 * The read-aloud sleep timer: when it runs out, reading pauses.
	 */
	private static final class LocalClockCallback implements ClockCallback {
		final LocalBookReader reader;

		LocalClockCallback(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Each tick marks the timer as running.
		 */
		public void onProgress(long leftTime) {
			reader.timerRunning = true;
		}

		/**
		 * Reading pauses and the timer selection is cleared.
		 */
		public void onPlaybackError(com.obletec.bplusc.reader.listeningbook.ClockTimer clock) {
			reader.pauseTtsPlayback();
			reader.cancelTimer();
		}
	}

	/**
	 * The speed bar of the read-aloud panel: value is the new speed.
	 */
	private static final class LocalReaderPageListener implements ReaderPageListener {
		final LocalBookReader reader;

		LocalReaderPageListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * A new speed is stored and reading restarts from the resume text so it applies at once;
		 * the panel's hide countdown starts again.
		 */
		public void onPagePositionChanged(int percent, int value) {
			reader.setVoiceSpeed(value);
			reader.saveTtsSettings();
			reader.restartReading();
			reader.startHideTimer();
		}
	}

	private static final class LocalPageChangeListener implements com.obletec.bplusc.reader.widget.PageChangeListener {
		final LocalBookReader reader;

		LocalPageChangeListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Progress moves go to jumpToOffset; a chapter index outside the loader's catalog is
		 * ignored.
		 */
		public void onPageProgress(int chapterIndex, int progress) {
			reader.jumpToOffset(progress);
		}

		public void onPageSelected(int chapterIndex) {
			if ((reader.pageLoader != null) && (chapterIndex >= 0) && (chapterIndex < reader.pageLoader.getCatalog().size())) {
				reader.currentContent = reader.pageLoader.openChapter(reader.pageLoader.getCatalog().get(chapterIndex), true);
				reader.renderCurrentPage();
			}
		}

		public void onActionSelected(ChapterLoadResult load) {
			reader.onSettingEvent(load);
		}
	}

	/**
	 * Media buttons: toggle or pause read-aloud.
	 */
	private static final class LocalReaderEventListener implements ReaderEventListener {
		final LocalBookReader reader;

		LocalReaderEventListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * A media button toggle acts like the panel's play button.
		 */
		public void onToggle() {
			reader.ttsEventListener.onAction(ChapterLoadResult.TTSPLAYBUTTON);
		}

		public void onPauseToggle() {
			if (reader.ttsActive) {
				reader.pauseTtsPlayback();
			}
		}
	}

	private static final class AudioFocusReceiver extends BroadcastReceiver {
		final LocalBookReader reader;

		AudioFocusReceiver(LocalBookReader reader) {
			this.reader = reader;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Focus broadcasts are handled on the activity.
			reader.onAudioFocusBroadcast(context, intent);
		}
	}

	/**
	 * Unplugging the headset pauses read-aloud.
	 */
	private static final class LocalHeadSetCallback implements com.obletec.bplusc.reader.HeadSetCallback {
		final LocalBookReader reader;

		LocalHeadSetCallback(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Only unplugging while read-aloud is on pauses it.
		 */
		public void onHeadSetPlugged(boolean plugged) {
			if (!plugged && reader.ttsActive) {
				reader.pauseTtsPlayback();
			}
		}
	}

	/**
	 * The chapter list slid open (the tools bar hides) or closed (the list hides).
	 */
	private static final class LocalSlideListener implements com.obletec.bplusc.reader.ContentSlideListener {
		final LocalBookReader reader;

		LocalSlideListener(LocalBookReader reader) {
			this.reader = reader;
		}

		public void onSlideStateChanged(boolean open) {
			if (open) {
				if ((reader.toolsBar != null) && (!reader.toolsBar.isHidden())) {
					reader.toolsBar.hideWithoutAnimation();
				}
			} else if (reader.chapterList != null) {
				reader.chapterList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives the speech controller the page after the one on screen, so its text can be handed to
	 * the engine ahead of time.
	 */
	private static final class LocalSpeakListener implements AnimationEndListener {
		final LocalBookReader reader;

		LocalSpeakListener(LocalBookReader reader) {
			this.reader = reader;
		}

		@Override
		public BookNoteContent readMoreData() {
			return reader.pageLoader != null ? reader.pageLoader.peekNextPage() : null;
		}
	}

	/**
	 * The brightness bar: value is the new brightness.
	 */
	private static final class LocalLightListener implements ReaderPageListener {
		final LocalBookReader reader;

		LocalLightListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Passes through setBrightness, which clamps and stores the value.
		 */
		public void onPagePositionChanged(int percent, int value) {
			reader.setBrightness(value);
		}
	}

	/**
	 * The sleep timer chosen in the timer panel.
	 */
	private static final class LocalTtsTimerListener implements com.obletec.bplusc.reader.book.TtsTimerCallback {
		final LocalBookReader reader;

		LocalTtsTimerListener(LocalBookReader reader) {
			this.reader = reader;
		}

		/**
		 * Timer choices go through onSettingEvent into setTimerMode.
		 */
		public void onTimerSelected(ChapterLoadResult timer) {
			reader.onSettingEvent(timer);
		}
	}
}
