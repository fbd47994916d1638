package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.data.PageRequester;
import com.obletec.bplusc.data.model.RequestParams;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter2;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.BookListUpdater;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ContentLoader;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.ReaderMoreListener;
import com.obletec.bplusc.reader.ReaderPageListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.FocusListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.obletec.bplusc.reader.screen.ScreenLockManager;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.reader.model.TextSpan;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageListener;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements ReaderCallback {

	public static boolean isFirstEnter = true;

	/** 阅读器实例 */
	public static BookReader instance = null;
	
	private ChapterInfo2Rsp currentChapter;
	ChapterInfo2Rsp currentChapter2;
	ChapterInfo2Rsp loadingChapter;
	ChapterInfo2Rsp nextChapter;
	ChapterInfo2Rsp prevChapter;

	BookNoteContent currentPage;
	private BookNoteContent lastPage;
	
	HtmlPageRenderer pageRenderer;
	private Toast toast;
	
	float fontScale;

	ShareDialog subscribeDialog;
	
	/** 设置面板 */
	ReaderDisplaySettingView displaySettingView;
	ReaderSeekBarController    readerSettingsPanel;
	
	/** 进度面板 */
	ReaderProgressView         progressView;
	
	/** 更多面板 */
	MoreView moreView;
	
	/** TTS 侧边栏 */
	TTSMoreView ttsMoreView;

	/** 翻页动画类型 */
	int currentChapterIndex;
	
	/** 阅读背景主题 */
	int     chapterCount;

	boolean hasKeyGate;
	private String pageId;
	private String blockId;
	DisplayMetrics displayMetrics;
	PageFlipWidget pageFlipWidget;
	ContentDisplayView            contentView;
	PullAddBookMarkView           bookMarkView;
	Rect pageRect;
	
	private ContentLoader contentLoader;
	
	String pageTitle;
	String pageSubtitle;
	String defaultSummary;
	private Map matchedBookmark;
	
	Context context;
	/** 朗读相关 */
	SpeechSynthesizer speechSynthesizer;
	private TtsHelper ttsHelper;
	SpeakController speakController;
	private BookInfo bookInfo;
	private String lastContentId;
	ReaderDialog ttsConnectDialog;

	/** 亮度 */
	int brightness;
	private int lastY;
	private AddUserBookMarkRsp addBookMarkRsp;
	BookContentLayout bookContainerLayout;
	ChapterListViewBook chapterListView;
	BookmarkEntry bookmark;
	boolean bookmarkLoading;
	private BookmarkRequest bookmarkRequest;
	private ArrayList bookmarksAdded;
	private ArrayList bookmarkList;
	private ArrayList bookmarkHistory;
	private ClockTimer listeningBookHelper;
	BookBottomMrc bottomMrcView;
	private TTSModeSelectView ttsModeSelectView;
	ReaderDialog firstPageDialog;
	private KeyEventHandler bookNoteSync;
	private BookNoteLoader bookNoteHelper;
	List bookNotes;
	TextSpan selectedSpan;
	BookNote currentNote;
	private boolean isNightMode;
	ReloadChapterInfoPresenter2 reloadPresenter;
	public ReaderToolsBar toolsBar;
	public LoadingDialog loadingView;
	LoadType bookType;
	
	private boolean isChapterReady = false;

	private String subscribePrice = null;
	
	/** 主窗口全屏显示 */
	public boolean fullScreen = false;

	private Dialog alertDialog = null;
	LoadingDialog loadingDialog = null;
	BookFlipAnimationLayout flipLayout = null;

	protected Thread readerThread = null;

	String bigLogoUrl = null;
	private String smallLogoUrl = null;

	/** 当前的contentId */
	String contentId = null;
	
	String chapterId = null;
	String fascicleId = null;
	String bookName = null;
	String chargeMode = null;
	private String productId = null;
	private String defaultState = "1";
	String chapterIndex = "0";
	String authorName = null;
	private String cacheKey = null;
	
	private LinkedList pageHistory = new LinkedList<>();
	private LinkedList backupResourceUrlQueue = new LinkedList<>();

	private ChapterInfo2Rsp cachedChapter = null;
	private ChapterInfo2Rsp cachedChapter2 = null;
	
	private LinkedList pageHistory2 = new LinkedList<>();
	
	LinkedList pageQueue = new LinkedList<>();
	private LinkedList flipQueue = new LinkedList<>();
	Hashtable chapterCache = new Hashtable<>();
	private PageRequester pageRequester   = null;
	private String productCode          = null;
	private String catalogId            = null;	
	private String baseUrl = null;
	
	boolean backPressed = false;
	
	boolean chapterEnd = false;

	/** 日志标签 */
	String logTag = "BookReader";

	private final float baseFontSize;
	private int currentChapterNum;
	
	String currentChapterId;
	int displayOffset;
	int characterOffset;
	private GestureDetector gestureDetector;
	LoadState loadState;
	
	private ContentProductInfo productInfo;
	protected String bookId;
	ChapterLoadResult chapterLoader;
	ChapterLoadResult fallbackChapterLoader;
	List bookmarkedIds;
	private String currentFontFamily;
	Handler handler;
	
	private Boolean fromDetailForTrack;
	private Boolean fromBookshelfTrack;
	private Boolean fromDownloadNotice;

	boolean launchIntentSet;
	Intent launchIntent;
	PageSlot pageSlot;
	List pendingUrls;
	private SynthesizerListener synthesizerListener;
	private boolean isFromTestMeb;
	private String localFilePath;
	private RequestParams dataParams;
	Handler chapterHandler2;
	private TtsConfig ttsConfig;
	private ReaderMenuListener menuListener;
	ReaderMoreListener readerMoreListener;
	ProgressChangeListener progressListener;
	private ReaderPageListener ttsListener;
	TtsSettingsHandler ttsSettingsHandler;
	private PageListener flipListener;
	/** 与手势检测控件配合的监听类 */
	GestureDetector.OnGestureListener gestureListener;
	Handler memoryHandler;
	private LoginTask loginTaskFirst;
	LoginTask loginTaskSecond;
	LoginTask loginTaskThird;
	LoginTask loginTaskFourth;
	LoginTask loginTaskFifth;
	private LoginTask loginTaskSixth;
	LoginTask loginCallback;
	Handler bookmarkHandler;
	private PlaybackGate playbackGate;
	private Handler presenterHandler;
	TtsEventListener moreListener;
	private Handler errorHandler;
	LoginTask loginTask;
	ReaderEventListener readerEventListener;
	private AnimationEndListener animEndListener;
	private FocusListener listeningListener;
	Handler pageHandler;
	InitListener synthListener;
	Handler chapterHandler;
	private TtsStateHolder ttsStateHolder;
	
	private void onSubscribeCatalogResult(String result, int responseCode, ResponseData responseData) {

		String tempString = "";
		String levelCode = null;
		
		if (pageHistory2.isEmpty()) {
			tempString = currentChapterId;
		} else {
			// Requested chapter IDs are taken in order, one per result. With none queued,
			// currentChapterId stands in. The dequeued ID is only logged; the reload below uses
			// currentChapterId.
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
			// The reader closes only when currentChapter2 holds no chapter; otherwise it stays on
			// the chapter already shown.
			if (null == currentChapter2) {
				finish();
			}
			break;
		case -1:
		case 7071:
		case 9002:
		case 9003:
			dismissProgress();
			// The guard keeps a single error dialog on screen when several failures arrive close
			// together.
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
				// Set before the refetch below. flipQueue is emptied so the refetch starts with no
				// queued flips.
				isChapterReady = true;
				flipQueue.clear();

				Intent intentNotify = new Intent("com.solraren.client.BOUTIQUEMONTHDETAIL_NEW");
				sendBroadcast(intentNotify);

				// The product name is shown only for product codes "3" and "4", and only when the
				// rich info instance exists. Every other case gets the generic success text.
				if(null != ChapterProductRichInfo.getInstance()&&("3".equals(productCode) || "4".equals(productCode))){
					Toast.makeText(this, getString(R.string.boutique_reserve_success1) + ChapterProductRichInfo.getInstance().getProductName() + getString(R.string.boutique_reserve_success2), 
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getString(R.string.boutique_reserve_success), 
							Toast.LENGTH_SHORT).show();
				}
				// Reloads the chapter that was showing at the same page and character offsets.
				fetchChapterData(currentChapterId, displayOffset, characterOffset, true);
			}
			break;
		default:
			// Unknown codes leave the reader open, unlike 7086, 2027 and 2049, which finish it.
			dismissProgress();
			Toast.makeText(this, getString(R.string.boutique_reserve_failed), 
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void onFavoriteResult(String result, int statusCode, ResponseData responseData) {
		// Progress is dismissed for every result code, and the bookmark button is refreshed after
		// every branch.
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
			// Code 2019 hands off to presenter request 83 instead of showing a message.
			startPresenter(83, new Object[0]);
			break;
		case 0:
			// The list is created on first success and never receives a duplicate or a null
			// contentId.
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
		
		dismissProgress();
		// resCode must not be null. Only "0", compared case-insensitively, counts as success, and
		// the method returns true in every case.
		if (!resCode.equalsIgnoreCase("0")) {
			Toast.makeText(this, DeviceInfo.getErrorMessage(resCode), Toast.LENGTH_SHORT)
					.show();
		} else {// 删除成功
			// Removal is skipped when there is no contentId or the list was never created.
			if (contentId != null && bookmarkedIds != null) {
				bookmarkedIds.remove(contentId);
			}
			Toast.makeText(this, getString(R.string.abstract_delete_favoriate_toast)
					+ getString(R.string.success), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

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
			// The bookmark ID is read before responseData is recycled. When responseData is null,
			// bookId keeps its previous value and is sent as it is.
			if (responseData != null) {
				bookId = addBookMarkRsp.getBookmarkId();
				responseData.recycle();
			}
			// Progress is not dismissed in this branch because a follow-up bookmark request is
			// started.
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
		// Code 3109 only closes the progress indicator and shows no message.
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
	
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the visible one instead of queueing
		// behind it.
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
		
		// Cancelled before its handler reference is dropped just below.
		if (reloadPresenter != null) {
			reloadPresenter.cancel();
		}
		reloadPresenter = null;
		chapterHandler = null;
		
		bookmarkLoading = true;
		
		bookType = null;
		subscribePrice = null;
		if (speechSynthesizer != null) {
			// Usage is reported first, while the synthesizer is still live, before speaking stops
			// and it is destroyed.
			reportTtsUsage();
		    stopSpeaking2();
		    Logger.d("zc_1","6419...stopSpeaking()");
		    speechSynthesizer.stopSpeaking();
		    speechSynthesizer.destroy();
		    speechSynthesizer = null;
		}
		if (alertDialog != null) {
			// Dialogs are dismissed before their references are dropped so none stays attached to
			// the window.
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
        // After clear() these queues, caches and lists are null rather than empty. Any code that
        // runs later has to test them for null before use.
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
	    	progressView.release();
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
	    
	    
	    
	    detachReaderHelper();
	    unregisterAudioFocusReceiver();

	    if ( errorHandler !=null) {
	    	// Pending messages with what 3 are removed so none is delivered after the handler
	    	// reference is dropped.
	    	errorHandler.removeMessages(3);
	    }
	    
	    
	    errorHandler =null;
	    
	    
	    // Reset only while the static field still points to this object, so a newer reader that
	    // has replaced it is left intact.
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

        // The window background is dropped before the base class cleanup, which runs last.
        getWindow().getDecorView().setBackgroundDrawable(null);
        super.clear();
    }
    
    /**
     * 关闭其他类型的阅读器
     */
    private void finishOtherReaders() {
    	// Closes every other reader type so only this reader stays open. Each instance is checked
    	// for null before finish() is called.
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
	
	private void setFlipAnimation(int animation) {
		// The animation type is stored in currentChapterIndex and on contentView. Only values 0 to
		// 3 change the widget, but any value is still persisted to AppConfig.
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
	private boolean applyNightMode(boolean enable) {
		
		bookMarkView.setNightMode(enable);
		isNightMode = enable;
		if (enable) {
			// Theme index 5 is used for night mode on both the page and the chapter list.
			contentView.setThemeIndex(5);
			chapterListView.setThemeIndex(5);
		} else {
			contentView.setThemeIndex(chapterCount);
			chapterListView.setThemeIndex(chapterCount);
		}
		
		// The stored theme is always the day index held in chapterCount, even in night mode, so
		// switching night mode off restores the day theme. Night mode itself is recorded through
		// ReaderThemeManager.
		AppConfig.setThemeIndex(chapterCount);
		AppConfig.commit();
		
		ReaderThemeManager.getInstance(this).setNightMode(enable);
		
		chapterListView.setNightMode(enable);
		
		refreshViews();
		// TTS侧边面板的状态变更
		if (null != ttsMoreView) {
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
			
			// btnEnabled is true while the synthesizer reports state 3 or 4, and also when there
			// is no synthesizer. So the first and third buttons are enabled only when a
			// synthesizer exists in some other state, hasKeyGate is set and backPressed is not.
			// The second button is always disabled.
			ttsMoreView.setButtonsEnabled(hasKeyGate && !backPressed && !btnEnabled,
					false, hasKeyGate && !backPressed && !btnEnabled);
		}
		return true;
	}
	private void setScreenLock(boolean isLock) {

		if (isLock) {
			ScreenLockManager.getInstance().lock();
		} else {
			ScreenLockManager.getInstance().unlock();
		}
		// The lock choice is written to AppConfig as well as applied.
		AppConfig.setScreenLocked(isLock);
	}

	@Override
	public void onPageChanged() {
		bookContainerLayout.update();
	}

    @Override
    public void setLaunchIntent(Intent intent) {
        // The given intent is changed in place with the test file extras, so it must not be null.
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
		// The chapter list takes the same layout params as the tools bar menu.
		LayoutParams menuParams = toolsBar.getMenuLayoutParams();

		chapterListView.setLayoutParams(menuParams);
	}
	
	private boolean isLandscapeLocked() {		
		// Always false, so landscape is never treated as locked.
		return false;
	}

    /**
     * 先按系统亮度设置窗口亮度，再设置为页面亮度
     */
	private void applyScreenBrightness() {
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
    
	final void checkLoginAndShowDialog() {
		NetworkState state = NetworkState.getInstance();
		// Does nothing offline. When logged in, constructing the updater is the whole action.
		if (!state.isNetworkAvailable()) {
			return;
		}

		if (LoginModel.isUserLoggedIn()) {
			new BookListUpdater(this, new BookListUpdateListener(this));
		}

	}
	private void refreshUserState() {
		NetworkState state = NetworkState.getInstance();
		// When offline or logged out, the bookmark button is left as it is.
		if (!state.isNetworkAvailable()) {
			return;
		}
		if (LoginModel.isUserLoggedIn()) {
			refreshBookmarkButton();
		}
	}
}
