/*
 * Runs the app's main screen: it starts the download service, sets global configuration and the
 * channel id, and shows either a welcome page or a splash image first. After that it hosts a
 * SlidingView whose screen 0 is the local bookshelf and screen 1 is the bookstore. currentTab2
 * records which screen is active and decides where key, search and title-bar events go. The static
 * activeInstance and isCleaning pair makes sure only one instance runs, marks when the main
 * content has replaced the startup page, and gates resource release in clear() and onDestroy().
 * exitApp() pauses downloads, saves state and pops every activity.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.RadioStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.WelcomeInfoManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.bookstore.BookStoreMainView;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.daoframework.ImageInfo;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.gexin.GexinSdkMsgReceiver;
import com.obletec.bplusc.gexin.GexinStatUploader;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.SmsAckManager;
import com.obletec.bplusc.login.UserInfoParser;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginConstants;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.ProgressDialog2;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookReaderHelper;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.dictionary.DictionaryManager;
import com.obletec.bplusc.reader.fm.OnProgramSelectedListener;
import com.obletec.bplusc.reader.fm.RadioFMActivity;
import com.obletec.bplusc.reader.fm.RadioFMService;
import com.obletec.bplusc.reader.listeningbook.BookItem;
import com.obletec.bplusc.reader.listeningbook.ListenPlayer;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager2;
import com.obletec.bplusc.reader.listeningbook.MiniPlayerView;
import com.obletec.bplusc.reader.listeningbook.PlaybackCallback;
import com.obletec.bplusc.reader.listeningbook.PlayerBroadcaster;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.ScreenChangeListener;
import com.obletec.bplusc.reader.ui.mainscreen.SlidingView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchLauncher;
import com.obletec.bplusc.settings.NightModeSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.BookshelfMenuView;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.FloatingCoinView;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.ExternalWebPage;
import com.obletec.bplusc.web.FilterWebView;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.obletec.bplusc.websearch.WebSearchResultPage;
import com.obletec.sdk.core.SdkInitializer;
import com.solraren.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only one live instance is kept. A second onCreate while activeInstance is alive and not
 * finishing finishes itself at once, and the teardown in onDestroy and clear returns early for any
 * instance that is not activeInstance.
 */
public class LocalMainActivity extends SuperAbstractActivity implements View.OnClickListener, TitleBarClickListener {
    /**
     * Launcher broadcast actions. sendShortcutBroadcast removes shortcuts with the first one, and
     * installLauncherShortcut creates the app's shortcut with the second.
     */
    private final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Used as a class simple name: addLauncherShortcuts builds packageName + "." + loadingTag as
     * the component of a shortcut to remove.
     */
    private final String loadingTag = "Loading";

    /**
     * Set by initWelcomePage when DeviceInfo reports a first start. While it is true,
     * initBookShelfView and showBookShelfOrBookStore keep the shelf as the opening screen.
     * showBookShelfOrBookStore clears it once the user is logged in.
     */
    boolean firstStart = false;
    private final String selfPackageName = "com.solraren.client";
    /**
     * Set to true only in onCreate, when no channel id was stored yet and the resource value is
     * written as the default.
     */
    private boolean sloganShown = false;
    /**
     * Tip requests raised in onActivityResult when the remind page returns with resultCode 0.
     * handleSmsWakeup reads them, shows at most one tip dialog and clears the flag it used.
     */
    private boolean showShelfTip = false;
    private boolean showStoreTip = false;
    /**
     * Becomes true once the sliding main view is on screen. Before that, startLoginActivity only
     * records pendingLogin, and the two places that finish startup replay the login request.
     */
    private boolean startupFinished = false;
    /**
     * Set as the last step of exitApp before the activities are popped. It is volatile so other
     * threads that poll isExiting see the change without locking.
     */
    private volatile boolean exiting = false;
    private boolean ignoreOffice;
    public boolean listeningActive = false;
    /**
     * Set when launched from an office update notice. onResume then starts the external office
     * reader once, provided startTts, ignoreOffice and skipNextResume are all false.
     */
    boolean openOfficeReader;
    private boolean pendingLogin = false;
    private boolean remindShown = false;
    /**
     * Set by onNewIntent just before it opens content, so that the very next onResume does not
     * also start the office reader. onResume clears it every time it runs.
     */
    private boolean skipNextResume;
    private boolean startTts;
    private boolean fromOfficeNotice;

    public boolean fromDownloadNotice;
    public boolean fromSharePage;

    private ImageView splashImage;
    private Bitmap splashBitmap;
    DownloadTask downloadPresenter;
    private ProgressDialog2 bookshelfTipDialog;
    private ProgressDialog2 scrawlDialog;
    private ProgressDialog2 bookstoreTipDialog;
    /**
     * Handed to SlidingView to receive its screen messages. clear() removes every pending message
     * and drops the reference, so nothing is delivered after teardown.
     */
    private Handler uiHandler = new SlidingViewHandler(this);
    private MiniPlayerView miniPlayer;

    /**
     * The newest radio record from RadioStore, loaded in handleLaunchIntent. It drives the
     * title-bar listening icon and the RadioFMActivity launch whenever listeningState is not 1.
     */
    RadioInfo fmPlayingInfo;

    BookStoreMainView bookStoreView;
    private MainCenterBookShelfView bookShelfView;
    private CMTitleBar titleBar;

    Context appContext;
    /**
     * Static handle to the running instance, read by getInstance, LocalBookShelf construction and
     * the teardown gates. clear() sets it back to null.
     */
    private static LocalMainActivity activeInstance;
    private SlidingView slidingView;
    /**
     * Registered on appContext by registerReceiver. unregisterReceiver unregisters it and then
     * nulls it, so a second unregister call does nothing.
     */
    private BroadcastReceiver playbackReceiver = new ListeningBookReceiver(this);
    ScreenChangeListener mainScreenListener = new MainScreenListener(this);
    LocalLoginUtil smsWakeupManager;
    RadioButton listeningRadio = null;

    public MainPageBottomNavigationView bottomNavigation;
    public LocalBookShelf bookShelfController;
    WelcomePageView welcomeView;  // 欢迎页面
    private WelcomeCallbackBase mediaCallback = new LocalWelcomeCallback(this);
    private boolean needRefresh;

    /**
     * 0 means the bookshelf screen and 1 means the bookstore screen. It is written by the show*
     * methods and by dispatchKeyEvent, which resyncs it from SlidingView.getCurrentScreen on MENU.
     */
    int currentTab2 = 0;
    /**
     * Static flag. onCreate resets it to false, and showMainContent or the remind-page result sets
     * it to true. While it is false, initAfterStartup does its work and clear/onDestroy skip
     * teardown. While it is true, a plain onNewIntent pops the other activities.
     */
    private static boolean isCleaning;
    /**
     * Saved in onSaveInstanceState. When a recreated activity restores true, onCreate neither
     * shows the welcome page nor restarts the download service.
     */
    public boolean hasShownWelcome = false;
    /**
     * True once initWelcomePage has put WelcomePageView on screen. initAfterStartup then skips the
     * 2-second WelcomeHandler timer that the splash path relies on.
     */
    private boolean welcomeShown; // 是否显示欢迎页
    /**
     * Set when the stored user channel is empty at creation. onResume re-reads the channel on each
     * resume, and on the first non-empty value it notifies the bookstore once and clears this
     * flag.
     */
    private boolean channelMissing = false;

    StartupTasks startupTasks = new StartupTasks();

    /**
     * Static value that onCreate resets to true. clear() sends it as the OFFLINE_DOWNLOAD_FLAG
     * extra of the offline-download broadcast.
     */
    public static boolean offlineDownloadFlag = true;

    private BookItem listeningBook;
    private VoiceSearchLauncher voiceSearchHelper;

    public final String logTag = "LocalMainActivity";
    private String contentId;
    private String chapterId;

    /**
     * Snapshot of the current listening programme, filled by loadListeningInfo or
     * refreshFengmianAPI. onListeningClickListener forwards these values as extras to
     * ListeningBookActivity.
     */
    private String chapterName = "";
    private String bookName = "";
    private String bigLogo = null;
    private String pageId;
    private String blockId;
    private String playPageId;
    private String userChannel;
    private String searchKeyword;	//书城搜索关键字
    public boolean autoSlide = true;
    int chapterNum = 0;

    /**
     * onVoiceSearchText appends the URL-encoded keyword and fixed query parameters to this prefix.
     */
    private final String searchUrlPrefix = "http://wap.reader.example/rbc/p/t_search.jsp?";

    private final int searchRequestCode = 1001;

    /**
     * Result of PlayerBroadcaster.getPlayType(). A value of 1 selects the audiobook player branch
     * in onResume, updateTitleBarFind and onListeningClickListener; any other value selects the FM
     * radio branch.
     */
    int listeningState; // 听书模块状态标记

    /**
     * When true, showBookShelfOrBookStore no longer forces the bookstore screen on a normal
     * launch.
     */
    boolean storeOpened = false;

    /**
     * Set by onActivityResult when startup finishes with no network, in place of starting
     * BookPreloadThread.
     */
    private boolean searchShown = false;

    public String getUserChannel() {
        return userChannel;
    }

    /**
     * Startup order matters here. requestWindowFeature must run before any setContentView.
     * initAppState provides appContext and activeInstance to the later steps. bookStoreView must
     * exist before initBookShelfView, and the SlidingView must exist before initAfterStartup can
     * switch screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo.refresh();
        Analytics.recordTime(Logger.getStartTag());
        LocalMainActivity.offlineDownloadFlag = true;

        // 已有未结束的主界面实例时直接关闭当前实例
        if (activeInstance != null && !activeInstance.isFinishing()) {
            finish();
            return;
        }
        // isCleaning is static, so a value left by an earlier instance in the same process would
        // otherwise skip initAfterStartup and turn on teardown too early.
        isCleaning = false;

        // Copies the persisted statistics setting into the global Analytics switch on every
        // creation.
        if (AppConfig.isStatisticsEnabled()) {
            Analytics.enabled = true;
        } else {
            Analytics.enabled = false;
        }
        Logger.debug("mainlife", "<LocalMainActivity>onCreate--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());

        // Read before startDownloadService is called further down, then handed to ShowFlagRunnable
        // on its own thread.
        boolean tryrunning = DownloadContentService.running;
        UpgradeDialog.isShowing = false;

        EventTracker.getInstance().onEvent(this, "start_app", "sa_start_app");
        Analytics.recordTime("time_startClient");
        ErrorReporter.init(Logger.logPath);
        ColorUtil.init(getApplicationContext());
        DeviceInfo.setContext(getApplicationContext());

        AbsPresenter.setActive(true);
        NetworkState.getInstance().register();

        // The no-title feature has to be requested before the first setContentView, which
        // initWelcomePage or initSplashPage may call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setBackgroundDrawableResource(R.color.white);
        AppConfig.setNightMode(NightModeSettings.readNightMode(this));
        AppConfig.setNightModeLevel(NightModeSettings.readNightModeLevel(this));
        AppConfig.save();
        // Uses the stored channel id when there is one. Otherwise the channel_id resource becomes
        // both the stored value and the HTTP terminal id, and sloganShown is set.
        if (null != AppConfig.getChannelId()) {
        	HttpUtils.setTerminalId(AppConfig.getChannelId());
        } else {
        	setSloganShown(true);
        	AppConfig.setChannelId(this.getResources().getString(R.string.channel_id));
        	HttpUtils.setTerminalId(this.getResources().getString(R.string.channel_id));
        }
        // An empty user channel means it has not arrived yet. channelMissing makes onResume check
        // again later.
        userChannel = AppConfig.getUserChannel();
        if (userChannel.equals("")) {
            channelMissing = true;
        }
        Analytics.setChannel(this.getResources().getString(R.string.channel_id));
        Analytics.setReportEnabled(true);
        // Sends the default display's pixel size to HttpUtils, which needs it for later requests.
        initScreenMetrics();
        SdkInitializer.init(this);

        // Only a recreated activity has saved state. hasShownWelcome stays false on a fresh
        // launch.
        if (savedInstanceState != null) {
            hasShownWelcome = savedInstanceState.getBoolean("mHasShowWelcomeView", false);
        }

        // checkStartTts may start TTSManagement right away, and then returns false so no welcome
        // or splash page is built behind it.
        boolean startStuff = checkStartTts(getIntent());

        // Skipped after recreation, because the startup page was already shown and the service
        // already started. The download service starts even when the TTS path suppressed the
        // welcome page.
        if (!hasShownWelcome) {
            if (startStuff) {
                initWelcomePage();
            }
            startDownloadService();
        }

        // appContext is still null until this runs. The later steps, including openWebPage,
        // initBookShelfView and handleLaunchIntent, all depend on it.
        initAppState();
        new Thread(new ShowFlagRunnable(this, tryrunning)).start();

        LocalLoginUtil.getInstance(this).requestServerConfig(this);

        // Created before initBookShelfView, which calls initView on it and takes the bottom
        // navigation from it.
        bookStoreView = new BookStoreMainView(this);
        voiceSearchHelper = new VoiceSearchLauncher(this, "LocalMainActivity", "");
        voiceSearchHelper.setCallback(this);

        // Marks the shelf as neither refreshed nor synced, so this session refreshes and syncs it
        // again.
        resetBookShelfFlags();
        initBookShelfView();

        // Has to follow initBookShelfView, because handleLaunchIntent can call showBookStore or
        // showBookShelf, and both use slidingView.
        initAfterStartup();
        // copyJsAssets skips files that already exist, so when initAfterStartup calls it again
        // only missing files are written.
        copyJsAssets(this, "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/" + selfPackageName + "/jquery/");
        // Written again here even though initAppState already set it, so getInstance returns this
        // activity once creation is done.
        activeInstance = this;

        // 注册听书广播
        registerPlaybackReceiver();
        // Loads the current listening state, registers the playback receiver on appContext, and
        // then starts startupTasks.
        startupTasks.start();
    }

    public void setSloganShown(boolean sloganShown) {
		this.sloganShown = sloganShown;
	}

    public boolean isSloganShown() {
		return sloganShown;
	}

    private void resetBookShelfFlags() {
    	AppConfig.setBookShelfRefreshed(false);
        AppConfig.setBookShelfSynced(false);
    }

    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        HttpUtils.setScreenResolution(dm.widthPixels, dm.heightPixels);
    }

    /**
     *  显示欢迎页或闪屏页.
     */
    private void initWelcomePage() {
        // Counts how many times the welcome page has been shown. Together with the check below, it
        // limits the page to three showings.
        int welcomeCount = AppConfig.getWelcomeShowCount();

        List<ImageInfo> imageList = new ArrayList<ImageInfo>();
        try {
            Logger.info("LocalMainActivity", "isFirstStartApp = " + DeviceInfo.isFirstStartApp());
            // On a first start, the cached welcome records are deleted only when a LoginPage.png
            // image exists. firstStart and the persisted first-launch flag are set either way.
            if (DeviceInfo.isFirstStartApp()) {
                // 第一次启动应用，清除欢迎页记录
                if(hasLoginPage()) {
                	WelcomeInfoManager.getInstance().deleteAll();
                }

                // The persisted flag and the firstStart field are both set, because other code
                // reads the stored value while this activity reads the field.
                AppConfig.setFirstLaunch(true);
                firstStart = true;
            }
			// If an exception is thrown, imageList stays the empty list created above, which leads
			// to the splash page.
			imageList = WelcomeInfoManager.getInstance().queryAll();
        } catch (Exception e) {
            Logger.error("welcome", "[LocalMainActivity] initWelcomePage Exception e = " + e.toString());
        }
        // 有欢迎页图片且显示次数未满时显示欢迎页
        if (imageList != null && !imageList.isEmpty() && BookCoverCache.getBitmap(imageList.get(0).getImageUrl()) != null && welcomeCount < 3) {
        	// The welcome page needs at least one record, a cached bitmap for the first record's
        	// image URL, and a count below 3. With counts 0, 1 and 2 the page is shown and the
        	// count goes to 1, 2 and 3; at 3 the splash page is used from then on.
        	welcomeView = new WelcomePageView(this, mediaCallback);
            setContentView(welcomeView);

            welcomeShown = true;
            AppConfig.setWelcomeShowCount(welcomeCount + 1);
        }else { // 否则显示闪屏页
        	initSplashPage();
        }
        // Runs after whichever page was chosen.
        StoragePaths.cleanup();
    }

    /**
     *  初始化闪屏页.
     */
    private void initSplashPage() {
        // Builds a full-screen image with a small link icon pinned to the bottom-right corner. The
        // icon stays GONE unless a login-page image is shown and a link URL is configured.
        RelativeLayout pageLayout = new RelativeLayout(this);
        splashImage = new ImageView(this);
        splashImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageLink = new ImageView(this);
        RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.welcome_link_width) ,(int) this.getResources().getDimension(R.dimen.welcome_link_hight));
        linkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        linkParams.bottomMargin=this.getResources().getDimensionPixelSize(R.dimen.welcome_link_margin_bottom);
        imageLink.setLayoutParams(linkParams);
        imageLink.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.welcome_page_icon));
        imageLink.setVisibility(View.GONE);

        // 设置点击监听跳转至某一链接
        String linkUrl = AppConfig.getWelcomeLinkUrl();
        // The click listener is always attached, but a user can only tap it when the branch below
        // makes the icon visible.
        imageLink.setOnClickListener(new OpenStringClickListener(this, linkUrl));

        // A downloaded LoginPage.png that has not expired takes the place of the bundled splash
        // background.
        if (hasLoginPage() && !AppConfig.isLoginPageExpired()) {
            BitmapDrawable db = loadLoginPageBitmap();
            if (db != null) {
                splashImage.setBackgroundDrawable(db);
                if (!StringUtil.isEmpty(linkUrl)) {
                    imageLink.setVisibility(View.VISIBLE);
                }
            } else {
                splashImage.setBackgroundDrawable(createDefaultSplash());
            }
        } else {
            // With no usable login-page image, the stored login-page id is reset to "-1" and the
            // page is disabled before the default splash is shown.
            AppConfig.setLoginPageId("-1");
            AppConfig.setLoginPageEnabled(false);
            splashImage.setBackgroundDrawable(createDefaultSplash());
        }
        pageLayout.addView(splashImage);
        pageLayout.addView(imageLink);
        setContentView(pageLayout);
    }

    /**
     * URLs that pass FilterWebView.isUrlValide open in CommonWebPage with the bookstore title
     * icon, and all other URLs open in ExternalWebPage. The call uses appContext, so it only works
     * between initAppState and clear.
     */
    void openWebPage(String url) {
        if (FilterWebView.isUrlValide(url)) {
            Intent intent = new Intent(appContext, CommonWebPage.class);
            intent.putExtra("URL", url);
            intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
            appContext.startActivity(intent);
        } else {
            Intent intent = new Intent(appContext, ExternalWebPage.class);
            intent.putExtra("LOADING_URL_TAG", url);
            appContext.startActivity(intent);
        }
    }

    /**
     * The controller singleton is created with this activity before the service starts, and
     * shouldReleaseResources is set to false before startService is called.
     */
    private void startDownloadService() {
        DownloadContentController.getInstance(this);
        Intent intent = new Intent(this, DownloadContentService.class);
        DownloadContentService.shouldReleaseResources = false;

        startService(intent);
    }

    /**
     * When queryLocal is false, stored book tasks are marked as paused first. Plugin downloads get
     * pause requests in every case.
     */
    final void pauseDownloads(boolean queryLocal) {
    	// 暂停正在下载和等待中的任务
        if (!queryLocal) {
            // Loads every task whose status column is not 3, sorted on the add-time column.
            List<BookInfo> books = DownloadDataManager.getInstance().queryTasks(DownloadDao.Properties.Status.columnName + " <> 3 ", null,
                    DownloadDao.Properties.AddTime.columnName, false);

            if (books != null && books.size() != 0) {
                for (BookInfo book : books) {
                    // Tasks with contentType "7" are skipped. Only tasks in the STARTING or WAIT
                    // state become PAUSE, and the state is stored as its enum ordinal.
                    if (!"7".equalsIgnoreCase(book.contentType)) {
                        if (book.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal() || book.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
                            book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
                            DownloadDataManager.getInstance().updateTask(book);
                        }
                    }
                }
            }
        }

        // One DownloadTask sends the pause requests for all matching plugins.
        DownloadTask dcpre = new DownloadTask(this, null,
                DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        String[] pluginIds = PluginConstants.PLUGIN_IDS;
        for (String pluginId : pluginIds) {
        	// A plugin is paused only when its config status is "1" or "6". Other plugins are left
        	// as they are.
        	String status = HttpUtils.getConfigValue(pluginId, "status");
        	if("1".equalsIgnoreCase(status) || "6".equalsIgnoreCase(status)) {
                PluginInfoData infodata = PluginChecker.getPlugin(pluginId)
                        .loadInfo(this);
                // Plugins with no loadable info or no plugin id cannot form a request, so they are
                // skipped.
                if (infodata == null || infodata.pluginId == null) {
                    continue;
                }
                String fileSuffix = "";
                // The file suffix comes from the plugin type: "apk" or "zip", and an empty string
                // for any other type.
                switch (infodata.pluginType) {
                    case APK_PLUG_IN:
                        fileSuffix = "apk";
                        break;
                    case ZIP_PLUG_IN:
                        fileSuffix = "zip";
                        break;
                    default:
                        break;
                }
                Logger.verbose("DownloadContentPresenter", " 111  plugin id :" + pluginId);
                BookInfo book = new BookInfo();
                // The task id is the negated hashCode of the plugin id, so the same plugin always
                // maps to the same id. For example, a hashCode of 42 gives -42. Integer.MIN_VALUE
                // stays negative, because negating it overflows back to itself.
                book.taskId = -1 * infodata.pluginId.hashCode();
                book.downloadUrl = infodata.downloadUrl;
                book.contentId = infodata.pluginId;
                book.version = String.valueOf(infodata.versionCode);
                book.bookName = infodata.pluginName;
                book.totalSize = Integer.valueOf(infodata.fileSize);
                Bundle params = new Bundle();
                params.putSerializable("downloadData", book);
                params.putString("file_suffix", fileSuffix);
                params.putString("url", infodata.downloadUrl);
                dcpre.sendRequest(params);
        	}
        }
    }

    private void initAfterStartup() {
        // Runs only while the main content has not yet replaced the startup page, which is the
        // normal case right after onCreate resets isCleaning.
        if (!isCleaning) {
            handleLaunchIntent();

            // The splash path gets a WelcomeHandler message after 2 seconds. When the welcome page
            // is up, nothing is scheduled here.
            if (!welcomeShown) {
                scheduleDelayedTask();
            } else if (null != welcomeView) {
            }
            // Broadcasts a finish request to the listening-book player as part of startup.
            sendListeningFinishBroadcast();
            // Uses appContext, which is the same activity as the earlier call in onCreate, so
            // existing files are not copied again.
            copyJsAssets(appContext, "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/" + selfPackageName + "/jquery/");
            HttpUtils.clearDownloadCache();
        }
    }

    /**
     * Replaces the startup page with the main content. A returning user with a known channel gets
     * the SlidingView at once. Everyone else, including any first start, gets
     * NewFunctionRemindPageActivity with request code 0; its result reaches the default branch of
     * onActivityResult, and resultCode 0 there finishes startup.
     */
    final void showMainContent() {
        // Setting isCleaning first turns on teardown and changes how onNewIntent behaves, even
        // when only the remind page is launched.
        if (!isCleaningUp()) {
            setCleaning(true);
        }

        if (!DeviceInfo.isFirstStartApp() && !AppConfig.getUserChannel().equals("")) {
            // Preloads once when startup sync has not run and the network is up. The flag set
            // afterwards is BookShelfSynced.
            if (!AppConfig.isStartupSynced() && NetworkState.getInstance().isNetworkAvailable()) {
                new PreloadThread(this).start();
                AppConfig.setBookShelfSynced(true);
            }
            // The splash bitmap is recycled only after the content view has been replaced, so the
            // recycled bitmap is never drawn.
            setContentView(slidingView);
            showBookStoreScrawl();
            handleSmsWakeup();
            addLauncherShortcuts();
            recycleSplashImage();

            startupFinished = true;

            // Replays a login request that arrived before startup finished.
            if (pendingLogin) {
                startLoginActivity();
                pendingLogin = false;
            }
        } else {
            // remindShown makes sure the remind page is started at most once per instance.
            if (!remindShown) {
                NewFunctionRemindPageActivity.active = true;
                startActivityForResult(new Intent(appContext,
                        NewFunctionRemindPageActivity.class), 0);
                remindShown = true;
            }
        }
    }

    /**
     * Shows the first-launch guide dialog. It returns early unless this is a first start that did
     * not come from an SMS wakeup.
     */
    private void handleSmsWakeup() {
        AppConfig.init(LocalMainActivity.this);
        if (!DeviceInfo.isFirstStartApp()){
            return;
        }
        if (SMS_wakeup.isFromSms()) {
            return;
        }
        try {
            // Any failure from FileUtils.prepare is ignored, and the tip logic below still runs.
            FileUtils.prepare();
        } catch (Exception e) {
        }
        // 显示引导操作提示窗
        if (currentTab2 == 0 && showShelfTip) {
        	// On the shelf tab with showShelfTip set, any open shelf tip dialog is closed before
        	// type "2" is shown, and the flag is cleared so the tip appears only once.
        	if(null != bookshelfTipDialog && bookshelfTipDialog.isShowing()){
        		bookshelfTipDialog.close();
        		bookshelfTipDialog = null;
        	}
        	// The constructor result is never null, so the show step always runs.
        	bookstoreTipDialog = new ProgressDialog2(this, "2");
            if(null != bookstoreTipDialog){
            	bookstoreTipDialog.show();
                showShelfTip = false;
            }
        } else if (currentTab2 == 1 && showStoreTip) {
        	// The bookstore tab mirrors the shelf branch: it closes an open store tip and shows
        	// type "1", consuming showStoreTip.
        	if(null != bookstoreTipDialog && bookstoreTipDialog.isShowing()){
        		bookstoreTipDialog.close();
        		bookstoreTipDialog = null;
        	}
        	bookshelfTipDialog = new ProgressDialog2(this, "1");
            if(null != bookshelfTipDialog){
            	bookshelfTipDialog.show();
                showStoreTip = false;
            }
        }
    }

    /** 发送听书播放结束的广播 **/
    private void sendListeningFinishBroadcast() {
        // Sent with no extras. Receivers only see the action.
        Intent intent = new Intent();
        intent.setAction("com.solraren.client.linsteningbook.finishliteningself");
        sendBroadcast(intent);
    }

    /**
     * 移除旧的同名快捷方式，并在尚未安装时安装新快捷方式.
     */
    private void addLauncherShortcuts() {
        // Removes two old shortcuts that share the old_app_name label: one pointing at the Loading
        // class and one pointing at this activity's class. It then installs the current shortcut
        // once, and the persisted ShortcutCreated flag blocks any later install.
        sendShortcutBroadcast(DeviceInfo.getContext().getResources()
                .getString(R.string.old_app_name), "com.solraren.client", loadingTag, true);
        sendShortcutBroadcast(DeviceInfo.getContext().getResources()
                .getString(R.string.old_app_name), "com.obletec.bplusc.bookshelf", "LocalMainActivity", false);
        // The flag is saved at once, so the shortcut is not installed again on later launches.
        if (!AppConfig.isShortcutCreated()) {
            installLauncherShortcut();
            AppConfig.setShortcutCreated(true);
            AppConfig.save();
        }
    }

    /**
     * The component class is always packageName + "." + className. For example, ("p", "Loading")
     * gives "p.Loading". isClose only chooses the component's package: the given packageName when
     * true, or this app's getPackageName() when false.
     */
    private void sendShortcutBroadcast(String shortcutName, String packageName, String className, boolean isClose) {
        Intent shortcutIntent = null;
        if (isClose) {
            shortcutIntent = new Intent(Intent.ACTION_MAIN);
            String launchClass = packageName + "." + className;
            shortcutIntent.setComponent(new ComponentName(packageName, launchClass));
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            shortcutIntent = new Intent(Intent.ACTION_MAIN);
            String launchClass = packageName + "." + className;
            shortcutIntent.setComponent(new ComponentName(getPackageName(), launchClass));
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        // The launcher matches the shortcut to remove by both its name and its launch intent, so
        // both extras are needed.
        Intent intent = new Intent(uninstallShortcutAction);// 卸载快捷方式
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        sendBroadcast(intent);
    }

    /**
     * 安装快捷方式"其实就是个广播"
     */
    private void installLauncherShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), LocalMainActivity.class);

        // 设置要进入的类属性
        shortcutIntent.setClass(LocalMainActivity.this, LocalMainActivity.class);
        // The launch intent opens this activity as a launcher entry in a new or reset task.
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The duplicate extra set to false asks the launcher not to add a second shortcut with the
        // same name.
        Intent intent = new Intent(installShortcutAction);
        // 名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 不允许重复创建
        intent.putExtra("duplicate", false);

        // 图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.cmcc_mainmenu_mobilereader);
        // A resource reference is sent for the icon rather than a bitmap.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 发送广播
        sendBroadcast(intent);
    }

    // 完成主activity初始化
    private void initAppState() {
        // appContext is this activity, not the application context. Everything that uses it stays
        // tied to this instance until clear() nulls it.
        appContext = this;
        activeInstance = this;
        // Runs BookshelfInitializer, and then initializes AppConfig with appContext.
        new BookshelfInitializer().init(this);

        AppConfig.init(appContext);
        // A stored text size of 0 means none was ever chosen. It is set to 19 for every screen
        // size and saved, so this block runs only once.
        if (AppConfig.getTextSize() == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            float rsize = width * height;
            if (rsize == 921600 || rsize == 2073600) {
                AppConfig.setTextSize(19);
            } else {
            	AppConfig.setTextSize(19);
            }
            AppConfig.save();
        }
    }

    /**
     * 将js资源从assets复制到目标目录.
     */
    public static void copyJsAssets(Context context, String sourcePath, String targetPath) {

        // Copies three fixed JavaScript assets into targetPath. Names are appended directly to
        // targetPath, so the path must end with a separator.
        String fileName1 = targetPath + "jquery-1.8.2.min.js";
        String fileName2 = targetPath + "zepto.js";
        String fileName3 = targetPath + "b2c-at-client.js";

        // mkdir creates only the last directory. If a parent is missing, the directory is not made
        // and the first FileOutputStream throws, which the catch below handles.
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdir();
        }

        try {
            int byteread = 0;
            // The 7 KB buffer is shared by all three copies.
            byte[] buffer = new byte[1024*7];

            // A file is copied only when it does not exist yet. An existing file is never
            // overwritten, even if the asset has changed.
            File file1 = new File(fileName1);
            if (!file1.exists()) {
                InputStream inStream = context.getResources().getAssets()
                        .open("js/jquery-1.8.2.min.js");
                FileOutputStream fs = new FileOutputStream(fileName1,false);

                // read returns -1 at end of stream, so the loop stops there. A zero-byte read
                // would also stop it.
                while ((byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
                fs.close();
                inStream.close();
            }

            File file2 = new File(fileName2);
            if (!file2.exists()) {
                InputStream inStream = context.getResources().getAssets()
                        .open("js/zepto.js");
                FileOutputStream fs = new FileOutputStream(fileName2,false);

                while ((byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
                fs.close();
                inStream.close();
            }

            File file3 = new File(fileName3);
            if (!file3.exists()) {
                InputStream inStream = context.getResources().getAssets()
                        .open("js/b2c-at-client.js");
                FileOutputStream fs = new FileOutputStream(fileName3,false);

                while ((byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
                fs.close();
                inStream.close();

            }

        } catch (Exception e) {
            // The first exception aborts the remaining copies. The exception is only printed, so
            // startup continues.
            e.printStackTrace();
        }
    }

    public boolean hasLoginPage() {
        // StoragePaths is initialized before getImageDir is used, because this can be called early
        // from initWelcomePage.
        StoragePaths.init(this.getApplicationContext());

        File file = new File(StoragePaths.getImageDir() + "LoginPage.png");
        return file.exists();
    }

    private BitmapDrawable createDefaultSplash() {
        // Screens narrower than 480 pixels decode the resource with 2 as the second argument, and
        // wider screens use 1. The bitmap is kept in splashBitmap so it can be recycled later.
        if (DeviceInfo.getScreenWidth() < 480) {
            splashBitmap = BitmapLoader.decodeResource(R.drawable.offline_loading_bg, 2, true, true);
        } else {
            splashBitmap = BitmapLoader.decodeResource(R.drawable.offline_loading_bg, 1, true, true);
        }
        return new BitmapDrawable(getResources(), splashBitmap);
    }

    private BitmapDrawable loadLoginPageBitmap() {
        // Keeps the decoded image in splashBitmap as well, so recycleSplashImage and clear can
        // free it.
        splashBitmap = BitmapFactory.decodeFile(StoragePaths.getImageDir() + "LoginPage.png");
        return new BitmapDrawable(getResources(),splashBitmap);

    }

    private void recycleSplashImage() {
        // Releases the splash bitmap only if it is still live. The view's references are dropped
        // before the recycle. splashImage is then nulled, which dispatchKeyEvent reads as "startup
        // page gone".
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashImage.setBackgroundDrawable(null);
            splashImage.setImageBitmap(null);
            splashBitmap.recycle();
            splashBitmap = null;
            splashImage.destroyDrawingCache();
            splashImage = null;
        }
    }

    @Override
    public void onResume() {
        // The reader helper is re-initialized with appContext on every resume.
        BookReaderHelper.init(appContext);
        // Runs on every resume, so the warning keeps coming back while the developer option stays
        // on.
        showAlwaysFinishDialog();
        Logger.debug("mainlife", "<LocalMainActivity>onResume--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());

        // The first resume after the channel arrives tells the bookstore about it and clears
        // channelMissing.
        if (channelMissing) {
            userChannel = AppConfig.getUserChannel();
            if (!userChannel.equals("")) {
                // 已经接收到渠道号
                bookStoreView.onChannelReceived();
                channelMissing = false;
            }
        }
        // The shelf content is redrawn unless the shelf is in arrange mode, which handles its own
        // view.
        if (!AppConfig.isArrangeMode()) {
        	bookShelfController.getShelfView().showContent();
        }

        getBookShelfController().onResume();
        if (null != bookStoreView) {
        	bookStoreView.refreshTips();
        }

        // The offline-download dialog appears once, and only when a wakeup is pending, the shelf
        // tab is active, the wakeup has not been handled, and the startup page was shown. Clearing
        // the pending flag stops it from appearing again.
        if(AppConfig.isWakeupPending() && currentTab2 == 0 && !AppConfig.isWakeupHandled() && hasShownWelcome) {
            smsWakeupManager.showOfflineDownloadDialog(appContext);
            AppConfig.setWakeupPending(false);
        }

        // On the bookstore discovery page, the visitor count is pushed into the page again.
        if (currentTab2 == 1 && bookStoreView.isDiscoveryPage()) {
            updateVisitorNumber();
        }

        try {
            // Starts the external office reader by explicit package and class name. An exception
            // such as ActivityNotFoundException, when that app is missing, is printed and the
            // resume continues.
            if ((!skipNextResume) && (openOfficeReader) && (!startTts) && (!ignoreOffice)) {
                Intent intent = new Intent();
                intent.setClassName("com.ophone.reader.office", "com.solraren.client.office.OfficeReader");
                intent.putExtra("STARTFROMMAINAPP", true);
                this.startActivity(intent);
                openOfficeReader = false;
            }
            // Always cleared, so a skip requested by onNewIntent covers exactly one resume.
            skipNextResume = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the discovery page, the title-bar listening icon is shown and animated following the
        // same rules as updateTitleBarFind.
        if (currentTab2 == 1 && bookStoreView.isDiscoveryPage()) {
            // 听书悬浮视图
            if(listeningState == 1) {
                loadListeningInfo();
                if (listeningActive || MiniPlayerView.miniVisible) {
                    setTitleBarListeningVisibility(View.VISIBLE);

                    if(listeningState == 1) {
                        if(null != getListeningPlayer() && getListeningPlayer().isPlaying()) {
                            setTitleBarListeningStartAnimation();
                        }else {
                        	setTitleBarListeningStopAnimation();
                        }
                    }else {
                        if(null != RadioFMService.getInstance() && RadioFMService.getInstance().isPlaying()) {
                        	setTitleBarListeningStartAnimation();
                        }else {
                        	setTitleBarListeningStopAnimation();
                        }
                    }
                } else {
                	setTitleBarListeningVisibility(View.GONE);
                }
            } else {
            	// Radio branch: the icon shows when the newest radio record has a name. It
            	// animates only while RadioFMService exists and is playing.
            	if(null != fmPlayingInfo && !TextUtils.isEmpty(fmPlayingInfo.getName())) {
                	setTitleBarListeningVisibility(View.VISIBLE);
                    if(null != RadioFMService.getInstance() && RadioFMService.getInstance().isPlaying()) {
                    	setTitleBarListeningStartAnimation();
                    }else {
                    	setTitleBarListeningStopAnimation();
                    }
                }else {
                    setTitleBarListeningVisibility(View.GONE);
                }
            }
        }
        // needRefresh is a one-shot request, usually set through setNeedRefresh. It shows the
        // personal view once and is then cleared.
        if(isNeedRefresh()) {
        	bookStoreView.showPersonalView();
        	needRefresh = false;
        }

        // super.onResume is called last, after all of the state above has been updated.
        super.onResume();
    }

	private void scheduleDelayedTask() {
        // Posts message 0 to a new WelcomeHandler after 2000 ms.
        new WelcomeHandler(this).sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    public void onPause() {
        Logger.debug("mainlife", "<LocalMainActivity>onPause--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        // The shelf controller pauses before the activity itself does.
        bookShelfController.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // When the whole app leaves the foreground, the floating coin view is hidden. Going to
        // another activity of the app leaves it visible.
        if (!isAppOnForeground() && null != FloatingCoinView.getFloatingView()) {
            FloatingCoinView.getFloatingView().setVisibility(View.GONE);
        }
        super.onStop();
    }

    /**
     * MainScreen销毁.
     */
    @Override
    public void onDestroy() {
        Logger.debug("mainlife", "<LocalMainActivity>onDestroy--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());

    	// Only the instance that reached the main content and is still activeInstance tears down
    	// resources. A duplicate instance finished in onCreate just calls super.
    	if (!isCleaning || (activeInstance != null && activeInstance != this)) {
    		super.onDestroy();
            return;
        }

        // With a token login, the SMS acknowledgement state is reset.
        if (LoginModel.withToken) {
            SmsAckManager.reset();
        }

        if (scrawlDialog != null) {
            scrawlDialog = null;
        }

        // clear() releases the views, the listeners and the receiver, and nulls appContext and
        // activeInstance.
        clear();

        super.onDestroy();
        // Requests garbage collection right after the large views and bitmaps have been released.
        System.gc();

        // Cancels all of the app's notifications. The player is then released and its playback
        // callback removed, after clear already stopped it.
        cancelNotifications();
        //销毁播放模块资源
        PlayerManager.getInstance().release();
        //销毁监听器
        PlayerManager.getInstance().setPlaybackCallback(null);
    }

    /**
     * SendPush
     */
    private void sendPushNotice() {
        // Uploads one statistics record, unless a send is pending while sending is disabled. When
        // sending is enabled and pending and the user is logged in, the arguments are (1, -2).
        // Otherwise a logged-in user sends (2, -1) with a device id or (6, -1) without one, and a
        // logged-out user sends (3, -1) or (7, -1).
        if (!GexinSdkMsgReceiver.sendPending || GexinSdkMsgReceiver.sendEnabled) {
            if (!StringUtil.isEmpty(AppConfig.getDeviceId())) { // deviceID不为空
                if (LoginModel.isUserLoggedIn()) {
                    if (GexinSdkMsgReceiver.sendEnabled && GexinSdkMsgReceiver.sendPending) {
                        GexinStatUploader.uploadStats(appContext, 1, -2);
                    } else {
                        GexinStatUploader.uploadStats(appContext, 2, -1);
                    }
                } else {
                    GexinStatUploader.uploadStats(appContext, 3, -1);
                }
            } else {
                if (LoginModel.isUserLoggedIn()) {
                    if (GexinSdkMsgReceiver.sendEnabled && GexinSdkMsgReceiver.sendPending) {
                        GexinStatUploader.uploadStats(appContext, 1, -2);
                    } else {
                        GexinStatUploader.uploadStats(appContext, 6, -1);
                    }
                } else {
                    GexinStatUploader.uploadStats(appContext, 7, -1);
                }
            }
        }
    }

    private void cancelNotifications() {
        // cancelAll removes every notification posted by this app, including download ones.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("mainlife", "<LocalMainActivity>onNewIntent--taskId: " + getTaskId() + "isTaskRoot(): " + isTaskRoot());
        // The share and download flags are refreshed first, so later calls to
        // showBookShelfOrBookStore see the source of this intent. Only the first matching branch
        // below runs.
        fromSharePage = intent.getBooleanExtra("isFromSharePage", false);
        fromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);
        // The content to open is in a nested intent stored under the SMS_wakeupintent extra. That
        // extra must be present.
        if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
            Logger.info("wakeup", "[SMS_wakeup] onCreate() 18");
            skipNextResume = true;
            openContentFromIntent((Intent)intent.getExtras().get("SMS_wakeupintent"));
        } else if (intent.getBooleanExtra("is_from_notification", false)) {
        	// 点击下载成功通知，打开已下载的内容
            Logger.info("wakeup", "[SMS_wakeup] onCreate() 19");
            skipNextResume = true;
            openContentFromIntent(intent);
        } else if (intent.getBooleanExtra("from_sms_wakeup", false)
                && intent.getBooleanExtra("return_bookstore", false)) {
            Logger.info("wakeup", "[SMS_wakeup] onCreate() 20");
            // The bookstore needs the network, so without one the shelf is shown.
            if (NetworkState.getInstance().isNetworkAvailable()) {
                showBookStore(false);
            } else {
                showBookShelf();
            }
        } else if (intent.getBooleanExtra("isFromSharePage", false)) {
            Logger.info("wakeup", "[SMS_wakeup] onCreate() 21");

            // A shared book becomes a shelf bookmark only when neither a download task nor a
            // bookmark exists for its content id. Otherwise the user only gets the "already
            // exists" toast.
            String contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
            String contentId = intent.getStringExtra("CONTENT_ID_TAG");
            String chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
            String bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
            String bookName = intent.getStringExtra("BOOKNAME_TAG");

            // The shelf is shown before the bookmark is inserted, in either case.
            BookInfo bookInfo = DownloadDataManager.getInstance().getTaskWithParts(contentId);
            showBookShelf();

            if (null == bookInfo && !ShelfBookmarkManager.getInstance().existsByKey(contentId)) {
                ChapterDownloadCache.addChapter(contentType, contentId, chapterId);
                //添加新书签
                ShelfBookmark bookmark = new ShelfBookmark();
                bookmark.setContentId(contentId);
                bookmark.setBookName(bookName);
                bookmark.setContentType(contentType);
                bookmark.setChapterId(chapterId);
                bookmark.setBigLogo(bigLogo);
                bookmark.setSourceType("88888");
                ShelfBookmarkManager.getInstance().insertBookmark(bookmark);

                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.abstract_addshelfbookmark_from_bs_successed),
                        Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.abstract_addshelfbookmark_has_exist),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (intent.getBooleanExtra("isTouristLogin", false)) {
            showBookShelfScrawl();
        } else {
            // Once the main content is up, every other activity is popped. A
            // return_local_bookshelf request also switches the navigation to the shelf tab and
            // refreshes it.
            if (isCleaning) {
                popAllActivityExceptOne();
                if (intent.getBooleanExtra("return_local_bookshelf", false)) {
                    Logger.info("wakeup", "[SMS_wakeup] onCreate() 23");
                    skipNextResume = true;
                	bottomNavigation.setup(null, "TAB_TAG_BOOKSHELF", null);
                	onContentChanged(0);
                }
            } else {
                Logger.info("wakeup", "[SMS_wakeup] onCreate() 22");
            }
        }
    }

    private void openContentFromIntent(Intent intent) {
        Intent newintent = null;
        // notification_contentType chooses the reader: 1 BookReader, 2 ComicReader, 3
        // MagazineReader, 5 ListeningBookActivity. Any other value chooses nothing, unless a data
        // Uri is present below.
        switch (intent.getIntExtra("notification_contentType", 0)) {
            case 1:
                newintent = new Intent(getApplicationContext(), BookReader.class);
                newintent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
                newintent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
                newintent.putExtra("PATH", intent.getStringExtra("PATH"));
                // The chapter id is forwarded only when one was given, so BookReader falls back to
                // its own default otherwise.
                if (intent.getStringExtra("CHAPTER_ID_TAG")!=null) {
                	newintent.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
                }
                newintent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
                newintent.putExtra("DOWNLOAD_FLAG", true);
                newintent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
                newintent.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 2:
                newintent = new Intent(getApplicationContext(), ComicReader.class);
                newintent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
                newintent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
                newintent.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
                newintent.putExtra("CHAPTER_NAME_TAG", intent.getStringExtra("CHAPTER_NAME_TAG"));
                newintent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
                newintent.putExtra("DOWNLOAD_FLAG", true);
                newintent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
                newintent.putExtra("COME_FROM_OFFLINE", true);
                newintent.putExtra("NotifyFlag", true);
                break;

            case 3:
                newintent = new Intent(getApplicationContext(), MagazineReader.class);
                newintent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
                newintent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
                newintent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
                newintent.putExtra("DOWNLOAD_FLAG", true);
                newintent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
                newintent.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 5:
                newintent = new Intent(getApplicationContext(), ListeningBookActivity.class);
                newintent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
                newintent.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
                newintent.putExtra("CHAPTER_NAME_TAG", intent.getStringExtra("CHAPTER_NAME_TAG"));
                newintent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
                newintent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
                newintent.putExtra("DOWNLOAD_FLAG", true);
                newintent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
                newintent.putExtra("COME_FROM_OFFLINE", true);
                // The description is forwarded only when it is not empty.
                String descStr = intent.getStringExtra("BOOK_DESC_TAG");
                if (descStr != null && !descStr.equals("")) {
                	newintent.putExtra("BOOK_DESC_TAG", descStr);
                }
                break;

            default:
                break;
        }
        // A data Uri takes priority over any reader chosen above and opens the file at
        // uri.getPath() in LocalBookReader.
        Uri uri = intent.getData();
        if (uri != null) {
            // 打开本地文件
            newintent = new Intent(getApplicationContext(), LocalBookReader.class);
            newintent.putExtra(LocalBookReader.fromKey, LocalBookReader.localFileImportKey);
            newintent.putExtra(LocalBookReader.filePathKey, uri.getPath());
            newintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // Before the reader starts, the startup page is replaced with the main content and the
        // welcome page is released, so going back lands on the main screen.
        if (newintent != null) {
            showMainContent();
            if (welcomeView != null) {
                welcomeView.release();
                welcomeView = null;
            }
            startActivity(newintent);
        }
    }

    private void handleLaunchIntent() {
        Logger.info("wakeup", "[SMS_wakeup] onCreate() 14");

        // Pending refresh requests from an earlier session are dropped.
        needRefresh = false;

        // A first start resets the update state and turns on the upgrade-shown and guide flags.
        if (DeviceInfo.isFirstStartApp()) {
            AppConfig.setUpdateState(String.valueOf(0));
            AppConfig.setUpgradeShown(true);
            AppConfig.setGuideEnabled(true);
        }
        // Stored in smsWakeupManager, which onResume, onActivityResult and clear all use.
        smsWakeupManager = LocalLoginUtil.getInstance(this);
        Intent intent = getIntent();
        Logger.info("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = " + intent.getBooleanExtra("SMS", false));
        // Without the SMS extra this is a normal launch: authentication starts, and an SMS wakeup
        // may ask to go to the bookstore (the shelf is used when offline). With the extra set, the
        // launch came through a wakeup intent.
        if (!intent.getBooleanExtra("SMS", false)) {
            Logger.info("wakeup", "[SMS_wakeup] onCreate() 15");

            smsWakeupManager.startAuthenticate();
            if (intent.getBooleanExtra("from_sms_wakeup", false) && intent.getBooleanExtra("return_bookstore", false)) {
                if (NetworkState.getInstance().isNetworkAvailable()) {
                    showBookStore(false);
                } else {
                    showBookShelf();
                }
            }
        } else {
            // A wakeup from a finished download authenticates and then opens that content
            // directly.
            if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
                Logger.info("wakeup", "[SMS_wakeup] onCreate() 16");
                smsWakeupManager.startAuthenticate();
                openContentFromIntent((Intent)getIntent().getExtras().get("SMS_wakeupintent"));
            } else {
                Logger.info("wakeup", "[SMS_wakeup] onCreate() 17");
                // Any other wakeup copies the share and download flags from the nested intent,
                // skips a welcome page that is still showing, and hands the intent to
                // LocalLoginUtil.
                Intent smsIntent = (Intent)getIntent().getExtras().get("SMS_wakeupintent");
                fromSharePage = smsIntent.getBooleanExtra("isFromSharePage", false);
                fromDownloadNotice = smsIntent.getBooleanExtra("isFromDownloadNotice",false);
                if (null != welcomeView) { // 欢迎页仍在显示时直接显示主界面
                    showMainContent();
                    hasShownWelcome = true;
                    welcomeView.release();
                    welcomeView = null;
                }
                smsWakeupManager.setIntent(smsIntent);
            }
        }

        // 初始化听书广播监听
        PlayerBroadcaster.init(appContext);
        // The play type chosen here selects the audiobook or radio branch until the next resume or
        // listening refresh.
        listeningState = PlayerBroadcaster.getPlayType();
        fmPlayingInfo = RadioStore.getInstance().findLatest();

        // Both callbacks are field initializers, so they exist before onCreate runs, even though
        // they are declared at the end of the class.
        PlayerManager.getInstance().setProgramSelectedListener(miniPlayerCallback);
        PlayerManager.getInstance().addPlaybackCallback(listeningCallback);
    }

    /**
     * 初始化BookShelf主框架
     */
    private void initBookShelfView() {
        // 初始化BookShelfView
        bookShelfView = (MainCenterBookShelfView) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.local_main, null);
        // The shelf content goes into the local_content_view container of the inflated local_main
        // layout.
        RelativeLayout contentView = (RelativeLayout) bookShelfView.findViewById(R.id.local_content_view);
        // activeInstance must already be set by initAppState when this runs.
        bookShelfController = new LocalBookShelf(appContext, activeInstance);
        // The container is emptied before LocalBookShelf adds its own views.
        contentView.removeAllViews();
        bookShelfController.setContentContainer(contentView);
        // Connects the inflated view to the controller's bottom menu.
        bookShelfView.attachTo(bookShelfController.getBottomMenu());

        titleBar = (CMTitleBar) bookShelfView.findViewById(R.id._title_bar_bookshelf);
        bookStoreView.initView();
        bottomNavigation = bookStoreView.getBottomNavigationView();

        // 初始化滑动View
        slidingView = new SlidingView(appContext, null, uiHandler);
        // 添加BookShelfView
        slidingView.addView(bookShelfView);
        // 添加BookStoreView
        slidingView.addView(bookStoreView.getView());
        // A launch with no extras, a working network and no first start opens on the bookstore.
        // Any other launch stays on the shelf (currentTab2 0). Screen 0 is the shelf because it
        // was added to SlidingView first.
        if (getIntent().getExtras() == null && NetworkState.getInstance().isNetworkAvailable() && !firstStart) {
            Logger.info("LocalMainActivity", "[LocalMainActivity] initView() bookstore");
            showBookStoreWithoutSlide();
        } else {
            Logger.info("LocalMainActivity", "[LocalMainActivity] initView() bookshelf1");

        }
        // onContentChanged only acts for 0, so this refreshes the shelf only when the shelf stayed
        // the active tab.
        onContentChanged(currentTab2);
    }

    /**
     * 根据启动来源显示书城页面或书架页面.
     */
    public void showBookShelfOrBookStore() {
        Logger.info("LocalMainActivity", "showBookShelfOrBookStore");
        // A normal launch shows the bookstore unless it was already opened. Launches from a share
        // page, a download notice or a first start show the shelf, and a logged-in user stops
        // counting as a first start.
        if (!fromSharePage && !fromDownloadNotice && !firstStart) {
            if(!storeOpened) {
                showBookStoreWithoutSlide();
            }
        } else {
            showBookShelf();
            if(LoginModel.isLoggedIn()) {
                firstStart = false;
            }
        }
    }

    public void showBookStore(boolean slide) {
        Logger.info("LocalMainActivity", "showBookStore");
        // Scrolls only when moving away from the shelf, so the scroll is skipped when the store is
        // already showing.
        if(isBookShelfTab()) {
            slidingView.smoothScrollToScreen(1);
        }
        // currentTab2 becomes 1 only when slide is true. With slide false the tab index is left as
        // it was.
        if (slide) {
        	currentTab2 = 1;
        }

        bookStoreView.showContent(slide);
    }

    /**
     * Jumps to screen 1 with no animation and always marks the store tab. The initial launch uses
     * this.
     */
    public void showBookStoreWithoutSlide() {
        Logger.info("LocalMainActivity", "showBookStoreWithoutSlide");
        if(isBookShelfTab()) {
            slidingView.setCurrentScreen(1);
        }
        currentTab2 = 1;
        bookStoreView.showContent(true);
    }

    public void showBookShelf() {
        Logger.info("LocalMainActivity", "showBookShelf, mSlidingView.CurScreen = " + slidingView.getCurrentScreen());
        // Scrolls back only when coming from the bookstore. The shelf tab is recorded either way.
        if(isBookStoreTab()) {
            slidingView.smoothScrollToScreen(0);
        }
        currentTab2 = 0;

        if(null != bookStoreView) {
            // Reports a "back to shelf" event (location 1) for the store tab the user left.
            trackSearchClick(bookStoreView.getCurrentTab(), 1);
        }
    }

    /**
     * location 0 means a search click and 1 means a return to the shelf. topNav 1 to 4 maps to
     * class, rank, discovery and person. For example, topNav 2 with location 0 records
     * "bookstore_clickSearch_total" and then "bookstore_clickSearch_rank".
     */
    private void trackSearchClick(int topNav, int location) {
        String searchEntry = "";

        // 0: 点击搜索 1: 返回书架
        if(location == 0) {
            switch (topNav) {
                case 1:
                    searchEntry = "bookstore_clickSearch_class";
                    break;
                case 2:
                    searchEntry = "bookstore_clickSearch_rank";
                    break;
                case 3:
                    searchEntry = "bookstore_clickSearch_discovery";
                    break;
                case 4:
                    searchEntry = "bookstore_clickSearch_person";
                    break;
                default:
                    break;
            }
            // The total event is always recorded for location 0 or 1, even when topNav is unknown.
            trackEvent( "bookstore_clickSearch_total");
        } else if(location == 1) {
            switch (topNav) {
                case 1:
                    searchEntry = "bookstore_clickBookshelf_class";
                    break;
                case 2:
                    searchEntry = "bookstore_clickBookshelf_rank";
                    break;
                case 3:
                    searchEntry = "bookstore_clickBookshelf_discovery";
                    break;
                case 4:
                    searchEntry = "bookstore_clickBookshelf_person";
                    break;
                default:
                    break;
            }
            trackEvent( "bookstore_clickBookshelf_total");
        }

        // For an unknown topNav or location, searchEntry stays empty and trackEvent drops it.
        trackEvent( searchEntry);
    }

    protected void trackEvent(String event) {
        // Empty event names are filtered out here, so callers can pass "" safely.
        if (!StringUtil.isEmpty(event)) {
            Analytics.onEvent(appContext, event);
        }
    }

    public void refreshBookStoreTitle() {
        if(isBookShelfTab()) {
            slidingView.smoothScrollToScreen(1);
        }
        bookStoreView.showPersonalView();
    }

    public void onContentChanged(int screen) {
        Logger.info("wakeup", "[LocalMainActivity] contentChange() flag =" + screen);
        // Only screen 0 has work: it refreshes the shelf, hides the store sign-in view, resumes
        // the shelf controller and logs the entry event.
        switch (screen) {
            // 书架界面
            case 0:
                refreshShelfContent();
                bookStoreView.hideSignView();
                bookShelfController.onResume();
                Analytics.onEvent(appContext, "bookshelf_enterBookShelf");
                break;
            default:
                break;
        }
    }

    public boolean isSearchShown() {
        return searchShown;
    }

    public static LocalMainActivity getInstance() {
        return activeInstance;
    }

    public boolean isBookShelfTab() {
        return currentTab2 == 0;
    }
    public boolean isBookStoreTab() {
        return 1 == currentTab2;
    }
    public void showBookStoreSearchBar() {
        if (isBookShelfTab()) {
            slidingView.smoothScrollToScreen(1);
        }
        bookStoreView.showDiscoveryView();
    }
    public void showBookStoreTitle() {
        if(isBookShelfTab()) {
            slidingView.smoothScrollToScreen(1);
        }
        bookStoreView.showPersonalView();
    }

    @Override
    protected void createPage(HashMap map) {
    }

    @Override
    protected ViewGroup getContentView() {
    	// Logs the stack trace of every caller. The method returns null, so this activity supplies
    	// no content view through this route.
    	Logger.info("LocalMainActivity", "getActivityContent " + Logger.getStackTrace(new Throwable()));
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// MENU and BACK key events are always reported as consumed. Other keys go to the default
    	// handling.
    	boolean result = true;
    	Log.i("test", "local main activity dev test");
        // 登录界面不响应menu键
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // MENU is ignored while the welcome page or the splash image is still present.
            // Otherwise currentTab2 is resynced from the visible screen before the event is
            // routed.
            if (welcomeView == null && splashImage == null) {
                if (slidingView.getCurrentScreen() == 0) {
                    currentTab2 = 0;
                } else {
                    currentTab2 = 1;
                }

                if (currentTab2 == 0) {
                	getBookShelfController().dispatchKeyEvent(event);
                } else {
                    if (bookStoreView != null) {
                    	bookStoreView.dispatchKeyEvent(event);
                    }
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // BACK down is ignored while the welcome page is up. When the loading hint is visible,
            // the event also goes to the default handler and is still routed to the active tab.
            if (welcomeView == null) {
                // Loading界面back直接退出
                if (getLoadingHintView().isShown()) {
                    super.dispatchKeyEvent(event);
                }

                // 响应书架或书城back事件
                if (currentTab2 == 0) {
                	getBookShelfController().dispatchKeyEvent(event);
                } else if (currentTab2 == 1) {
                    bookStoreView.dispatchKeyEvent(event);
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // BACK up matters only to the bookstore. The shelf handles BACK on key down.
            if (currentTab2 == 1) {
                bookStoreView.dispatchKeyEvent(event);
            }
        } else {
	        // Only keys other than MENU and BACK use the default dispatch result.
	        result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    private long lastBackPressTime = 0;

    public void handleBackPress() {
    	// Two presses within 2000 ms exit the app. For example, a press at t=0 shows the toast, a
    	// second at t=1500 exits, and a second at t=2500 only starts a new window.
    	long curTime = System.currentTimeMillis();
        // A lastBackPressTime of 0 means there was no earlier press, so the first press never
        // exits.
        if (lastBackPressTime != 0 && curTime - lastBackPressTime < 2000) {
           exitApp();
        } else {
            lastBackPressTime = curTime;
           Toast.makeText(appContext, R.string.toast_quit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("LocalMainActivity", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request codes 37, 15 and 16 belong to the shelf controller, and 321 refreshes the
        // personal page if it is showing. Every other code, including 0 from the remind page,
        // falls to the default branch.
        switch (requestCode) {
            case 37:
            case 15:
            case 16:
                bookShelfController.onActivityResult(requestCode, resultCode, data);
                break;
            case 321:
                if(currentTab2 == 1 && bookStoreView.isPersonalTab()) {
                    bookStoreView.refreshPersonalView();
                }
                break;
            default:
                // resultCode 0 (RESULT_CANCELED) is how the remind page ends. The steps follow
                // showMainContent, and in addition the one-time tip flags are set and the welcome
                // page is released.
                if (resultCode == 0) {
                    setContentView(slidingView);
                    if (!isCleaningUp()) {
                        setCleaning(true);
                    }

                    showShelfTip = true;
                    showStoreTip = true;

                    // 添加App Launcher Shortcuts
                    addLauncherShortcuts();

                    recycleSplashImage();

                    if (welcomeView != null) {
                        welcomeView.release();
                        welcomeView = null;
                    }

                    startupFinished = true;

					// A deferred login request takes priority over the one-time scrawl guide for
					// the active tab.
					if (pendingLogin) {
						startLoginActivity();
						pendingLogin = false;
					} else {
	                    if (isBookShelfTab()) {
	                        showBookShelfScrawl();
	                    } else {
	                        showBookStoreScrawl();
	                    }
					}

                    // Preloading needs the network. Without it, only searchShown is set.
                    if (NetworkState.getInstance().isNetworkAvailable()) {
                        new BookPreloadThread(this).start();
                    } else {
                        searchShown = true;
                    }
                } else if (resultCode == 2 && null != bookStoreView) {
                	bookStoreView.reload();
                } else {
                    getSmsWakeupManager().onActivityResult(resultCode);
                }
                break;
        }
    }

    final void showBookShelfScrawl() {
        Logger.info("LocalMainActivity", "showBookShelfScrawl");
        // A scrawl dialog that exists but is no longer showing is released before a new one may be
        // created.
        if (scrawlDialog != null && !scrawlDialog.isShowing()) {
            scrawlDialog.release();
            scrawlDialog = null;
        }

        // The shelf scrawl (type 10) appears only on the shelf tab and only once ever, because the
        // persisted flag is set as soon as it shows.
        if ((isBookShelfTab())
                && (!LoginPreferences.isShelfScrawlShown())) {
            scrawlDialog = new ProgressDialog2(this, 10);
            scrawlDialog.show();
            LoginPreferences.setShelfScrawlShown(true);
            scrawlDialog.setAnimationListener(new PopMenuAnimationListener(this));
        }
    }

    final void showBookStoreScrawl() {
        Logger.info("LocalMainActivity", "showBookStoreScrawl");
        // Store counterpart of the shelf scrawl: type 11, shown once on the store tab, with its
        // own persisted flag and animation listener.
        if (scrawlDialog != null && !scrawlDialog.isShowing()) {
            scrawlDialog.release();
            scrawlDialog = null;
        }

        if ((isBookStoreTab())
                && (!LoginPreferences.isStoreScrawlShown())) {
            scrawlDialog = new ProgressDialog2(this, 11);
            scrawlDialog.show();
            LoginPreferences.setStoreScrawlShown(true);
            scrawlDialog.setAnimationListener(new ScrawlAnimationListener(this));
        }
    }

    public static boolean isCleaningUp() {
        return isCleaning;
    }

    public static void setCleaning(boolean cleaning) {
        LocalMainActivity.isCleaning = cleaning;
    }

    public LocalBookShelf getBookShelfController() {
        // Creates the controller lazily. After clear() has nulled activeInstance, a controller
        // created here gets a null activity.
        if (bookShelfController == null) {
            bookShelfController = new LocalBookShelf(appContext, activeInstance);
        }
        return bookShelfController;
    }

	private LocalLoginUtil getSmsWakeupManager() {
		// Recreated lazily, because clear() nulls it and onActivityResult may still call it.
		if (smsWakeupManager == null) {
            smsWakeupManager = LocalLoginUtil.getInstance(this);
		}
		return smsWakeupManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// While the welcome page exists, it receives every touch instead of the activity.
    	if (null != welcomeView) {
    		return welcomeView.onTouchEvent(event);
    	} else {
    		return super.onTouchEvent(event);
    	}
	}

	/**
	 * 获取书架view.
	 * @return 书架view
	 */
	public View getBookShelfView() {
	    return bookShelfView;
	}

	public BookStoreMainView getBookStoreView() {
        return bookStoreView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity skip the welcome page and the download-service start in
        // onCreate.
        outState.putBoolean("mHasShowWelcomeView", hasShownWelcome);
    }

    public boolean isAnimExitDisabled() {
        return true;
    }

	public void refreshShelfContent() {
		getBookShelfController().getShelfView().refreshOnShow();
	}

	public void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
	}

    public void showBottomNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

	private void registerPlaybackReceiver() {
		loadListeningInfo();

		// The playback callback is registered only when the player already has a current chapter.
		// onListeningClickListener registers it otherwise.
		if( getListeningPlayer().getCurrentChapter() != null )
			PlayerManager.getInstance().setPlaybackCallback(listeningCallback);

		registerReceiver();
    }

	/**
	 * 读取听书播放节目当前进度.
	 */
	private void loadListeningInfo() {
		PlayerBroadcaster.init(appContext);

		// Loads the last listening programme stored by PlayerBroadcaster into the activity fields.
		contentId = PlayerBroadcaster.getContentId();
		bookName = PlayerBroadcaster.getBookName();
		chapterId = PlayerBroadcaster.getChapterId();
		chapterName = PlayerBroadcaster.getChapterName();
		bigLogo = PlayerBroadcaster.getBigLogo();
		chapterNum = (int)PlayerBroadcaster.getChapterNum();
		playPageId = PlayerBroadcaster.getPageId();

		// A negative chapter number becomes 0, so -1 becomes 0.
		if (chapterNum < 0)  chapterNum = 0;

    	// A non-null chapter name marks listening as active, and the single BookItem is created
    	// once and then updated in place. A null name marks listening as inactive but leaves the
    	// old BookItem unchanged.
    	if (null != chapterName) {
    		listeningActive = true;
    		if (this.listeningBook == null)
    			this.listeningBook = new BookItem();
    		this.listeningBook.setChapterId(chapterId);
    		this.listeningBook.setContentId(contentId);
    		this.listeningBook.setBookName(bookName);
    		this.listeningBook.setChapterNum(chapterNum);
    		this.listeningBook.setPageId(playPageId);
    		this.listeningBook.setBigLogo(bigLogo);
    	} else {
    		listeningActive = false;
    	}
	}

    private void registerReceiver() {
        // Listens for play-info updates, seek stops, play start, office pause and playback
        // completion, and sends them all to playbackReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_playinfo_b+ccom.solraren.client");
        filter.addAction("com.solraren.client.listeningbook.playerstopseek");
        filter.addAction("com.solraren.client.listeningbook.beginplay");
        filter.addAction("office_onPause");
        filter.addAction("com.solraren.client.listeningbook.servicepalyedcomplete");
        appContext.registerReceiver(playbackReceiver, filter);
    }

    private void unregisterReceiver() {
    	// Nulling the receiver after unregistering means a repeat call is skipped instead of
    	// unregistering twice.
    	if (null != playbackReceiver && null != appContext) {
    		appContext.unregisterReceiver(playbackReceiver);
    		playbackReceiver = null;
        }
    }

    /**
     * 获取听书播放器.
     * @return 播放器
     */
    final ListenPlayer getListeningPlayer() {
        // Returns null when no PlayerManager instance exists, and callers check for that.
        return PlayerManager.getInstance() != null ? PlayerManager.getInstance().getPlayer() : null;
    }

	/**
	 * 初始化听书播放信息.
	 */
	void refreshFengmianAPI(BookItem book) {
		// Takes the book and copies its ids, names, logo and page id into the fields that
		// onListeningClickListener forwards. chapterNum is left unchanged.
		this.listeningBook = book;
		this.contentId = listeningBook.getContentId(); //听书contentId
		this.chapterName = listeningBook.getChapterName(); //听书章节名
		this.bookName = listeningBook.getBookName(); //听书书名
		this.bigLogo = listeningBook.getBigLogo(); //听书大图标
        this.chapterId = listeningBook.getChapterId();
        this.bookName = listeningBook.getBookName();
        this.playPageId = listeningBook.getPageId();
	}

    public void updateTitleBarBookstore() {
        Logger.info("LocalMainActivity", "updateTitleBarBookstore");
        // In the bookstore, the activity title bar is hidden and the store's own search bar is
        // shown. The shelf is then taken out of arrange mode.
        setTitleBarVisibility(View.GONE);
	    bookStoreView.setSearchBarVisibility(View.VISIBLE);
        updateTitleBarByTab();
    }

    public void updateTitleBarByTab() {
    	if (null != bookShelfController) {
    		BookShelfView shelfView = bookShelfController.getShelfView();
        	if (null != shelfView) {
        		// 退出编辑模式
        		if (AppConfig.isArrangeMode()) {
        			// Leaving arrange mode also brings back the title bar and bottom navigation,
        			// which arrange mode hid.
        			shelfView.exitArrangeMode();
        			shelfView.showContent();
                  	showTitleBar();
                    showBottomNavigation();
        		}
        		refreshTitleBarController();
        	}
    	}
    }

	public void refreshTitleBarController() {
		// Makes the shelf's bottom menu show its switch control, if the menu exists.
		BookshelfMenuView bottomMenu = bookShelfController.getBottomMenu();
        if(null != bottomMenu) {
            bottomMenu.showSwitch();
        }
    }

    public void updateTitleBarFind() {
        Logger.info("LocalMainActivity", "updateTitleBarFind");
        setTitleBarText(R.string.bottom_navigation_findpage_text);

        setTitleBarSearchVisibility(View.VISIBLE);
        setTitleBarMenuVisibility(View.GONE);
        setTitleBarSettingVisibility(View.GONE);
        // Same icon rules as onResume: audiobook state when listeningState is 1, and the newest
        // radio record otherwise.
        if(listeningState == 1) {
            loadListeningInfo();
            if (listeningActive || MiniPlayerView.miniVisible) {
                setTitleBarListeningVisibility(View.VISIBLE);

                if (listeningState == 1) {
                	//判断听书播放状态
                    if (null != getListeningPlayer() && getListeningPlayer().isPlaying()) {
                    	setTitleBarListeningStartAnimation();
                    } else {
                    	setTitleBarListeningStopAnimation();
                    }
                }
            } else {
                setTitleBarListeningVisibility(View.GONE);
            }
        }else {
            if(null != fmPlayingInfo && !TextUtils.isEmpty(fmPlayingInfo.getName())) {
            	setTitleBarListeningVisibility(View.VISIBLE);
                if(null != RadioFMService.getInstance() && RadioFMService.getInstance().isPlaying()) {
                	setTitleBarListeningStartAnimation();
                }else {
                	setTitleBarListeningStopAnimation();
                }
            } else {
                setTitleBarListeningVisibility(View.GONE);
            }
        }

        setTitleBarBackStyle(1);
        setTitleBarVisibility(View.VISIBLE);
        bookStoreView.setSearchBarVisibility(View.GONE);
    }
    public void updateTitleBarPerson() {
        Logger.info("LocalMainActivity", "updateTitleBarPerson");
        setTitleBarText(R.string.cm_title_bar_personpage_text);

        setTitleBarSettingVisibility(View.VISIBLE);

        setTitleBarSearchVisibility(View.GONE);
        setTitleBarMenuVisibility(View.GONE);

        setTitleBarListeningVisibility(View.GONE);

        setTitleBarBackStyle(1);
        setTitleBarVisibility(View.VISIBLE);
        bookStoreView.setSearchBarVisibility(View.GONE);
    }

    public void updateTitleBarClassification() {
        Logger.info("LocalMainActivity", "updateTitleBarClassification");
        setTitleBarText(R.string.bottom_navigation_classification_text);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarSearchVisibility(View.VISIBLE);
        setTitleBarMenuVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);

        setTitleBarBackStyle(1);
        setTitleBarVisibility(View.VISIBLE);
        bookStoreView.setSearchBarVisibility(View.GONE);
    }

    public void updateTitleBarRank() {
        Logger.info("LocalMainActivity", "updateTitleBarRank");
        setTitleBarText(R.string.bottom_navigation_rank_text);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarSearchVisibility(View.VISIBLE);
        setTitleBarMenuVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);

        setTitleBarBackStyle(1);
        setTitleBarVisibility(View.VISIBLE);
        bookStoreView.setSearchBarVisibility(View.GONE);
    }

	@Override
	public void onBookStoreClickListener() {
        // Scrolls to the store without setting currentTab2, because showBookStore is called with
        // slide false.
        showBookStore(false);
	}

	@Override
	// 书架menu点击
	public void onMenuClickListener() {
		Log.i("test", "local 1");
		startTrackOnEvent("bs_click_menuIcon", "");
		// Closes or toggles the shelf menu with argument false, after logging the menu click.
		bookShelfController.toggleMenu(false);
	}

	@Override
	public void onSearchClickListener() {
		// The shelf tab searches locally. The store tab opens WebSearchActivity except on the
		// discovery page, which uses the inherited search. Both store cases record a search click
		// (location 0).
		switch (currentTab2) {
		case 0: // 书架界面点击搜索
			bookShelfController.showSearch();
			break;
		case 1: // 书城界面点击搜索
		    if (!bookStoreView.isDiscoveryPage()) {   // 进入联网搜索页面
                Intent intent = new Intent(this, WebSearchActivity.class);
            	intent.putExtra("channel", "1");
            	startActivity(intent);
        	} else {
                super.onSearchClickListener();
            }
			trackSearchClick(bookStoreView.getCurrentTab(), 0);
			break;
		default:
			super.onSearchClickListener();
			break;
		}
	}

	@Override
	public void onListeningClickListener() {
		Analytics.onEvent(appContext, "discovery_listenBooks_shortCut");
		// Audiobook branch: an online chapter needs the network. The callback is registered again
		// before ListeningBookActivity opens with the stored programme fields.
		if (listeningState == 1) {
			if (null != getListeningPlayer() && null != getListeningPlayer().getCurrentChapter() && getListeningPlayer().getCurrentChapter().isOnline()) {
				if (!NetworkState.getInstance().isNetworkAvailable()) {
					Toast.makeText(appContext, R.string.network_error_hint,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Registering the callback here keeps the title bar in sync with playback once the
			// activity opens.
			PlayerManager.getInstance().setPlaybackCallback(this.listeningCallback);
			Intent intent = new Intent(appContext, ListeningBookActivity.class);
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("CHAPTER_NAME_TAG", chapterName);
			intent.putExtra("BOOKNAME_TAG", bookName);
			intent.putExtra("BIG_LOGO_TAG", bigLogo);
			intent.putExtra("RECENTLYREAD_FLAG", true);
            intent.putExtra("PAGE_ID_TAG", playPageId);
            intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
            intent.putExtra("BLOCK_ID_TAG", blockId);
            intent.putExtra("MINIVIEWVIEW_FLAG", true);

			appContext.startActivity(intent);
		} else {
			// Radio branch: it always needs the network, and it uses fmPlayingInfo, which must be
			// non-null here.
			if (!NetworkState.getInstance().isNetworkAvailable()) {
				Toast.makeText(appContext, R.string.network_error_hint,
				Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(appContext, RadioFMActivity.class);
			intent.putExtra("FromMini", true);
			intent.putExtra("CONTENT_ID_TAG", fmPlayingInfo.getContentId());
            intent.putExtra("BOOKNAME_TAG", fmPlayingInfo.getName());
	        appContext.startActivity(intent);
		}
	}

	@Override
	public void onBackClickListener() {
        showBookShelf();
	}

    /** clean resources and exit MainActivity **/
    @Override
    public void clear() {

        // Same gate as onDestroy. Nothing is released until the main content was shown, and
        // nothing is released by an instance that is not activeInstance.
        if (!isCleaning || (activeInstance != null && activeInstance != this)) {
            return;
        }
        // Each released object is also nulled, so repeated calls skip it.
        if (bookStoreView != null) {
            bookStoreView.release();
            bookStoreView = null;
        }

        if (bookShelfController != null) {
        	bookShelfController.onDestroy();
            bookShelfController = null;
        }

        if (bottomNavigation != null) {
            bottomNavigation.release();
            bottomNavigation = null;
        }

        // 释放主界面
        if (bookShelfView != null) {
            bookShelfView = null;
        }
        // 欢迎页面释放
        if (welcomeView != null) {
            welcomeView.release();
            welcomeView = null;
        }

        if (smsWakeupManager != null) {
            smsWakeupManager.release();
            smsWakeupManager = null;
        }

        if (downloadPresenter != null) {
            downloadPresenter.destroy();
            downloadPresenter = null;
        }

        // Same release as recycleSplashImage, for the case where the splash image was still
        // present at teardown.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashImage.setBackgroundDrawable(null);
            splashImage.setImageBitmap(null);
            splashBitmap.recycle();
            splashBitmap = null;
            splashImage = null;
        }

        // 释放听书资源
        releaseListeningResources();
        DictionaryManager.getInstance().release();

        StoragePaths.release(getApplicationContext());
        NetworkState.getInstance().unregister();

        // 发送离线下载广播
        Intent intent = new Intent(
                "OFFLINE_DOWNLOAD_BROADCASTcom.solraren.client");
        // Reports the current offline-download flag to any listener as the activity goes away.
        intent.putExtra("OFFLINE_DOWNLOAD_FLAG", LocalMainActivity.offlineDownloadFlag);
        sendBroadcast(intent);
        // Pending SlidingView messages are removed so none are handled after teardown.
        if(uiHandler != null) {
        	uiHandler.removeCallbacksAndMessages(null);
        	uiHandler = null;
        }

        // These two are nulled last because earlier steps still use them. After this, getInstance
        // returns null.
        appContext = null;
        activeInstance = null;
    }

    /**
     * 释放听书相关资源.
     */
    private void releaseListeningResources() {
        // Stops the audiobook player, the FM service, ListeningBookManager2 when initialized, and
        // the mini player, and then unregisters the playback receiver.
        if (PlayerManager.getInstance() != null
                && PlayerManager.getInstance().getPlayer() != null) {
        	PlayerManager.getInstance().getPlayer().stop();
        }
        // 停止FM播放
        if (RadioFMService.getInstance() != null) {
            RadioFMService.getInstance().stop();
        }

        if (ListeningBookManager2.isInitialized()) {
        	ListeningBookManager2.getInstance().stop();
        }

        if (null != miniPlayer) {
            miniPlayer.release();
            miniPlayer = null;
        }

        // unregisterReceiver nulls the receiver, so this step is skipped on a later call.
        unregisterReceiver();
    }

    /**
     * 检查是否打开Tts服务.
     */
    private boolean checkStartTts(Intent intent) {
        // Returns false only when it starts TTSManagement, which tells onCreate not to build a
        // welcome or splash page.
        boolean startStuff = true;
        startTts = intent.getBooleanExtra("tag_start_tts", false);
        // 从更新通知栏中启动office程序
        fromOfficeNotice = intent.getBooleanExtra("from_office_notice", false);
        // An office-notice launch takes priority over TTS: it turns off the TTS start and requests
        // the office reader on the next resume.
        if (fromOfficeNotice) {
            openOfficeReader = true;
            startTts = false;
            ignoreOffice = false;
        }
        // Launches TTSManagement with tag_start_tts true and above_office false, and then clears
        // startTts.
        if (startTts) {
            Intent it = new Intent(this, TTSManagement.class);
            it.putExtra("tag_start_tts", true);
            it.putExtra("above_office", false);
            startActivity(it);
            startTts = false;
            startStuff = false;
        }
        return startStuff;
    }

    /**
     * 接收语音输入的文字.
     */
    @Override
    public void onVoiceSearchText(String text) {
        // The keyword is kept in searchKeyword for saveSearchHistory. If encoding fails, searchUrl
        // stays empty and the result page still opens.
        if (!StringUtil.isEmpty(text)) {
            searchKeyword = text;
            String searchUrl = "";
            try {
            	// The keyword is URL-encoded as UTF-8, which every Java runtime supports, so the
            	// catch below is not reached in practice.
            	searchUrl = searchUrlPrefix +"&kw="+ URLEncoder.encode(text, "UTF-8") +"&ot=1&it=1&st=6&vt=3";
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        	Intent intent = new Intent(this, WebSearchResultPage.class);
            intent.putExtra("Keyword", text);
            intent.putExtra("channel", "1");
            intent.putExtra("URL", searchUrl);
            intent.putExtra("VoiceText", text);
            startActivity(intent);
            // The history is saved after the result page has started.
            saveSearchHistory();
        }
    }

    /** Events listener. */
    @Override
    public void onClick(View v) {
        // The text search opens WebSearchActivity with a slide transition. The voice button starts
        // the voice launcher, whose text comes back through onVoiceSearchText.
        switch (v.getId()) {
            // 点击搜索按钮
            case R.id.btn_search: {
                Analytics.onEvent(this, "bookstore_search");
                Intent intent = new Intent(this, WebSearchActivity.class);
                intent.putExtra("channel", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.websearch_in_from_right, R.anim.websearch_out_to_left);
                break;
            }
            // 点击语音搜索按钮
            case R.id.btn_voice:
                Analytics.recordTime("time_searchResult_load");
                Analytics.onEvent(this,"bookstore_sound_search");
                Logger.debug("voicesearch", "VoiceSearchFrom--LocalMainActivity");
                voiceSearchHelper.start();
                break;
            default:
                break;
        }
    }

    /**
     * 保存搜索关键字历史记录.
     */
    private void saveSearchHistory() {
		// Stores keywords in one comma-joined preference string. An empty store becomes "kw,", the
		// next keyword gives "kw,kw2", and after that ",kw3" is appended.
		if (!StringUtil.isEmpty(searchKeyword)) {
			SharedPreferences preferences = appContext.getSharedPreferences("history_strs", 0);
			String oldStr = preferences.getString("history", "");
			// split drops trailing empty strings, so "kw," splits into ["kw"] (length 1) and ""
			// splits into [""] (also length 1).
			String[] strArray = oldStr.split(",");
			int length = strArray.length;
			// With 1 to 4 entries, all of them are checked for a duplicate. With 5 or more, only
			// the last four are checked, so an older duplicate can be added again.
			if (length > 0 && length <= 4) {
				for (int i=length-1; i>-1; i--) {
					if (searchKeyword.equals(strArray[i])) {
						return;
					}
				}
			}	else if (length >= 5) {
				for (int i=length-1; i>length-5; i--) {
					if (searchKeyword.equals(strArray[i])) {
						return;
					}
				}
			}
			StringBuilder sb = new StringBuilder(oldStr);
			// Telling an empty store apart from a single entry decides whether a comma goes after
			// or before the keyword.
			if (1 == length && "".equals(strArray[0])) { //空字符串，不插入","
				sb.append(searchKeyword+",");
			}	else if (1 == length && !"".equals(strArray[0])) { //不是空字符串，后续插入用","连接
				sb.append(searchKeyword);
			}	else {
				sb.append(","+searchKeyword);
			}
			preferences.edit().putString("history", sb.toString()).commit();
		}
	}

    public MainPageBottomNavigationView getBottomNavigation() {
		return bottomNavigation;
	}

    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public boolean isNeedRefresh()  {
        return needRefresh;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** 退出主应用 **/
    public void exitApp() {
        // Stops presenters first. Downloads are paused when a known non-WIFI network is in use, or
        // whenever wifi-only is off, because && binds tighter than ||. For example, WIFI with
        // wifi-only on pauses nothing.
        AbsPresenter.setActive(false);
        String networkMark = NetworkState.getNetworkTypeName();
        boolean isWifiOnly = AppConfig.isWifiOnly();
        // A null network type with wifi-only on also pauses nothing.
        if (networkMark != null && !"WIFI".equals(networkMark) || !isWifiOnly) {
    	    new DownloadTask(appContext, null, DownloadAction.DOWNLOAD_ALL_PAUSE).sendRequest((Bundle) null);
    	    new DownloadTask(appContext, null, DownloadAction.DOWNLOAD_PLUGIN_ALL_PAUSE).sendRequest((Bundle) null);
        }
        // Statistics are uploaded before the login state is released below, because sendPushNotice
        // reads it.
        sendPushNotice();
        LocalFileActivity.reset();

        // Resets the read type and saves the most recent reading, then writes the exit and resume
        // flags.
        AppConfig.setReadType("electronicbook");
        // 保存最后阅读书籍
        RecentReadHelper.save(appContext);
        AppConfig.init(appContext);
        AppConfig.setExitFlag(true);
        AppConfig.setResumeFlag(false);
        AppConfig.save();
        // 清除web缓存
        JSWebView.clearHTTPCache();
        // 清除登录信息
        LoginModel.getInstance(appContext).release();
        // 释放听书资源
        PlayerManager.getInstance().getPlayer().stop();

        RadioFMService fmService = RadioFMService.getInstance();
        if (fmService != null) {
            RadioFMService.getInstance().stop();
        }
        ListeningBookManager2.getInstance().setAutoPlay(false);

        EventTracker.getInstance().stop();

        NightModeSettings.applyEyeProtectMode(appContext, AppConfig.getEyeProtectMode());

        // exiting is set just before all activities are popped, so isExiting reads true during
        // their teardown.
        exiting = true;

        // Closes every tracked activity, this one included, which leads to onDestroy and clear().
        CMActivity.popAllActivity();
    }

    /**
     * Show "always finish activity" warning dialog.
     */
    private void showAlwaysFinishDialog() {
        // The dialog appears only when the always-finish-activities setting reads "1". Its
        // positive button goes to the developer settings and its negative button dismisses it.
        boolean b = "1".equals(Settings.System.getString(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES));
        if (b) {
            View view = LayoutInflater.from(activeInstance).inflate(R.layout.bs_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.tts_disconnect_dialog_textview);
            tv.setText(R.string.note_open_alwaysfinishactivity);
            final ReaderDialog bsDialog = new ReaderDialog(activeInstance, 0, 2);
            bsDialog.setView(view)
                    .setPositiveButton(R.string.menu_setting, new DevSettingsClickListener(this, bsDialog))
                    .setNegativeButton(R.string.share_contact_cancel, new DialogDismissOnClickListener(this, bsDialog));
            bsDialog.setCancelable(true);
            bsDialog.show();
        }
    }

    /**
     * 更新书城访问次数.
     */
    public void updateVisitorNumber() {
        if(NetworkState.getInstance().isNetworkAvailable()) {
            // Passes the visit count to the discovery page's setClientValue JavaScript function,
            // and only when the network is available.
            String url = "javascript:setClientValue('visitor_number','" + UserInfoParser.getInstance().getVisitCount() + "')";
            bookStoreView.loadFindUrl(url);
        }
    }

    /**
     * 根据url加载书城页面.
     *
     * @param url
     */
    public void loadBookStoreUrl(String url) {
        bookStoreView.loadPersonalUrl(url);
    }

    @Override
    protected boolean animExit() {
        return false;
    }

    /**
     * 启动登录界面.
     */
    public void startLoginActivity() {
    	Logger.info("LocalMainActivity", "startLoginActivity, startupPageFinished = " + startupFinished);
        // Before startup finishes, the login is deferred through pendingLogin. One of the two
        // startup-finishing paths starts it later.
        if (startupFinished) {
            Intent loginIntent = new Intent(appContext, LoginActivity.class);

            loginIntent.putExtra("touristLogin", true);
            startActivity(loginIntent);
        } else {
            pendingLogin = true;
        }
    }

    /**
     * 判断是否处于退出程序过程中.
     * @return 退出标志位
     */
    public boolean isExiting() {
        return exiting;
    }

	// 听书回调
    PlaybackCallback listeningCallback = new ListeningBookStateListener(this);
    /**
     * Created as field initializers, so both callbacks exist before onCreate. handleLaunchIntent
     * registers them with PlayerManager, and onDestroy removes the playback callback.
     */
    private OnProgramSelectedListener miniPlayerCallback = new BookshelfDataCallback(this);
}
