/*
 * Hosts one web-driven tab page: it wraps a FilterWebView in a pull-to-refresh container with a
 * progress bar and, for some callers, a loading hint overlay. Loads go through loadUrl, which
 * starts a 45-second watchdog timer; the WebViewClient callbacks (finished, resource loaded,
 * error, SSL error) stop that timer and update the shared flags mHasCanceled, mCompleteData and
 * mNeedClearView. Broadcasts, lifecycle calls (onResume, clear) and per-tab variable save/restore
 * read those flags to decide whether to reload with or without cache. clear must run last, because
 * it unregisters the receiver and destroys the web view.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookstore.SignCallback;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.layout.UnLoginView;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.discovery.ChannelMainActivity;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPageView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockContentView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockViewCallback;
import com.obletec.bplusc.reader.ui.mainscreen.FocusTabHolder;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.solraren.client.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the tab holder and the BlockViewCallback handed to BlockContentView, so
 * pull-to-refresh gestures come back into pullRefreshStart.
 */
public class MainWebPage extends BaseMainPageView implements FocusTabHolder, BlockViewCallback{
	private final String TAG = "MainWebPage";

	/**
	 * Map keys for the per-tab state that savePageVariables stores and updatePageVariables
	 * restores.
	 */
	private final String VARIABLE_TAG_HAS_CANCELED = "VARIABLE_TAG_HAS_CANCELED";

	private final String VARIABLE_TAG_NEED_REFRESH = "VARIABLE_TAG_NEED_REFRESH";

	private final String VARIABLE_TAG_URL = "VARIABLE_TAG_URL";

	/**
	 * Watchdog delay in milliseconds: 45 * 1000 = 45000, so a load with no finish signal after 45
	 * s is turned into a timeout error page.
	 */
	private final int TIME_OUT_DELAY = 45 * 1000;

	private MainPageTabListener mNaviListener;

	/**
	 * Page variables given by updatePageVariables; the same object is also the key into
	 * mTabVariablesMap.
	 */
	private HashMap mDataMap;

	/**
	 * Keyed by the mDataMap object, so two tabs whose data maps are equal by content share one
	 * saved entry.
	 */
	private HashMap mTabVariablesMap = new HashMap();

	/**
	 * Current page URL; only setUrl and clear change it, and setUrl ignores empty or invalid
	 * values.
	 */
	String mUrl;

	private UnLoginView mUnLoginView;

	private FrameLayout mContentLayout;

	LogionLoadingHintView mLogionLoadingHintView;

	private BlockContentView mPullRefreshView;

	private boolean isPersonalUnLogin;

	String mBottomNavigationTabTag;

	/**
	 * Web view that is showing the local error page; kept so clear can destroy it, and reset to
	 * null after a successful load when mNeedClearView is true.
	 */
	WebView mView;

	/**
	 * Update URL from the last upgrade check, passed to UpgradeDialog by startUpgradeView.
	 */
	String sendURL;

	private String event;

	private String mTitleText;

	/**
     * 检查应用版本更新Presenter
     */
    CheckUpdatePresenter mCheckUpdatePresenter;	
	
	/**
	 * 页面加载完成后回调的接口
	 */
	SignCallback mOnPageLoadListener;

	/**
	 * True when no load is in progress or the last one failed; loadUrl clears it and the error
	 * callbacks set it, and onResume reloads while it is true.
	 */
	boolean mHasCanceled = true;

	/**
	 * 需要刷新
	 */
	boolean mNeedRefresh = false;

	/**
	 * Set once a load has ended in any way; onResume uses it to choose between hiding and showing
	 * the loading hint.
	 */
	boolean mCompleteData = false;

	boolean mIsNewsPaperChannel = false;

	/**
	 * Set from the tab tag in updatePageVariables and cleared by the first onPageStarted, so the
	 * listen notice shows at most once per restore.
	 */
	boolean mIsListeningChannel = false;

	/**
	 * When false, the error view reference survives a following page finish; the portal-URL branch
	 * clears it and refresh sets it back.
	 */
	boolean mNeedClearView = true;

	private LoadingDialog mProgressAlertDialog;

	public final static String MY_PERSON_SPACE_MINI = "MyPHomepage.jsp";

	public final static String MY_PERSON_SPACE = "http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3";
	
	public final static String C_SHARE_PAGE = "http://wap.reader.example/rbc/p/CsharePage.jsp?vt=3";
	
	private boolean mIsFromLocalMainActivity = false;
	
	boolean mIsFromPersonalPage = false;
	
	private Timer mTimer;
	
	private TimeoutTask mTimeoutTask;
	
	ProgressBarImplBlock mProgressBar;

	FilterWebView mWebView;

	private FrameLayout frame;

	/**
	 * 是否是第一次加载页面
	 */
	private boolean mIsFirstLoad;
	
	public final String MAGZINE_CLASSIFY_URL = "http://wap.reader.example/mbc/p/zzfl.jsp";
	
	public final String MAGZINE_COLUMN_URL = "http://wap.reader.example/mbc/p/fashion.jsp";
	
	public final String MAGZINE_RANK_URL = "http://wap.reader.example/mbc/p/phym.jsp";
	
	/**
	 * Holds the flag of the last loadUrl call; only forced reloads (true) end the analytics load
	 * timings in onPageFinished.
	 */
	boolean mTimeUmengFlag = false ;
	
	/**
	 * 记录"返回键" 是否按下  true-按下  false-未按下
	 */
	private boolean isKeyDown;
	
	ProgressBarImplBlock mListenProgressBar;

	/**
	 * Calls initData before initView, so the receiver is registered before the web view exists; a
	 * broadcast arriving in between would reach a null mWebView.
	 */
	public MainWebPage(SuperAbstractActivity context, String url, boolean isFromLocalMainActivity, boolean isFromPersonalPage) {
		super(context, context);
		mParent = context;
		mUrl = url;
		mIsFromLocalMainActivity = isFromLocalMainActivity;
		mIsFromPersonalPage = isFromPersonalPage;
		initData();
		initView();
		
		// The anonymous View subclass is only a vehicle for a helper that sets LAYER_TYPE_NONE on
		// the view passed in, here this page.
		if (Build.VERSION.SDK_INT >= 11) {
			// 重置本页面的图层类型
			new View(mParent) {
				private void setLayerType(View view, int layerType) {
					view.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			}.setLayerType(MainWebPage.this, View.LAYER_TYPE_SOFTWARE);
		}
		//使用反射兼容旧版本,如果没有则忽略
		try {
			// Reads the public static FLAG_NEEDS_MENU_KEY constant by reflection; where the field
			// is absent the exceptions below are swallowed and the window flags stay as they are.
			Class<WindowManager.LayoutParams> params=WindowManager.LayoutParams.class;
			Field field=params.getField("FLAG_NEEDS_MENU_KEY");
			int menuHide= field.getInt(null);
			mParent.getWindow().addFlags(menuHide);
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}
		
	}

	/**
	 * 是否显示未登录页面
	 */
	public boolean isPersonalUnLogin() {
		return isPersonalUnLogin;
	}

  /**
   * Receives the app's local broadcasts registered in initData and turns them into reloads, URL
   * changes or loading-hint updates on this page.
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
      @Override
      public void onReceive(Context context, Intent intent) {  
          String action = intent.getAction();
          Logger.info(TAG, "mBroadcastReceiver, onReceive action = " + action);
          if("WEB_VIEW_REFRESH_ACTIONcom.solraren.client".equals(action)){
        	  // A pending login flag only consumes the broadcast: it is reset and nothing reloads.
        	  if (mWebView.mLoginB){
        		  mWebView.mLoginB = false;
        	  } else if (mWebView.sessionOut){
        		  mNeedRefresh = true;
        		  mWebView.sessionOut = false;
        		  if (FilterWebView.getSuccessUrl() != null && !FilterWebView.getSuccessUrl().equalsIgnoreCase("")){
        			  loadUrl(FilterWebView.getSuccessUrl(), true);
        		  }
        	  } else {
        		  // A plain refresh marks the page dirty, then reloads mUrl without cache unless
        		  // this is the personal page and the user is logged out.
        		  mNeedRefresh = true;      
        		  if (!mIsFromPersonalPage || LoginModel.isLoggedIn()){       			  
        			  loadUrl(mUrl, true); 
        		  }
        		  // When the store is on its personal tab, the personal space page is loaded as
        		  // well, after any mUrl reload.
        		  if(LocalMainActivity.getInstance().getBookStoreView().isPersonalTab())
        		  {
        			  loadUrl(MY_PERSON_SPACE, true);
        		  }
        	  }
          } else if ("NEWSPAPER_TAB_URL_AVAILABLEcom.solraren.client".equals(action)) {
        	  // Newspaper tabs can start with no URL; once the config value arrives it is taken,
        	  // and loaded from cache only if a load was already under way.
        	  if (mIsNewsPaperChannel && (mUrl == null || mUrl.equalsIgnoreCase(""))) {
        	      setUrl(LocalLoginUtil.getInstance(mParent).getConfigValue(mBottomNavigationTabTag));
        	      if (!mHasCanceled) {
        	          loadUrl(mUrl, false);
        	      }
        	  }
        	  
          } else if ("PERSONAL_PAGE_BIND_BROADCASTcom.solraren.client".equals(action)) {
        	  handleUnbindPayMsisn(intent);
          } else if ("VOICESEARCH".equals(action)) {
        	  // Appends the encoded keyword to the given URL, and only for http or https schemes;
        	  // a null URL yields a null scheme and nothing loads.
        	  String keyword = intent.getStringExtra("KEYWORD");
        	  String url = intent.getStringExtra("URL");
        	  String scheme = url == null ? null : Uri.parse(url).getScheme();
        	  if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
        		  mWebView.loadUrl(url + "&kw=" + Uri.encode(keyword));
        	  }
          }
      } 
      
      // A showLoadingHint extra only toggles the hint; otherwise the hint is hidden and the page
      // refreshes when UNBIND_SUCCESS is true.
      private void handleUnbindPayMsisn(Intent aIntent) {
    	  if (aIntent.getBooleanExtra("showLoadingHint", false)) {
    		  showLoadingHint();
    	  } else {
    		  hideLoadingHint();
    		  if (aIntent.getBooleanExtra("UNBIND_SUCCESS", false)) {
    			  refresh();
        	  }
    	  }
      }
  }; 

  /**
   * Login follow-up task: refreshes the personal view on the personal tab, this page when neither
   * personal nor bookshelf is showing, and does nothing on the bookshelf.
   */
  private LoginTask mRefreshAgent = new LoginTask() {
      @Override
      public void execute() {
          if (LocalMainActivity.getInstance().getBookStoreView().isPersonalTab()) {
              LocalMainActivity.getInstance().getBookStoreView().refreshPersonalView();
          } else if (!LocalMainActivity.getInstance().isBookShelfTab()) {
              refresh();
          }
      }
  };
  
  /**
   * Registers the receiver as not exported, so only broadcasts from this app reach it; clear
   * unregisters it.
   */
  private void initData() {
	  IntentFilter mIntentFilter = new IntentFilter();
	  mIntentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client"); 
	  mIntentFilter.addAction("NEWSPAPER_TAB_URL_AVAILABLEcom.solraren.client"); 
	  mIntentFilter.addAction("PERSONAL_PAGE_BIND_BROADCASTcom.solraren.client"); 
	  mIntentFilter.addAction("VOICESEARCH"); 
      mParent.registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED); 
  }
  /**
   * add view
   */
	private void initView() {
		// Any scroll of the web view flags the pull-to-refresh container as touched by the content
		// view.
		mWebView = new FilterWebView(mParent) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				mPullRefreshView.mIsTouchView=true;
				super.onScrollChanged(l, t, oldl, oldt);
			}
		};
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
		 
		WebSettings mWebSettings = mWebView.getSettings();
		// Wide viewport plus overview mode makes pages lay out at their declared width and zoom
		// out to fit the screen.
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		
		mWebView.setWebViewClient(mWebViewClient);
		
		mContentLayout = new FrameLayout(mParent);
		mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
		
		// The second progress bar is created only for pages opened from LocalMainActivity;
		// showProgressBar and hideProgressBar depend on it existing.
		if (mIsFromLocalMainActivity) {
			mListenProgressBar = new ProgressBarImplBlock(mParent, mWebView);
        }
		mLogionLoadingHintView  = (LogionLoadingHintView)
				((LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.logion_loading_data_hint, null);
		
		mContentLayout.addView(mWebView);
		 
		 // The loading hint overlay is added only when neither the main-activity nor the
		 // personal-page flag is set, matching the guard in hideLoadingHintView.
		 if(!mIsFromLocalMainActivity && !mIsFromPersonalPage){ 
			  mContentLayout.addView(mLogionLoadingHintView); 
		 }
		
        // When present, the listen progress bar's chrome client is the one bound for analytics.
        if (mListenProgressBar != null) {
        	Analytics.bindWebView(mParent, mWebView, mListenProgressBar.mWebChromeClient);
        }
        
		// Resulting hierarchy: frame holds the pull-to-refresh view (wrapping mContentLayout and
		// the web view) with the main progress bar stacked on top.
		mPullRefreshView = new BlockContentView(mParent, mContentLayout, mWebView, this);
		
		frame = new FrameLayout(mParent);
		frame.addView(mPullRefreshView, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		frame.addView(mProgressBar.getProgressBar(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(frame);
	}

	/**
	 * 设置加载完毕回调接口
	 * @param onPageLoadListener
	 */
	public void setOnPageLoadListener(SignCallback onPageLoadListener)
	{
		// The listener's onDone runs on every onPageFinished, including the local error page.
		mOnPageLoadListener = onPageLoadListener;
	}
	
	/**
	 *设置是否展示Progress
	 */
	public void loadUrlFirst(boolean isFirstLoad)
	{	
			// Both branches show the progress bar; only the first load also runs and shows the
			// loading hint animation, later loads hide the hint.
			mIsFirstLoad = isFirstLoad;
			if (mIsFirstLoad) {
				mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
				if(mLogionLoadingHintView!=null){
					mLogionLoadingHintView.startLoadingAnimation();
					mLogionLoadingHintView.setVisibility(View.VISIBLE);
				}
				
			}else {
				mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
				if (mLogionLoadingHintView != null) {
					mLogionLoadingHintView.setVisibility(View.INVISIBLE);
				}
			}
		
		if (mWebView != null) {
			Logger.debug("Dov","loadURl First"+mUrl);
			hideCancelView();
			loadUrl(mUrl, false);
		}
	}	

	/**
	 * Stores the title and asks the navigation listener to redraw; any exception, such as no
	 * listener yet, is swallowed.
	 */
	final void setTopTitle(String titleText) {
		try {
			mTitleText = titleText;
			mNaviListener.onNavigate(null);
		} catch (Exception e) {
		}
	}

	public String getTopTitle() {
		return mTitleText;
	}

	public String GetBottomNaviTag() {
		// Reads the same BOTTOM_NAVIGATION_VIEW entry that updatePageVariables copies into
		// mBottomNavigationTabTag.
		return (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
	}

	/**
	 * Web view client
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		// Always returns true, so the web view never navigates by itself: sms links open a
		// messaging intent, tel and about:blank are dropped, the portal host shows the error page,
		// and everything else is either loaded here through loadUrl or opened in a new
		// CommonWebPage.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    if (url.indexOf("sms:") != -1) {
		        // Everything after the first "sms:" becomes the smsto target, e.g. "x/sms:123"
		        // gives "smsto:123".
		        Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:")+4));
		        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		        mParent.startActivity(it);
	        } else if (url.contains("tel:")
                    || url.contains("about:blank")) {
                return true;
            } else if (url.contains("http://m.portal.example")) {
                mNeedClearView = false;
                mView = view;
                view.loadDataWithBaseURL("file:///android_asset/error.html", 
                        DeviceInfo.readAssetFile(mParent, "error.html"),
                        "text/html", "utf-8", null);
            } else {
                // Stays in this page for newspaper tabs, tab URLs, URLs containing mUrl and URLs
                // FilterWebView rejects as valid; other links open in CommonWebPage.
                if (mIsNewsPaperChannel || isTabUrl(url)
                        || (mUrl != null && url.contains(mUrl))
                        || !FilterWebView.isUrlValide(url)) {
                    loadUrl(url, false);
                }  else { 
                	// Links from the personal page add isFromMyspace so the new page knows its
                	// origin.
                	if(mIsFromPersonalPage){
                		Intent intent =new Intent(mParent,CommonWebPage.class);
                		intent.putExtra("URL", url);
                		intent.putExtra("isFromMyspace", true);
                		intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
                		mParent.startActivity(intent);
                	}else{
                		Intent intent =new Intent(mParent,CommonWebPage.class);
                		intent.putExtra("URL", url);
                		intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
                		mParent.startActivity(intent);
                	}
                }      
                Logger.info("Ketil", "MainWebPage url :" + url);
            }
		    return true;
		}
		
		// Drives whichever progress bar fits the channel and restarts the hint animation if the
		// hint is visible.
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.verbose("Ramu", "mainwebpage start");
			if(mIsListeningChannel){
				mListenProgressBar.startLoad();
			}else {
				mProgressBar.startLoad();
			}
			if(mLogionLoadingHintView!=null&&mLogionLoadingHintView.getVisibility()==View.VISIBLE){
				mLogionLoadingHintView.startLoadingAnimation();
			}
			
			Logger.verbose(TAG, "onPageStarted URL=" + url);
			// Consumes the listening flag so the notice check runs only on the first page start
			// after restore.
			if ( mIsListeningChannel) {
				mIsListeningChannel = false;
				listenNotice();
			}
			
			// JavaScript client-value calls and the local error page never arm the watchdog, so
			// showing the error page cannot time out again.
			if(!url.startsWith("javascript:setClientValue") 
					&& !url.equalsIgnoreCase("file:///android_asset/error.html"))
			{
				startTimeoutTimer();
			}
		}
		
		// Fires for every finished navigation, error page included; cleanup below depends on
		// whether a real load was still active.
		@Override
	    public void onPageFinished(WebView view, String url) {
	        Logger.verbose(TAG, "onPageFinished URL=" + url);
	        Logger.verbose(TAG, "noTokenUrl URL=" + getUrlNoToken(url));
	        if (mOnPageLoadListener != null) {
	        	mOnPageLoadListener.onDone();
	        }
	        String channelTag = ChannelMainActivity.getCurrentChannelTag();
	        if(LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isBookStoreTab())
	        {
		        Analytics.endTiming(mParent, "time_startClient",null);
	        }
	        	        
	        // Ends the timing that pullRefreshStart began for the same tab or channel tag: "5"
	        // listen, "2" cartoon, "7" newspaper, "3" magazine, "6" picture.
	        if(mTimeUmengFlag){
        		if(LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isBookStoreTab())
				{
					Analytics.endTiming(mParent, "time_bookstoreHomeLoad",null);
				} else if (LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isPersonalTab())
				{
					Analytics.endTiming(mParent, "time_personalPageLoad",null);
				}else if (channelTag != null && !channelTag.equals("")){
						if ("5".equals(channelTag)){
							Analytics.endTiming(mParent, "time_dicovery_listenPageLoad",null);
						} else if ("2".equals(channelTag)){
							Analytics.endTiming(mParent, "time_dicovery_cartoonPageLoad",null);
				        } else if ("7".equals(channelTag)){
				        	Analytics.endTiming(mParent, "time_dicovery_newspaperPageLoad",null);
				        } else if ("3".equals(channelTag)){
				        	Analytics.endTiming(mParent, "time_dicovery_magazinePageLoad",null);
				        } else if ("6".equals(channelTag)){
				        	Analytics.endTiming(mParent, "time_dicovery_PicturePageLoad",null);
				        }
				}
     	  	}

	        hideLogionLoadingHintView();
	        hideLoadingHintView();
	        
	        // Cookies of the reader host are copied out to DeviceInfo after each finish.
	        if (url.contains("reader.example")) {
	            String cookies = CookieManager.getInstance().getCookie(url);
	            Logger.verbose("Ramu", "mainwebpage Cookies = " + cookies);  
	            DeviceInfo.saveCookie(cookies);
	        }

	        // Skipped after an error, because the error callbacks already set mHasCanceled and did
	        // their own cleanup.
	        if (!mHasCanceled) {
	        	mCompleteData = true;
	        	pullRefreshFinish(true);
	            String title = view.getTitle();
	            if (title != null && !title.equals("") && !title.equals("about:blank")) {
	            	setTopTitle(title);
	            }

	            stopTimeoutTimer();

	            // Keeps mView when a portal redirect chose to retain the error view.
	            if (mNeedClearView) {
	                mView = null;
	            }
	        }
	    }
		
		// ssl error process
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			
			// Cancels the request rather than proceeding, then swaps in the local error page and
			// does the same cleanup as onReceivedError.
			mHasCanceled = true;
			mCompleteData = true;
			pullRefreshFinish(false);
			handler.cancel();
			mView = view;
            view.loadDataWithBaseURL("file:///android_asset/error.html",
            		DeviceInfo.readAssetFile(mParent, "error.html"), 
            		"text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
            
            hideLogionLoadingHintView();
            hideLoadingHintView();
            stopTimeoutTimer();
            setTopTitle(DeviceInfo.getContext().getString(R.string.app_name));
			return;
		}
		
		// Also called by the watchdog handler with ERROR_TIMEOUT and by stopLoading with code 0
		// and null strings, so it must not rely on its arguments.
		@Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			mHasCanceled = true;
			mCompleteData = true;
			pullRefreshFinish(false);
			mView = view;
            view.loadDataWithBaseURL("file:///android_asset/error.html", 
            		DeviceInfo.readAssetFile(mParent, "error.html"),
            		"text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            hideLoadingHintView();
            
            stopTimeoutTimer();
            setTopTitle(DeviceInfo.getContext().getString(R.string.app_name));
        }

        // Some resource URLs signal that the page's data is complete; StringUtil decides which,
        // and that ends the load before onPageFinished.
        @Override
		public void onLoadResource(WebView view, String url) {
		    Logger.verbose(TAG, "onLoadResource URL=" + url);
			if (!mHasCanceled && StringUtil.isLoadFinishedUrl(url)) {
				mCompleteData = true;
				pullRefreshFinish(true);
				hideLogionLoadingHintView();
		        hideLoadingHintView();	        

				stopTimeoutTimer();
				mView = null;
			}
		}

		
	};
	
	/**
	 * Tab URLs carry the ftl_isTab=1 query marker.
	 */
	final boolean isTabUrl(String url) {
        return url.contains("ftl_isTab=1");
    }
	
	/**
	 * 开启计时，当其超过45s时若数据还没有返回，则显示错误页面
	 */
	final void startTimeoutTimer() {

		// Only one watchdog runs at a time; a second start while one is pending keeps the original
		// deadline.
		if(mTimer==null)
		{
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask(); 
			mTimer.schedule(mTimeoutTask,TIME_OUT_DELAY);
		}
	}

	/**
	 * 停止计时
	 */
	synchronized final void stopTimeoutTimer() {
		// Synchronized and null-safe, so repeated calls from several callbacks are harmless.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * 加载超时处理
	 */
	Handler mTimeoutHandler = new Handler(){
		// TimeoutTask runs on the Timer thread, so it posts here; this Handler uses the looper of
		// the thread that built the page, where the error page can be loaded.
		@Override
		public void handleMessage(Message msg) {
		        mWebViewClient.onReceivedError(mWebView, 
		            WebViewClient.ERROR_TIMEOUT, "", "");
		}
	};
	
	/**
	 * 停止网络接口调用，并隐藏进度项显示
	 */
	public void stopLoading() {
		// Reports a manual stop as an error so the page ends in the same canceled state as a
		// failed load; exceptions are swallowed.
		try {
			if (mWebView != null) {
				mWebView.stopLoading();
				if (mWebViewClient != null)
					mWebViewClient.onReceivedError(mWebView, 0, null, null);
			}
			
			hideLogionLoadingHintView();
		} catch (Exception e) {
		}
	}

	class TimeoutTask extends TimerTask{
		public void run() {
            mTimeoutHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public String getFocusTab() {
		return null;		
	}
	
	/**
	 * Always reloads mUrl bypassing the cache and re-enables clearing of the error view.
	 */
	@Override
	public void refresh() {
		mNeedClearView = true;
		if (mProgressBar != null) {
			if (mProgressBar.getProgressBar().getVisibility() == View.INVISIBLE) {
				mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
			}
		}
		loadUrl(mUrl, true);
	}

	public void setOnNavigateListener(MainPageTabListener navigateListener) {
		mNaviListener = navigateListener;
	}

	public void updateTabs(String action, String delta, String report) {
		
	}

	public void setFocusedTab(String tag) {
	
		
	}

  
	/**
	 * Reloads without cache when a refresh was requested, or from cache when the previous load
	 * never completed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
		hideCancelView();		
		if (mCompleteData) {
			hideLogionLoadingHintView();
        } else {
        	showLogionLoadingHintView();
        }

		if (mNeedRefresh) {
			loadUrl(mUrl, true);
		} else if (mHasCanceled)
			loadUrl(mUrl, false);

		
	}
	

	/**
	 * Needs mListenProgressBar, which exists only for pages from LocalMainActivity.
	 */
	public void showProgressBar() {
		mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
		mListenProgressBar.getProgressBar().setVisibility(View.GONE);
		mWebView.setWebChromeClient(mProgressBar.getWebChromeClient());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();

		
	}

	@Override
	public void onDestroy() {
		clear();
	}

	@Override
	public void onStop() {

		
	}

	public void sendRequest() {	

	}

	/**
	 * Reverse of showProgressBar: the listen bar and its chrome client take over.
	 */
	public void hideProgressBar() {
		mProgressBar.getProgressBar().setVisibility(View.GONE);
		mListenProgressBar.getProgressBar().setVisibility(View.VISIBLE);
		mWebView.setWebChromeClient(mListenProgressBar.getWebChromeClient());
	}

	public ProgressBarImplBlock getProgressView() {
		return mListenProgressBar;
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Empty or invalid URLs are ignored, so mUrl keeps its previous value.
	 */
	public void setUrl(String url) {
		if (!TextUtils.isEmpty(url) && FilterWebView.isUrlValide(url)) {
			mUrl = url;
		}
		
	}

	/**
	 * 显示未登录页面
	 */
	public void setUnloginView() {
		// Replaces the whole content with a fresh UnLoginView; setPersonalView restores the web
		// content.
		isPersonalUnLogin = true;
		mUnLoginView = new UnLoginView(mParent,mParent);
		frame.removeAllViews();
		removeAllViews();
		addView(mUnLoginView);
		
	}


/**
 * Rebuilds the same frame layout that initView made, reusing the existing pull-to-refresh view and
 * progress bar.
 */
public void setPersonalView() {		
    	isPersonalUnLogin = false;
    	frame.removeAllViews();
    	removeAllViews();
    	if(mPullRefreshView!=null){
    		frame.addView(mPullRefreshView, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT); 
    		frame.addView(mProgressBar.getProgressBar(),FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
    		addView(frame);
    		mPullRefreshView.requestFocus();
    		mPullRefreshView.setFocusableInTouchMode(true);
    	}
    	 
    
	}


	/**
	 * On Wi-Fi the notice is just marked shown; otherwise the toast appears once and is then
	 * marked shown.
	 */
	final void listenNotice() {
		if (NetworkState.getInstance().getNetworkType() == NetworkType.WIFI) {
			AppConfig.setListenNoticeShown(true);
			AppConfig.save();

		} else if (!AppConfig.isListenNoticeShown()) {
			Toast.makeText(mParent, R.string.toast_first_in_listenbook_channel,Toast.LENGTH_LONG).show();
			AppConfig.setListenNoticeShown(true);
			AppConfig.save();

		}
	}
	
	/**
	 * 去除URL中的Token参数
	 * 
	 * @param url  原始URL
	 * 
	 * @return 返回去除Token的URL
	 */
	final String getUrlNoToken(String url) {
		// Cuts at the first "&tokenid=", e.g. "a.jsp?x=1&tokenid=9&y=2" gives "a.jsp?x=1"; null or
		// empty input returns null.
		if (url != null && !url.equalsIgnoreCase("")) {
			int tokenStartIndex = url.indexOf("&tokenid=");
			if (tokenStartIndex != -1) {
				url = url.substring(0, tokenStartIndex);
			}
		} else {
			url = null;
		}
		return url;
	}

    /**
     * load url
     */
	public void loadUrl(String url, boolean flag) {
		// Central load path: arms the watchdog, marks a load in progress, records the URL and
		// chooses the cache mode; flag true means a forced refresh.
		if (mWebView != null) {		
			// 非JavaScript启动时开启加载超时计时器
			if(!url.startsWith("javascript:setClientValue"))
			{
				startTimeoutTimer();
			}
			
			// Clearing these first lets onPageFinished treat the load as active and stops onResume
			// from reloading again.
			mHasCanceled = false;
			mNeedRefresh = false;
			setUrl(url);
			mTimeUmengFlag = flag;
			// A forced refresh also clears the page's session storage through a JavaScript call
			// and bypasses the HTTP cache.
			if(flag){
				mWebView.loadUrl("javascript:clearSessionStorage()");
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}else{
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			
			if (LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isBookStoreTab())
			{
				Analytics.onEvent(mParent, "bookstore_enterBookStore");
			}
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Consumes MENU and BACK (returns true); every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean isDisPatch = true;
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // MENU goes to the UnLoginView only when the main activity is absent or its exit
                // animation is disabled, the user is logged out and this is the personal page.
                if (LocalMainActivity.getInstance() == null ||
                        LocalMainActivity.getInstance().isAnimExitDisabled()) {
                    if (!LoginModel.isLoggedIn()) {
                        if (mIsFromPersonalPage) {
                            if (mUnLoginView != null) {
                                mUnLoginView.dispatchKeyEvent(keyEvent);
                            }
                        }
                    }
                }
            
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
    			isKeyDown = true;
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP){
        		if (isKeyDown) {
                	if (LocalMainActivity.getInstance() != null) {
                		LocalMainActivity.getInstance().showBookShelf();
                		Analytics.onEvent(ContextUtil.getContext(),"bookstore_clickBackToBookshelf");
                	}
        		}
        		isKeyDown = false;
            }
		} else {
			isDisPatch = super.dispatchKeyEvent(keyEvent);
		}
        return isDisPatch;
	}
	
	/**
	 * Teardown in dependency order: timer first so no timeout fires later, then receiver, web
	 * view, maps and child views; the page is unusable afterwards.
	 */
	@Override
	public void clear() {	
		stopTimeoutTimer();
		
		if(mTimeoutTask!=null)
		{
			 mTimeoutTask.cancel();
			 mTimeoutTask = null;
		}
		
		// The receiver field is nulled so a second clear does not unregister twice.
		if (mBroadcastReceiver != null) {
			mParent.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		
		// The web view is detached before destroy.
		if (mWebView != null) {
			if (mContentLayout != null) {
				mContentLayout.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
		if (mDataMap != null) {
			mDataMap.clear();
			mDataMap = null;
		}
		if (mTabVariablesMap != null) {
			mTabVariablesMap.clear();
			mTabVariablesMap = null;
		}
		if (mProgressBar != null) {
			mProgressBar.clear();
		}
		if(mListenProgressBar != null){
			mListenProgressBar.clear();
		}
		if (mPullRefreshView != null) {

			mPullRefreshView.release();
			mPullRefreshView.setBackgroundDrawable(null);
			//释放下拉刷新视图对象
			mPullRefreshView = null;
		}
		if (mContentLayout != null) {
			mContentLayout.removeAllViews();
			mContentLayout.setBackgroundDrawable(null);
			//释放content对象
			mContentLayout = null;
		}
		mUrl = null;
		mBottomNavigationTabTag = null;
		event = null;
		sendURL = null;
		if(  mProgressAlertDialog != null){
			mProgressAlertDialog.release();
			mProgressAlertDialog = null;
		}
		if(mCheckUpdatePresenter != null){
			mCheckUpdatePresenter.destroy();
			mCheckUpdatePresenter = null;
		}
		mNaviListener = null;
		mTitleText = null;
		if (mView != null) {
			try {
				mView.destroy();
				mView = null;
			} catch(Exception e){
			}
		}
		if(mLogionLoadingHintView!=null){
			mLogionLoadingHintView.release();
			mLogionLoadingHintView = null;
		}
		super.clear();
	}
	
	/**
	 * 显示进度对话框
	 */
	final void showProgressDialog() {
		// A new non-cancelable dialog is created each time; dismissDialog closes it.
		mProgressAlertDialog = new LoadingDialog(mParent, false);
		mProgressAlertDialog.setCancelable(false);
		mProgressAlertDialog.show();
	}
	/**
	 * 关闭进度对话框
	 */
	
	final void dismissDialog()
	{
		// Safe to call when no dialog was shown or it is already hidden.
		if(mProgressAlertDialog != null && mProgressAlertDialog.isShowing()){
			mProgressAlertDialog.dismiss2();
		}
		
	}

	/**
	 * Starts the load timing for the current tab or channel, which onPageFinished ends only for
	 * forced reloads, then refreshes.
	 */
	@Override
	public void pullRefreshStart() {
		String channelTag = ChannelMainActivity.getCurrentChannelTag();
		if (LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isBookStoreTab())
		{
			Analytics.startTiming("time_bookstoreHomeLoad");
		}else if (LocalMainActivity.getInstance() != null && LocalMainActivity.getInstance().getBookStoreView().isPersonalTab())
		{
			Analytics.startTiming("time_personalPageLoad");
		}else if (channelTag != null && !channelTag.equals("")){
			if ("5".equals(channelTag)){
				Analytics.startTiming("time_dicovery_listenPageLoad");
			} else if ("2".equals(channelTag)){
				Analytics.startTiming("time_dicovery_cartoonPageLoad");
	        } else if ("7".equals(channelTag)){
	        	Analytics.startTiming("time_dicovery_newspaperPageLoad");
	        } else if ("3".equals(channelTag)){
	        	Analytics.startTiming("time_dicovery_magazinePageLoad");
	        } else if ("6".equals(channelTag)){
	        	Analytics.startTiming("time_dicovery_PicturePageLoad");
	        }
		}
		refresh();
		
	}

	/**
	 * The flag tells the pull-to-refresh view whether the load succeeded.
	 */
	public void pullRefreshFinish(boolean  success) {
		if(mPullRefreshView!=null)
		{  mPullRefreshView.onRefreshComplete(success);
		}
		
	}

	/**
	 * Restores state for the tab whose data map is given, taking saved values or defaults:
	 * canceled true, no refresh, URL from the tab's config or TOP_NAVIGATION_VIEW.
	 */
	@Override
	public void updatePageVariables(HashMap dataMap) {
		super.updatePageVariables(dataMap);
		if (mParent != null) {
			mDataMap = dataMap;
			mBottomNavigationTabTag = (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
			// Tag "5" marks the listening channel handled in onPageStarted.
			mIsListeningChannel = "5".equals(mBottomNavigationTabTag);
			HashMap variables = (HashMap) mTabVariablesMap.get(mDataMap);
			if (variables == null) {
				variables = new HashMap();
				variables.put(VARIABLE_TAG_HAS_CANCELED, true);
				variables.put(VARIABLE_TAG_NEED_REFRESH, false);
				if (mIsNewsPaperChannel) {
					variables.put(VARIABLE_TAG_URL, LocalLoginUtil.getInstance(mParent).getConfigValue(mBottomNavigationTabTag));
				} else {
					variables.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
				}
			}
			mHasCanceled = (Boolean) variables.get(VARIABLE_TAG_HAS_CANCELED);
			mNeedRefresh = (Boolean) variables.get(VARIABLE_TAG_NEED_REFRESH);
			setUrl((String) variables.get(VARIABLE_TAG_URL));
			// An empty saved URL on a newspaper tab is retried from config; setUrl still rejects
			// it if it is empty.
			if ("".equalsIgnoreCase(mUrl) && mIsNewsPaperChannel) {
				setUrl(LocalLoginUtil.getInstance(mParent).getConfigValue(mBottomNavigationTabTag));
			}
		}
	}

	/**
	 * Always stores canceled as true, so a restored tab reloads on its next onResume.
	 */
	@Override
	public void savePageVariables() {
		super.savePageVariables();
		HashMap variables = new HashMap();
		variables.put(VARIABLE_TAG_HAS_CANCELED, true);
		variables.put(VARIABLE_TAG_NEED_REFRESH, mNeedRefresh);
		if (mIsNewsPaperChannel) {
			variables.put(VARIABLE_TAG_URL, LocalLoginUtil.getInstance(mParent).getConfigValue(mBottomNavigationTabTag));
		} else {
			variables.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
		}
		mTabVariablesMap.put(mDataMap, variables);
	}

	/**
     * Start upgrade view
     */
    final void startUpgradeView(int type) {
        if (!UpgradeDialog.isShowing) {
            Intent it = new Intent(mParent, UpgradeDialog.class);
            it.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, type);
            it.putExtra("update_url", sendURL);
            mParent.startActivity(it);
        }
    }

	/**
	 * Track on event
	 */
	private void startTrackOnEvent(String key, String event) {
		EventTracker.getInstance().onEvent(mParent, key, event);
	}

	/**
	 * For parsing Update message.
	 */
	 private Handler mCheckUpdateHandler = new Handler () {

		// arg1 holds the result code as an int, so the string form is never null; "0" means a
		// response is present in obj.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			String error = String.valueOf(msg.arg1);
			if (error!=null){
				if(error.equalsIgnoreCase("-1")||error.equalsIgnoreCase("7071")){
					dismissDialog();
					if(!ErrorDialog.isDialogShowing(mParent)){
						new ErrorDialog(mParent).showError(true,error,new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showProgressDialog();
							}
						});
					}
				}else if(error.equals("-2")){
					dismissDialog();
					Toast.makeText(mParent, DeviceInfo.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				}else if(error.equalsIgnoreCase("7016")){
					dismissDialog();
					Toast.makeText(mParent, getResources().getString(R.string.help_abort_not_have_update), Toast.LENGTH_SHORT).show();
				}else if(error.equalsIgnoreCase("0")){
					// A null response or a missing update URL only closes the dialog.
					ResponseData respData = (ResponseData) msg.obj;
					if(respData==null){
						dismissDialog();
					}else{
						Register_ClientInfo upgradeInfo = HttpUtils.parseClientInfo(respData);
						sendURL=upgradeInfo.getUpdateUrl();
						if(sendURL==null){
							dismissDialog();
						}else{
							dismissDialog();
							if (upgradeInfo.isForceUpdate()) {
								startUpgradeView(1);
							}else {
								startUpgradeView(3);
							}
							return;
						}
					}			
					
				}
			}
		}
		
	};

	/**
	 * cancel loading view
	 */
	final void hideLoadingHintView() {
    	if (!mIsFromLocalMainActivity && !mIsFromPersonalPage){
    		if(mLogionLoadingHintView!=null){
    			mLogionLoadingHintView.stopLoadingAnimation();
    			mLogionLoadingHintView.setVisibility(View.GONE);
    		}
    	}
    }
}
