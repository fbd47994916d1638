/*
 * Builds and runs the bookstore screen. initView inflates the layout and wires the bottom
 * navigation, search, bookshelf and recommend-mode buttons. It also places one MainWebPage in the
 * content frame, and the tabs share that page. currentTab records the visible tab: switchTab
 * updates the navigation selection, title bar, analytics and check-in entry for that index, while
 * showContent, showDiscoveryView, showPersonalView, reload and the load methods decide what the
 * shared page loads. updateRecommendUrl builds the recommend URL from selectedMode and
 * interestPreference, so both must be set before it runs. initView must run before anything that
 * touches webPage, bottomNavigationView or the widgets, and release clears the widget fields
 * afterwards.
 */
package com.obletec.bplusc.bookstore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.MainWebPage;
import com.solraren.client.R;

/**
 * "书城"主界面
 */
public class BookStoreMainView {
    
    /**
     * 书籍检索链接地址
     */
    private final String searchUrl = "http://wap.bookstore.example/rbc/p/t_search.jsp?";

	/**
	 * Index of the visible tab: 0 recommend, 1 classification, 2 rank, 3 find, 4 personal. Values
	 * outside 0–4 are ignored by switchTab and reload.
	 */
	int currentTab = 0;
	
	// 个人中心界面URL 
	private String personalUrl = "http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3";
	
	// "推荐"页面的地址
    private String[] recommendUrls = {
	    "http://wap.bookstore.example/rbc/p/zonghesy.jsp?vt=3&ftl_edition_id=",
	    "http://wap.bookstore.example/rbc/p/t_pwpd.jsp?vt=3&ftl_edition_id=",
	    "http://wap.bookstore.example/rbc/p/wwsy.jsp?vt=3&ftl_edition_id="
	};
	
	// "分类"页面的地址
    String tsflUrl = "http://wap.bookstore.example/rbc/p/tsfl.jsp?vt=3";
    
    // "排行"页面的地址
    String sortUrl = "http://wap.bookstore.example/rbc/p/sort.jsp?vt=3";
    
    // "发现"页面的地址
    private String findUrl = "http://wap.bookstore.example/rbc/p/faxiansy.jsp?vt=3";
	
	// 书城和书架界面中的上下文对象
	Context context = null;
	
	/**
	 * Set only by the one-argument constructor; initView, switchTab and BookshelfClickListener
	 * cast it to LocalMainActivity.
	 */
	SuperAbstractActivity activity;
	
	// "推荐"界面的地址
    String recommendUrl;

	// 标签的点击变量，recommendUrl的变化也涉及到这些变量
    private String selectedMode;
	
	// 是“推荐”界面，“分类”，“排行”，“发现”界面的容器View
	public FrameLayout contentView;

	// 是MainWebPage对象
	MainWebPage webPage;
	
	// 选中的按钮对象
	RadioButton selectedButton;
	
	/**
	 * Also used as the log tag by MainViewHandler.
	 */
	final public String TAG = "BookStoreMainView";
	
	/**
	 * Set through setActive and consumed by showContent. When true, the next recommend display
	 * calls loadUrlFirst(true) and reselects the recommend tab, then the flag is cleared.
	 */
	private boolean needRefresh = false;

	private LinearLayout searchLayout;
	
	private ImageButton bookshelfButton;
	private ImageButton searchButton;
	
	/**
	 * Root view inflated by initView and returned by getView; null until initView runs.
	 */
	private View contentRootView;
	/**
	 * 刮刮乐签到界面
	 */
	private SignView signView = null;
	
	// 推荐分类
	private RadioGroup recommendModeGroup;
	private RadioButton choiceRadio;
	private RadioButton webtextRadio;
	/**
	 * Channel code appended to the recommend URL. "1" and "2" map to the boy and girl audiences
	 * and anything else to publishing; initView replaces an empty value with "3".
	 */
	private String interestPreference;
	
	/**
	 * Bound to this view; message 11 clears signShown so the check-in entry can be shown again.
	 */
	private Handler handler = new MainViewHandler(this);
	
	public MainPageBottomNavigationView bottomNavigationView;
	
	/**
	 * The context must be a LocalMainActivity, or the cast throws ClassCastException.
	 */
	public BookStoreMainView(Context context) {
		this.context = context;
		activity = (LocalMainActivity)this.context;
	}
	
	/**
	 * Sets only the context; activity stays null.
	 */
	public BookStoreMainView(Context context, AttributeSet attrs){
		this.context = context;
	}
	
	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * 是否处于推荐页面
	 */
	public boolean isBookStoreTab(){
	    return currentTab == 0;
	}
	
	public boolean isDiscoveryPage(){
	    return 3 == currentTab;
	}
	
	/**
	 * 是否处于个人中心页面
	 */
	public boolean isPersonalTab(){
	    return 4 == currentTab;
	}
	
	/**
	 * Exposes the MainViewHandler so messages can reach this view.
	 */
	public Handler getHandler() {
        return handler;
    }
	
	public void onPause(){}
	
	public View getView() {
        return contentRootView;
    }
	
	public MainPageBottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }
	
	private void onInitDone() {
        // do nothing
    }

    /**
     * Must run once, before any method that uses webPage or the widgets. The order matters:
     * interestPreference and selectedMode are set before updateRecommendUrl builds the first URL,
     * and the web page is created with that URL. Then switchTab updates the chrome, loadUrlFirst
     * starts loading, and the load listener is registered last.
     */
    public void initView() {
        
        contentRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.main_content_view, null);
        bottomNavigationView = (MainPageBottomNavigationView) contentRootView.findViewById(R.id.bottom_navigation_view);
        // tabListener is initialised with the fields, before any constructor body runs, so it
        // already exists here.
        bottomNavigationView.setTabListener(tabListener);
        
        signView = (SignView) contentRootView.findViewById(R.id.sign_view);
        contentView = (FrameLayout) contentRootView.findViewById(R.id.content_view);
        
        // 获取搜索栏区域
        searchLayout = (LinearLayout) contentRootView.findViewById(R.id.bookstore_search_layout);
        // 获取书架按钮
        bookshelfButton = (ImageButton) contentRootView.findViewById(R.id.btn_book_shelf);
        bookshelfButton.setOnClickListener(new BookshelfClickListener(this));
        
        // 获取RadioGroup单选按钮
        recommendModeGroup = (RadioGroup) contentRootView.findViewById(R.id.title_bar_recommend_mode_radio_group);
        // 获取单选按钮
        choiceRadio = (RadioButton) contentRootView.findViewById(R.id.btn_choice);
        webtextRadio = (RadioButton) contentRootView.findViewById(R.id.btn_webtext);  
        
        // 手机系统为Android 2.3时
        if (android.os.Build.VERSION.SDK_INT == 9 || android.os.Build.VERSION.SDK_INT == 10) {
            choiceRadio.setBackgroundResource(R.drawable.recommend_radio_button_left_background_gingerbread);
            webtextRadio.setBackgroundResource(R.drawable.recommend_radio_button_right_background_gingerbread);
        }
        // 获取搜索按钮
        searchButton = (ImageButton) contentRootView.findViewById(R.id.btn_search);
        // 添加监听器
        searchButton.setOnClickListener(new SearchClickListener(this));        
        // 语音搜索按钮由LocalMainActivity处理
        contentRootView.findViewById(R.id.btn_voice).setOnClickListener((LocalMainActivity) activity);
        
        // 为RadioGroup添加事件处理程序
        recommendModeGroup.setOnCheckedChangeListener(new RecommendModeListener(this));
        
        // 获取用户的偏好设置,根据偏好设置改变推荐的链接
        interestPreference = ((LocalMainActivity)activity).getUserChannel();
        // equals is called on the returned channel, so getUserChannel must not return null.
        if (interestPreference.equals("")) {
            // 默认的推荐为出版
            interestPreference = "3";
        }
        Logger.debug(TAG, "interestPreference = " + interestPreference);
        // 根据用户的偏好设置填写读者类型
        updateReaderGender();
        
        // 默认显示：精品
        selectedMode = "choice";
        // With "choice", updateRecommendUrl picks recommendUrls[0] and returns R.id.btn_choice.
        // With preference "3", for example, the URL ends in ftl_edition_id=3.
        int idSelected = updateRecommendUrl();
        Logger.debug(TAG, "idSelected = " + Integer.toHexString(idSelected));
        
        // If this changes the check state, RecommendModeListener fires. webPage is still null
        // here, so onRecommendModeChanged only recomputes the URL and loads nothing.
        RadioButton rb = (RadioButton) contentRootView.findViewById(idSelected);
        rb.setChecked(true);
        selectedButton = rb;
        
        // The single web page every load in this class goes to, starting on the recommend URL.
        webPage = new MainWebPage(activity, recommendUrl, false, false);
        contentView.addView(webPage);
        
        bottomNavigationView.setup(null, "TAB_TAG_RECOMMEND", null);
        // currentTab is still 0, so this selects the recommend tab, updates the title bar and may
        // show the check-in entry.
        switchTab(currentTab);
        webPage.loadUrlFirst(false);
        
        // 注册网页加载监听器
        webPage.setOnPageLoadListener(new ContentLoadListener(this));
        
        onInitDone();        
    }
    
    /**
     * Maps interestPreference to readerGender: "1" gives boy, "2" gives girl, and any other value
     * gives publishing.
     */
    private void updateReaderGender() {
        if (interestPreference.equals("1")) {
            // 男生阅读频道
            readerGender = AudienceType.BOY;
        } else if (interestPreference.equals("2")) {
            // 女生阅读频道
            readerGender = AudienceType.GIRL;
        } else {
            // 出版频道
            readerGender = AudienceType.PULISHING;
        }
    }
    
    /**
     * 返回刮刮乐组件<br/>
     * 这是在认证后返回签到相关数据用<br/>
     * @return
     */
    public SignView getSignView() {
        return signView;
    }
    
    // 读者类型：男生=1，女生=2, 出版=3
 	AudienceType readerGender;
	
    //获取正确的推荐链接,并返回选中的radio button id
	private int updateRecommendUrl() {
	    // Picks the base URL by selectedMode and appends interestPreference after its trailing
	    // ftl_edition_id=. For example, "webtext" with preference "2" gives recommendUrls[2] + "2"
	    // and returns R.id.btn_webtext. Unknown modes fall to the choice branch. The base is
	    // reassigned on every call, so the appended value never accumulates.
	    final int idSelected;
	    if (selectedMode.equals("publishing")) {
	        // 出版模式
	        idSelected = R.id.btn_publishing;
	        recommendUrl = recommendUrls[1];
	    } else if (selectedMode.equals("webtext")) {
	        // 网络原创模式
	        idSelected = R.id.btn_webtext;
	        recommendUrl = recommendUrls[2];
	    } else {
	        // 精品模式
	        idSelected = R.id.btn_choice;
	        recommendUrl = recommendUrls[0];
	    }
	    //在链接中加上兴趣偏好参数
	    recommendUrl += interestPreference;
	    
	    Logger.warn("Morgan", "interestPreference -->> " + interestPreference);
	    Logger.warn("Morgan", "recommend_url -- >> " + recommendUrl);
	    Logger.warn("Morgan", "idSelected -- >> " + idSelected);
	    return idSelected;
	}
	
    /**
     * Empty text, as judged by StringUtil.isEmpty, is not sent.
     */
    protected void trackEvent(String text){
    	if(!StringUtil.isEmpty(text)){
    		Analytics.trackEvent(context, text);    		        		
    	}
    }
    
    /**
     * Set once the entry is shown, and cleared only by MainViewHandler's message 11, so
     * showSignViewIfNeeded shows it at most once between resets.
     */
    boolean signShown = false;
    
    /**
     * Shows the entry only when all of these hold: not yet shown, SignInfo.hasCheckIn equals
     * "true" in any letter case, the user is logged in, and signView exists. SignView.show then
     * sets hasCheckIn to "false", so later calls stay hidden until it is set again.
     */
    public void showSignViewIfNeeded(){
    		if (!signShown && "true".equalsIgnoreCase(SignInfo.getInstance().hasCheckIn)) {
        		if (LoginModel.isUserLoggedIn()) {
                    if (signView != null) {
                        signView.show();
                        signShown = true;
                    }      				
        		}
    		} 
    }
    
    /**
     * 引导动画结束后，在推荐页显示签到入口
     */
    public void onScrawlShown() {
        if (currentTab == 0 && LoginPreferences.isStoreScrawlShown()) {
            showSignViewIfNeeded();
        }
    }
    
    /**
     * 刷新底部导航栏的新消息提示
     */
    public void refreshTips() {
        bottomNavigationView.refresh();
    }
    
    /**
     * 设置下次显示推荐页时是否重新加载
     */
    public void setActive(boolean active) {
        needRefresh = active;
    }
    
    /**
     * 不显示加载提示，重新加载当前页面
     */
    public void silentRefresh() {
        // Passes false to loadUrlFirst, like initView; only showContent with a pending refresh
        // passes true.
        webPage.loadUrlFirst(false);
    }
    
    /**
     *  隐藏刮刮乐签到入口
     */
    public void hideSignView() {
    		// isShown is false when this view or an ancestor is not visible, so an already hidden
    		// entry is not hidden again; hide also saves the sign date.
    		if (signView != null && signView.isShown()) {
    			signView.hide();
    		}
	}
    
    /**
     * currentTab is set before loading, so switchTab(3) and loadFindUrl see the discovery tab.
     * scrollTo resets the scroll position left over from the previous tab on the shared page.
     */
    public void showDiscoveryView() {
    	Analytics.trackEvent(activity, "discovery_enterDiscovery");  
        currentTab = 3;
        webPage.loadUrl(findUrl, false);
        webPage.scrollTo(0, 0);
        switchTab(currentTab);
    }
    
    /**
     * Reloads only while the personal tab is visible, passing true to loadUrl, whereas
     * showPersonalView passes false.
     */
    public void refreshPersonalView() {
        Logger.debug(TAG, "showPersonnalView");
        
        String url = appendLoginType(personalUrl);
        if(currentTab == 4){
            webPage.setPersonalView();
            webPage.loadUrl(url, true);
        }
    }
    
    /**
     * Logged-in users get the personal URL with their login type; others get the not-logged-in
     * view and nothing loads. Exceptions during the load are printed and swallowed, so the tab
     * still switches.
     */
    public void showPersonalView() {
        Logger.debug(TAG, "showPersonView");
        currentTab = 4;
        
        if(LoginModel.isUserLoggedIn()) {
            
            try {
                webPage.setPersonalView();
                String url = appendLoginType(personalUrl);
                webPage.loadUrl(url, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            webPage.setUnloginView();
        }
        
        switchTab(currentTab);     
    }
    
    /**
     * Makes the URL carry ftl_loginType with the current login type: an existing pair is replaced
     * in place, otherwise one is appended. For example, personalUrl ending in ?vt=3 with login
     * type 2 becomes ...MyPHomepage.jsp?vt=3&ftl_loginType=2, and a second call leaves it
     * unchanged.
     */
    private String appendLoginType(String url) {
        LoginModel loginModel = LoginModel.getInstance(HttpUtils.getContext());
        int loginType = loginModel.getLoginType();
        
        
        if(url.contains("ftl_loginType=")) {
            String attrValuePair;
            int paramStartIndex = url.indexOf("ftl_loginType=");
            // The pair ends at the next '&' after it, or at the end of the URL when none follows.
            int paramEndIndex = url.indexOf("&", paramStartIndex);
            
            if(paramEndIndex == -1) {
                attrValuePair = url.substring(paramStartIndex);
            } else {
                attrValuePair = url.substring(paramStartIndex, paramEndIndex);
            }
            
            // The comparison ignores case, and replace swaps every occurrence of the old pair, not
            // just the first.
            if(!attrValuePair.equalsIgnoreCase("ftl_loginType=" + loginType)) { 
                url = url.replace(attrValuePair, "ftl_loginType=" + loginType);
            }
        } else {
            // A URL with no query gets '?', one already ending in '?' gets nothing, and otherwise
            // '&' separates the new pair.
            if(!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?")) {
                url += "&";
            }
            
            url += "ftl_loginType=" + loginType;
        }
        
        return url;
    }
    
    /**
     * 响应单选按钮组点击事件 
     * @param checkedId
     */
    void onRadioChecked(int checkedId) {
        
        // Maps the checked id to selectedMode; an unknown id keeps the previous mode and only
        // logs. Nothing reloads here; RecommendModeListener calls onRecommendModeChanged next.
        switch(checkedId) {
        case R.id.btn_choice:             
            selectedMode = "choice";
            break;
        case R.id.btn_publishing:
            selectedMode = "publishing";
            break;
        case R.id.btn_webtext:
            selectedMode = "webtext";
            break;
        default:
            Logger.warn("initView", "Unexcept error! none selected item for radio button.");
        }
    }
    
    private MainPageTabListener tabListener = new BookStoreNavigateListener(this);
    
    /**
     * Updates navigation, title bar, analytics and the check-in entry and sets currentTab, but
     * loads no URL, so callers load the web page themselves. Only tab 0 may show the entry; tabs 1
     * to 4 hide it.
     */
    public void switchTab(int flag) {
        
        Logger.debug(TAG, "contentChange() flag =" + flag);
        
        switch(flag) {            
        case 0:
            //重新加载推荐页面
            currentTab = 0;
            bottomNavigationView.selectTab("TAB_TAG_RECOMMEND");
            ((LocalMainActivity)activity).updateTitleBarBookstore();
            //添加控件透明层
            bottomNavigationView.enabled = false;
            
            Analytics.trackEvent(ContextUtil.getContext(), "bookstore_enterRecommend");
            
            // 显示推荐页面签到
            if (LoginPreferences.isStoreScrawlShown() && !signShown){
                showSignViewIfNeeded();
            }
            break;
        case 1:
            //重新加载分类页面
            currentTab = 1;
            bottomNavigationView.selectTab("TAB_TAG_CLASSIFICATION");
            ((LocalMainActivity) activity).updateTitleBarClassification();
            // 隐藏刮刮乐签到入口
            Logger.info("hideSignView", "classification mIsShowSignView" + signShown);
            hideSignView();
            //添加控件透明层
            bottomNavigationView.enabled = false;
            
            Analytics.trackEvent(ContextUtil.getContext(), "bookstore_enterClass");
            break;
        case 2:
            //重新加载排行页面
            currentTab = 2;
            bottomNavigationView.selectTab("TAB_TAG_RANK");
            ((LocalMainActivity)activity).updateTitleBarRank();
            // 隐藏刮刮乐签到入口
            Logger.info("hideSignView", "rank mIsShowSignView" + signShown);
            hideSignView();
            //添加控件透明层
            bottomNavigationView.enabled = false;
            
            Analytics.trackEvent(ContextUtil.getContext(), "bookstore_enterRank");
            break;
        case 3:
            //重新加载发现页面
            currentTab = 3;
            bottomNavigationView.selectTab("TAB_TAG_FIND");
            ((LocalMainActivity)activity).updateTitleBarFind();            
            Analytics.trackEvent(ContextUtil.getContext(), "bookstore_enterDiscovery");
            // 隐藏刮刮乐签到入口
            Logger.info("hideSignView", "find mIsShowSignView" + signShown);
            hideSignView();
            break;
        case 4:
            currentTab = 4;
            bottomNavigationView.selectTab("TAB_TAG_PERSONAL");
            ((LocalMainActivity)activity).updateTitleBarPerson();
            Analytics.trackEvent(ContextUtil.getContext(), "bookstore_enterPerson");
            // 隐藏刮刮乐签到入口
            Logger.info("hideSignView", "person mIsShowSignView" + signShown);
            hideSignView();
            break;                
        }        
    }

    /**
     * 显示内容
     * @param showRecommendPage
     */
    public void showContent(boolean showRecommendPage) {
        
        Logger.debug(TAG, "showContent, showRecommendPage is " + showRecommendPage + ", isNeedRefresh is " + needRefresh);  
        
        // With true, the page is pointed back at the recommend URL and currentTab is forced to 0;
        // with false, the current tab is kept.
        if(showRecommendPage) {   
            
            webPage.setUrl(recommendUrl);
            webPage.setPersonalView();
            
            if(needRefresh) {
                // A pending refresh passes true to loadUrlFirst; otherwise false is passed and the
                // scroll is reset to the top.
                webPage.loadUrlFirst(true);
                // 切换到推荐tab
                bottomNavigationView.selectTab("TAB_TAG_RECOMMEND");

                needRefresh = false;
            } else {
                webPage.loadUrlFirst(false);
                webPage.scrollTo(0, 0);
            }
            
            currentTab = 0;
        } 
        
        // The personal tab re-runs showPersonalView while the page is in its not-logged-in state;
        // any other case only refreshes the chrome through switchTab.
        if(currentTab == 4 && webPage.isPersonalUnLogin()) {
            showPersonalView();
        } else {
            switchTab(currentTab);
        }
    }
    
    /**
     * 设置搜索栏可见性
     * @param visibility
     */
    public void setSearchBarVisibility(int visibility) {
    	searchLayout.setVisibility(visibility);
    }    
    
    /**
     * 切换推荐模式，重设网页内容
     */
    final void onRecommendModeChanged() {
        // Rebuilds recommendUrl from the new selectedMode and loads it at once. The null check
        // covers a call from setChecked in initView before webPage exists.
        Logger.debug(TAG, "changeRecommendModeWebPage");

        updateRecommendUrl();
        if (webPage != null) {
            Logger.debug(TAG, "new recommend_url = " + recommendUrl);
            webPage.loadUrl(recommendUrl, false);
        }
    }

    public boolean dispatchKeyEvent(android.view.KeyEvent event) {

    	Log.i("test", "local main activity qkz test");
        // Forwards the key to the web page but always returns false, so the caller treats the
        // event as not consumed.
        webPage.dispatchKeyEvent(event);
        return false;
    };
    
    public void loadFindUrl(String url) {
        // Ignored unless the discovery tab is current; loadPersonalUrl applies the same rule for
        // the personal tab.
        if (webPage != null && currentTab == 3) {
            webPage.loadUrl(url, false);
        }
        
    }
    
    public void loadPersonalUrl(String url) {
        if (webPage != null && currentTab == 4) {
            webPage.setPersonalView();
            webPage.loadUrl(url, false);
        }
        
    }
    

    /**
     * 刷新当前页面
     */
    public void reload() {
        
        // Tabs 0 to 3 only refresh the shared page. The personal tab first re-runs
        // showPersonalView so the login type and logged-in state are applied again, then
        // refreshes.
        switch (currentTab) {
        case 0:
            webPage.refresh();
            break;
        case 1:
            webPage.refresh();
            break;
        case 2:
            webPage.refresh();
            break;
        case 3:
            webPage.refresh();
            break;
        case 4:
            showPersonalView();
            webPage.refresh();
            break;  
        default:
            break;
        }        
    }

    /**
     * 更新兴趣偏好，需要重定向推荐URL
     */
    public void onChannelReceived() {

        // Reads the channel from AppConfig; unlike initView, an empty value is not replaced by "3"
        // and readerGender keeps its earlier value. The new URL is set on the shared page and
        // refreshed whatever currentTab is.
        interestPreference = AppConfig.getInterestPreference();
        updateRecommendUrl();
        Logger.debug(TAG, "updateInterest, interestPreference = " + interestPreference + ", url = " + recommendUrl);
        webPage.setUrl(recommendUrl);
        webPage.refresh();
    }
    
    /**
     * Clears the fields to null. setSearchBarVisibility and initView's widgets must not be used
     * afterwards.
     */
    public void release(){ 
    	// Each widget has its children and background dropped, then its field is nulled. webPage,
    	// contentView, signView and bottomNavigationView are left as they are.
    	if(recommendModeGroup != null){
    		recommendModeGroup.removeAllViews();
    		recommendModeGroup.setBackgroundDrawable(null);
    		recommendModeGroup = null;
    	}	
    	if(searchLayout != null){
    		searchLayout.removeAllViews();
    		searchLayout.setBackgroundDrawable(null);
    		searchLayout = null;
    	}
    	if(choiceRadio != null){
    		choiceRadio.setBackgroundDrawable(null);
    		choiceRadio = null;
    	}
    	if(webtextRadio != null){
    		webtextRadio.setBackgroundDrawable(null);
    		webtextRadio = null;
    	}
    	if(bookshelfButton != null){
    		bookshelfButton.setBackgroundDrawable(null);
    		bookshelfButton = null;
    	}
    	if(searchButton != null){
    		searchButton.setBackgroundDrawable(null);
    		searchButton = null;
    	}
    }
}
