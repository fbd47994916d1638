/*
 * Drives the local bookshelf screen: it inflates the shelf layout, puts the recently-read block, a
 * divider and a spacer into a list header, and binds one bookList to either a grid or a list
 * adapter depending on AppConfig. The constructor runs initData, initViews, bindAdapter and
 * receiver registration in that order, so the maps and adapters exist before the first refreshData
 * fills them. Clicks and long presses route each item by its itemType to the monthly popup, the
 * bookstore, a folder popup, selection in arrange mode, or opening and downloading a book.
 * Download progress arrives through onBookUpdated, which finds books by contentId in bookByIdMap,
 * while pendingDownloads carries states the user changed by clicking across the next refresh. The
 * host must call onResume, onPause and onDestroy; onDestroy unregisters both receivers and drops
 * the views.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.bookshelf.folder.FolderBookItem;
import com.obletec.bplusc.bookshelf.folder.FolderClassifyDialog;
import com.obletec.bplusc.bookshelf.folder.FolderOptionDialog;
import com.obletec.bplusc.bookshelf.folder.FolderSelectDialog;
import com.obletec.bplusc.bookshelf.monthly.MonthlyBook;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.bookshelf.monthly.MonthlyDataTask;
import com.obletec.bplusc.bookshelf.monthly.MonthlyPopupWindow;
import com.obletec.bplusc.bookshelf.dialog.PresetBookDialog;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.fasciclemanagement.FascicleActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.book.BookChapterCache;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 书架视图类。
 * 负责书架的显示、用户交互和网络操作任务的处理。
 */
public class BookShelfView
{
    private final String logTag = "BookShelf";

    /**
     * Static, so any caller can set it before the shelf comes back. Because onPause resets it to
     * false, it only takes effect when set between a pause and the next onResume.
     */
    public static boolean resumeSuppressed; // 为true时onResume不刷新书架
    /**
     * Wins over both arrange mode and resumeSuppressed in onResume, but only when resumedFromPause
     * is true; it is cleared right after the refresh it causes.
     */
    public static boolean forceRefresh; // 为true时onResume强制刷新书架

    
    /**
     * Set by onPause and cleared by onResume, so the first onResume after construction does not
     * refresh the shelf.
     */
    private boolean resumedFromPause;
    /**
     * 记住点击过下载操作的书，刷新数据时同步其下载状态。
     */
    private List pendingDownloads;
    /**
     * Raw list of BookItemData handed to both adapters through setData. refreshData replaces it
     * with the provider's list, so an adapter only gets the new list once updateAdapterData,
     * bindAdapter or toggleListMode passes it on.
     */
    private List bookList;
    /**
     * Maps contentId to the BookShelfItem of each shelfType 3 item. Entries are only added or
     * overwritten by refreshData while the view lives, and onDestroy clears the map.
     */
    private Map bookByIdMap;
    
    private BookShelfDao downloadManager;
    /**
     * Created in initData; requestDownload forwards to it for books that are not yet ordered.
     */
    private DownloadRequester downloadRequester;
    
    /**
     * 书架数据来源
     */
    private BookDataSource bookProvider;
    
    /**
     * Screen coordinates handed to fileHelper.setCoverLocation just before a book is opened. The
     * class itself never writes into the array, so its contents come from outside callers through
     * this public field.
     */
    public int[] location = new int[2];
    /**
     * 负责打开各类书籍
     */
    private BookFileHelper fileHelper; 
    
    /**
     * Activity 对象，用于启动其它活动，获取系统资源等。
     */
    public CMActivity activity;


    /**
     * 网格布局和列表布局的数据适配器。
     */
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;

    
    /**
     * 显示列表或网格的 View 对象
     */
    private ListView bookListView;

    /**
     * 根视图，引用加载的本地书库布局。
     */
    private View rootView;

    /**
     * 最近阅读区域，可能为null。
     */
    RecentlyReadBlock recentlyReadBlock;

    /**
     * 本地书架的内容布局
     */
    public LinearLayout contentLayout;
    
    /**
     * 最近阅读区域与书架列表之间的分割线。
     */
    private ImageView dividerImage;

    /**
     * 网格模式下最近阅读区域与列表之间的间隔层。
     */
    private LinearLayout betweenRecentlyLayout;
    
    /**
     * 底部栏，此栏用于选择书籍时的删除等操作选项
     */
    ArrangerBookshelfBottomBar bottomBar;
    
    /**
     * 顶部栏，显示已选数量和全选切换
     */
    ArrangerBookshelfTitleBar titleBar;
    
    /**
     * 文件夹弹出窗口
     */
    private LocalFolderPopupWindow folderPopup;
    /**
     * Built anew each time a monthly item with two or more cached books is clicked;
     * isMonthlyShowing reads it to block other clicks while it is open.
     */
    private MonthlyPopupWindow monthlyPopup;
    /**
     * Shared by showLoading and showSyncLoading; whichever ran last owns the reference, and
     * dismissLoading or dismissSyncDialog set it to null.
     */
    LoadingDialog loadingDialog;
    
    /**
     * Long-press panel for a book; isEditing, exitEditing and resetEditViews all work on this
     * single reference.
     */
    BookDetailDialog bookDialog;

 
    /**
     * 书架广播接收器
     */
    private BroadcastReceiver bookshelfReceiver = new DownloadStateReceiver(this);
    
    /**
     * 整理模式下各操作的回调接口。
     */
    private ArrangerListener selectionListener = new SelectionCallbackImpl(this);
    /**
     * 底部菜单布局
     */
    private LinearLayout bottomMenuLayout = null;

	/**
	 * Passed unchanged to both adapters when they are created in initViews.
	 */
	private BookItemListener shelfConfig;
	/**
	 * Replaced by each startSync, dropped by dismissSyncDialog and released in onDestroy.
	 */
	BookmarkSyncManager syncTask;
	/**
	 * When true, attachTo hides the divider and spacer and updateSelectionBar keeps the bottom bar
	 * hidden and the count at zero.
	 */
	private boolean headerHidden;
	private BookInfo pendingBook;
	/**
	 * Blocks a second FascicleActivity start from repeated clicks. It is set to true before
	 * startActivity, and nothing in this class sets it back to false.
	 */
	boolean fascicleOpening = false;

    /**
     * Null after onDestroy.
     */
    public LinearLayout getBottomMenuLayout() {
        return bottomMenuLayout;
    }

	/**
	 * The constructor builds the whole view and does the first data load, but rootView is not
	 * placed in any parent until attachTo is called.
	 */
	public BookShelfView(CMActivity activity, 
			BookDataSource bookProvider, RecentlyReadBlock recentlyReadBlock,
    			BookItemListener config, boolean headerHidden) {
    	this.activity = activity;
    	this.bookProvider = bookProvider;
    	this.recentlyReadBlock = recentlyReadBlock;
    	shelfConfig = config;
    	this.headerHidden = headerHidden;
        // AppConfig must be initialised before initialize, because initViews and bindAdapter read
        // grid and arrange mode from it.
        AppConfig.init(this.activity);
        // 初始化
        initialize();
    }

    /**
     * Meant to be called once after construction; a second call would add the same rootView to
     * another parent, which ViewGroup.addView rejects with IllegalStateException.
     */
    public void attachTo(ViewGroup parent) {
    	parent.addView(this.rootView);
        // headerHidden is checked first, then grid mode: the spacer is visible only when the
        // header is shown and the shelf is in grid mode, while the divider follows headerHidden
        // alone.
        if (headerHidden) {
            //隐藏头部分割线
            dividerImage.setVisibility(View.GONE);
            betweenRecentlyLayout.setVisibility(View.GONE);
        } else {
            dividerImage.setVisibility(View.VISIBLE);
            if (AppConfig.isGridMode()) {
                betweenRecentlyLayout.setVisibility(View.VISIBLE);
            } else {
                betweenRecentlyLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 初始化函数
     */
    public void initialize()
    {
    	// initData must come first, because initViews hands bookList to the adapters and
    	// refreshData inside bindAdapter needs bookByIdMap and pendingDownloads to exist.
    	this.initData();
    	this.initViews();
    	this.bindAdapter();
    	this.registerBookshelfReceiver();
    }
    

	/**
     * 文件夹弹窗显示时只刷新弹窗，否则按需刷新书架。
     */
    public void onResume()
    {
        // While the folder popup is open only its list is refreshed, and resumedFromPause stays
        // true, so the shelf refresh waits for a later resume after the popup closes.
        if (this.isPopupShowing()) {
            folderPopup.refreshList();
        } else {
            if (this.resumedFromPause) {
                // Read as (!arrange && !suppressed) || forceRefresh. Example: arrange mode on and
                // forceRefresh true still refreshes; arrange mode on and forceRefresh false does
                // not.
                if (!AppConfig.isArrangeMode() && !resumeSuppressed || forceRefresh) {
                    refreshOnShow();
                    forceRefresh = false;
                }
            }
            this.resumedFromPause = false;
        }
    }

    /**
     * 记录暂停状态，下次恢复时据此判断是否刷新书架。
     */
    public void onPause()
    {
        // Clearing resumeSuppressed here means a suppression set earlier does not outlive a pause.
        this.resumedFromPause = true;
        resumeSuppressed = false;
        Logger.info(logTag, "onPause");
    }

    public void onDestroy()
    {
        // Teardown goes from data structures to the list adapter, the bottom menu, the
        // recently-read block, the sync task and finally the receivers. bookList is emptied but
        // kept as a non-null list.
        if (null != bookList)
            bookList.clear();

        if (null != pendingDownloads)
        {
            pendingDownloads.clear();
            pendingDownloads = null;
        }

        if (downloadManager != null) {
            downloadManager.reset();
            downloadManager = null;
        }
        
        if (null != bookByIdMap)
        {
            bookByIdMap.clear();
            bookByIdMap = null;
        }

        if (null != bookListView)
        {
            // Detaching the adapter before dropping the reference lets the ListView let go of its
            // rows.
            bookListView.setAdapter(null);
            bookListView = null;
        }

        if (null != bottomMenuLayout)
        {
            bottomMenuLayout.removeAllViews();
            bottomMenuLayout = null;
        }

        if (null != recentlyReadBlock)
        {
            recentlyReadBlock.release();
            recentlyReadBlock = null;
        }
        
        bottomBar = null;
        titleBar = null;
        gridAdapter = null;
        bookListView = null;
        fileHelper = null;
        gridAdapter = null;
        bookDialog = null;
        downloadRequester = null;

        if(null != syncTask){
            syncTask.release();
            syncTask = null;
        }

        bookManager = null;
        
        // fascicleFinishReceiver was registered in initData and bookshelfReceiver in initialize,
        // both on this same activity, so both are unregistered from it here.
        if (activity != null) {
        	activity.unregisterReceiver(bookshelfReceiver);
        	activity.unregisterReceiver(fascicleFinishReceiver);
        }
        Logger.info(logTag, "onDestroy");
    }
    
    /**
     * Replaces bookList with the provider's current list but leaves the adapters alone; callers
     * pair it with updateAdapterData, as reload and onBookUpdated do, or with bindAdapter. A null
     * list from the provider leaves bookList null and skips the indexing, pending and selection
     * steps.
     */
    public void refreshData() {
    	Logger.debug(logTag, "refreshData");
        bookList = bookProvider.getBooks();
        
        //更新下载
        if (bookList != null) {
        	BookItemData listItem;
            BookInfo book;
            int count = bookList.size();
            //记录下载书与其列表项的对应关系
            for (int i = 0; i < count; i++) {
            	listItem = (BookItemData) bookList.get(i);
                // The instanceof test guards the cast, since itemType 0 alone does not prove the
                // item is a BookShelfItem.
                if (listItem.itemType == 0 && listItem instanceof BookShelfItem)
                {
                	BookShelfItem shelfItem = (BookShelfItem) listItem;
                	// Only shelfType 3 items are indexed, so onBookUpdated and getDownloadBook can
                	// only find books of that shelf type.
                	if (shelfItem.shelfType == 3) {
                        book = shelfItem.bookInfo;
                        bookByIdMap.put(book.contentId, shelfItem);
                    }
                }
            }
            // Pending states are applied after indexing, onto the items that were just loaded, and
            // the pending list is emptied in the process.
            applyPendingDownloads();
            // A newly loaded list can hold a different number of selected items, so the bars are
            // recounted.
            updateSelectionBar();
        }
    }

    /**
     * 刷新最近打开的书，并将其移到列表前部。
     */
    public void refreshSelectedBook()
    {
        // Does nothing unless the main activity instance exists. It looks for the book last opened
        // through onBookClick, matching by contentId when the book has one and by localBookId
        // otherwise, and moves it to the front with replaceBook.
        if (LocalMainActivity.getInstance() != null) {
            bottomBar.hide();
            titleBar.hide();
            //刷新最近阅读区域
            if (this.recentlyReadBlock != null) {
                recentlyReadBlock.refresh();
            }
            BookItemData listItem;
            BookInfo book;
            // bookList must be non-null here, so refreshData has to have loaded a list first.
            int count = bookList.size();

            for (int i = 0; i < count; i++) {
            	 listItem = (BookItemData) bookList.get(i);
                if (listItem.itemType == 0 && listItem instanceof BookShelfItem)
                {
                	BookShelfItem shelfItem = (BookShelfItem) listItem;
                    book = shelfItem.bookInfo;
                    // Example: a book with contentId null and localBookId 7 matches when
                    // selectedBookKey is 7; a book with contentId "a" matches only when
                    // selectedBookId is "a".
                    if ((book.contentId != null && book.contentId.equals(selectedBookId)) || (book.contentId == null && book.localBookId == selectedBookKey)) {
                        // Items of any other shelf type are moved at once; shelfType 3 items move
                        // only when their download has finished, and otherwise the loop keeps
                        // searching the later items.
                        if (shelfItem.shelfType != 3) {
                            replaceBook(shelfItem, i);
                            // The loop stops right after the move because replaceBook shifts the
                            // indices of bookList.
                            break;
                        }
                        if (book.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                            replaceBook(shelfItem, i);
                            break;
                        }
                    }
                }
            }
            
            updateAdapterData();
        }
    }
    
    /**
     * With a contentId, the saved shelf bookmark is preferred: its chapter, position and read time
     * are copied in and the four flags are reset to "0". When there is no bookmark or it lacks a
     * contentId, the whole BookInfo is swapped for the download manager's copy, keeping only the
     * old shelfOrder. Without a contentId, the download manager is asked by the local key.
     */
    private void replaceBook(BookShelfItem listItem, int position) {
        if (selectedBookId != null) {
            ShelfBookmark bookmark = ShelfBookmarkManager.getInstance().findByKey(selectedBookId);
            if( bookmark == null || bookmark.getContentId() == null ){//如果从数据库中没有读取到相应的数据，则直接从全局的map中获取书的相关信息
                BookInfo book = DownloadDataManager.getInstance().getTaskByKey(selectedBookId);
                if( book!=null ){
                    book.shelfOrder = listItem.bookInfo.shelfOrder;
                    listItem.bookInfo = book;
                }
            }else{
                listItem.bookInfo.chapterId = bookmark.getChapterId();
                listItem.bookInfo.chapterName = bookmark.getChapterName();
                // Null bookmark values become 0 so the fields always receive a number.
                listItem.bookInfo.readPosition = bookmark.getReadPosition() == null ? 0 : bookmark.getReadPosition();
                listItem.bookInfo.lastReadTime = bookmark.getReadTime() == null ? 0 : bookmark.getReadTime();
                listItem.bookInfo.updateFlag = "0";
                listItem.bookInfo.newChapterFlag = "0";
                listItem.bookInfo.remindFlag = "0";
                listItem.bookInfo.syncFlag = "0";
            }
        } else {
            BookInfo book = DownloadDataManager.getInstance().getTaskById(selectedBookKey);
            if (book != null) {
            	listItem.bookInfo = book;
            }
        }
        // Example: with one cached monthly entry, the item at index 5 ends at index 1 and index 0
        // keeps its item; with none cached it goes to index 0.
        bookList.remove(position);
        if (MonthlyCache.getInstance().getCount() > 0) {
        	bookList.add(1,listItem);
        } else {
        	bookList.add(0,listItem);
        }
    }
    
    /**
     * 初始化字段
     */
    private void initData()
    {
        AppConfig.init(this.activity);
        this.fileHelper = new BookFileHelper(this.activity);
        this.bookList = new ArrayList();
        bookByIdMap = new HashMap();
        pendingDownloads = new ArrayList();
        downloadRequester = new DownloadRequester(activity);
        
        // The same singleton is fetched again inside the download branch of onBookClick.
        bookManager = DownloadDataManager.getInstance();
        
        // Registered here, before the views exist, so fascicle-finish broadcasts are received from
        // the start.
        registerFascicleReceiver();
    }
    
    private void registerFascicleReceiver() {
    	IntentFilter filter = new IntentFilter();
        filter.addAction("fascicle_activity_finish");
        activity.registerReceiver(fascicleFinishReceiver, filter);
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        // 加载书架布局
        LayoutInflater layoutInflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's XML layout params are not applied
        // until attachTo adds it to a parent.
        this.rootView = layoutInflater.inflate(R.layout.localbookshelf_main, null);
        //底部栏
        this.bottomBar = (ArrangerBookshelfBottomBar) rootView.findViewById(R.id.arranger_bookshelf_bottom_bar);
        this.bottomBar.setListener(this.selectionListener);
        //顶部工具栏
        this.titleBar =  (ArrangerBookshelfTitleBar) rootView.findViewById(R.id.arranger_bookshelf_title_bar);        
        this.titleBar.setListener(this.selectionListener);

        // Both adapters are created up front with the same list and config, so toggleListMode only
        // has to swap which one the ListView shows.
        this.gridAdapter = new GridAdapter(this.activity, this.bookList, shelfConfig);
        this.listAdapter = new ListAdapter(this.activity, this.bookList, shelfConfig); 
        
        // 获取列表视图
        this.bookListView = (ListView) rootView.findViewById(R.id.local_listview);     
        this.bookListView.setFocusable(false);
        
        // The header is a wrapper LinearLayout around contentLayout, so hideContent and
        // showContent can collapse the recently-read area while the header stays in the list.
        LinearLayout frameLayout = new LinearLayout(this.activity); // 作为列表的头视图
        this.contentLayout = new LinearLayout(this.activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        contentLayout.setBackgroundColor(ColorUtil.getColor(R.color.bookshelf_bg_color));

        // 添加最近阅读区域
        if (null != recentlyReadBlock)
        {
            contentLayout.addView(recentlyReadBlock);
        }

        //最近阅读区域和下面的列表之间用一条横线分割
        dividerImage = new ImageView(activity);
        // A full-width line one pixel high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        dividerImage.setBackgroundColor(0xf0f0f0);
        contentLayout.addView(dividerImage, params);

        // 最近阅读和下面的列表中间有一块区域，分割开来。
        betweenRecentlyLayout = new LinearLayout(activity);
        // Height comes from a dimension resource, truncated from float pixels to int.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                (int) activity.getResources().getDimension(R.dimen.layout_between_recentrly_bookshelf_height));

        betweenRecentlyLayout.setBackgroundColor(Color.WHITE);   // 中间块的背景为白色
        contentLayout.addView(betweenRecentlyLayout, params1);
     
        //网格模式显示间隔层，列表模式隐藏
        if (AppConfig.isGridMode()) {
            betweenRecentlyLayout.setVisibility(View.VISIBLE);
            //设置背景颜色
            bookListView.setDivider(new ColorDrawable(Color.WHITE));
            bookListView.setDividerHeight((int) activity.getResources().getDimension(R.dimen.local_listview_dividerHeight));
        } else{
            betweenRecentlyLayout.setVisibility(View.GONE);
            bookListView.setDivider(activity.getResources().getDrawable(R.drawable.recently_read_list_divider));
            bookListView.setDividerHeight(activity.getResources().getDimensionPixelSize(R.dimen.local_listview_dividerHeight_listMode));
        }
        
        //添加内容区域到列表头中
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(contentLayout, params2);
        
        // The header is added before bindAdapter sets an adapter, which ListView requires on older
        // Android versions.
        bookListView.addHeaderView(frameLayout, null, true);
        bottomMenuLayout = (LinearLayout) rootView.findViewById(R.id.bottom_menu_layout);
        
        bottomMenuLayout.setOnTouchListener(new BookshelfTouchListener(this));
    }
    
    /**
     * 重新加载数据并刷新适配器。
     */
    public void reload() { 
    	refreshData();
        updateAdapterData();
    }

    /**
     * Loads data first so the chosen adapter receives the filled list; the grid adapter is used
     * only in grid mode and when it exists, otherwise the list adapter.
     */
    private void bindAdapter() {
    	refreshData();
        if (AppConfig.isGridMode() && gridAdapter != null) {
            gridAdapter.setData(this.bookList,AppConfig.isArrangeMode());
            bookListView.setAdapter(gridAdapter);
        } else if (listAdapter != null) {
        	listAdapter.setData(this.bookList,AppConfig.isArrangeMode());
            bookListView.setAdapter(listAdapter);
        }
    }

    /**
     * 将书列表数据源切换，同时通知更新数据。
     */
    public void updateAdapterData() {
        // Only the adapter of the current mode gets the new list; the other one keeps its old list
        // until toggleListMode calls setData on it.
        if (AppConfig.isGridMode() && gridAdapter != null){
            gridAdapter.setData(this.bookList, AppConfig.isArrangeMode());
        } else if (listAdapter != null){
            listAdapter.setData(this.bookList, AppConfig.isArrangeMode());
        }
        notifyAdapterChanged();
    }

    /**
     * Repaints without handing over a list, for changes made in place to items that are already
     * shown.
     */
    public void notifyAdapterChanged() {
    	if (AppConfig.isGridMode() && gridAdapter != null){
    		gridAdapter.notifyDataSetChanged();
    	} else if (listAdapter != null){
    		listAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * 书架上（含打开的文件夹里）这本下载的书，都不在时为null
     */
    public BookInfo getDownloadBook(String contentId) {
        // The contentId map is searched first; only when nothing is found there and a folder popup
        // is open is the popup's adapter asked.
        BookShelfItem item = (BookShelfItem) bookByIdMap.get(contentId);
        if (item == null && isPopupShowing()) {
            return folderPopup.folderAdapter.getDownloadBook(contentId);
        }
        return item == null ? null : item.bookInfo;
    }

    //重置标题栏的选择状态并更新适配器数据
    public void exitSelectionMode() {
        // Clears the title bar's selection state, then pushes the list again so item rows drop
        // their selected look.
        titleBar.resetSelectState();
        updateAdapterData();
    }

    /**
     * reload runs even when arrange mode was already off, so this also works as a plain refresh.
     */
    public void exitArrangeMode()
    {
        if (AppConfig.isArrangeMode())
        {
            AppConfig.setArrangeMode(false);
            titleBar.hide();
            bottomBar.hide();
        }
        this.reload();
    }

    /**
     * 显示时的刷新
     */
    public void refreshOnShow() {
        // Like refreshSelectedBook, but reloads the whole list from the provider instead of moving
        // one book.
        if (LocalMainActivity.getInstance() != null) {
            bottomBar.hide();
            titleBar.hide();
            //刷新最近阅读区域
            if (this.recentlyReadBlock != null) {
                recentlyReadBlock.refresh();
            }
            this.reload();
        }
    }

    /**
     * 显示书籍详细图版
     * @param book
     */
    public void showBookDialog(BookShelfItem book) {
    	// A new dialog is built on every long press, replacing any earlier reference.
    	bookDialog = null;
    	bookDialog = new BookDetailDialog(activity, book, new FolderCallback(this));
        // 显示出的效果
        Window window = bookDialog.getWindow();
        // The window is made 95 percent opaque with a 25 percent dim behind it, placed at the
        // bottom and given a custom animation; the changed attributes are written back so they
        // take effect.
        WindowManager.LayoutParams lp = bookDialog.getWindow().getAttributes();
        lp.alpha = 0.95f;
        lp.dimAmount = 0.25f;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        bookDialog.getWindow().setAttributes(lp);
        bookDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        bookDialog.show();
        bookDialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * The caller must pass an itemType 1 item, which onBookLongPress checks before calling.
     */
    private void showFolderDialog(BookItemData book) {
    	FolderBookItem folderBook = (FolderBookItem) book; 
		FolderOptionDialog folderDialog = new FolderOptionDialog(activity, folderBook, null);
		WindowManager.LayoutParams lp = folderDialog.getWindow().getAttributes();
		lp.dimAmount = 0.25f;
		lp.alpha = 0.95f;
		Window window = folderDialog.getWindow();
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		folderDialog.show();
		folderDialog.setCanceledOnTouchOutside(true);
    }



    /**
     * 记录点击事件
     * @param action
     * @param action_slave
     */
    private void logClickEvent(String action, String action_slave) {
        EventTracker.getInstance().trackEvent(activity, action, action_slave);
    }
    
    /**
     * 响应书架项点击，包括包月、书城入口、文件夹和书籍。
     * @param book
     * @param position
     */    
    public void onBookClick(BookItemData book, int position) {
		// Every click is ignored while the folder or monthly popup is open. The remembered book is
		// reset on each handled click, then set again only when a book with a contentId or a
		// local-format book is opened, so refreshSelectedBook acts on the latest open.
		if (!isPopupShowing() && !isMonthlyShowing()) {
            selectedBookId = null;
            selectedBookKey = 0;
            // The number of cached monthly books picks the action: a null list or zero books does
            // nothing, one book opens its URL in the web page, two or more open the monthly popup.
            if(book.itemType == 2) {
            	List books = MonthlyCache.getInstance().getBooks();
            	String url;
            	Intent monthlyIntent;
            	if (books != null) {
            	switch(books.size()) {
            	case 0:
            		break;
            	case 1:
            		url = ((MonthlyBook)books.get(0)).url;
            		monthlyIntent = new Intent(activity,
							CommonWebPage.class);
					monthlyIntent.putExtra("URL",url);
					monthlyIntent.putExtra("right_icon",CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
					activity.startActivity(monthlyIntent);
					Analytics.onEvent(activity,"bookshelf_clickMyMonthly");
            		break;
            	default:
            		Intent intent = new Intent();
    				intent.putExtra("title",activity.getString(R.string.monthly_more_text));
    				monthlyPopup = new MonthlyPopupWindow(activity,intent);
    				monthlyPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    				monthlyPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    				monthlyPopup.showPopupWindow();
					Analytics.onEvent(activity,"bookshelf_clickMyMonthlyFolder");
            		break;
            	}
            	}
            } 
            if(book.itemType == 3)
            {
            	logClickEvent("bs_click_strollBooS", "");
                Intent i = new Intent(activity, LocalMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Switches the main activity to its bookstore view.
                LocalMainActivity.getInstance().showBookStore(false);
                
            } else if(book.itemType == 1)
            {
            	FolderBookItem folder = (FolderBookItem) book;
            	Intent intent = new Intent();
    			intent.putExtra("FolderID", folder.folderInfo.getName());
				intent.putExtra("FolderName", folder.folderInfo.getName());
				folderPopup = new LocalFolderPopupWindow(activity, intent);
				folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
   	    		folderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				folderPopup.show();
            	
            } else if (AppConfig.isArrangeMode())
            {  
                // In arrange mode only itemType 0 toggles selection; the bars are then recounted
                // from the provider's full list rather than from bookList.
                if (book.itemType == 0)
                {
                	//整理模式下仅书籍可被选中
                        if (book.selected)
                        {
                            book.selected = false;
                        }
                        else
                        {
                            book.selected = true;
                        }
                    updateSelectionBar();
                }
            }
            else
            {
                if (book.itemType == 0)
                {
                	BookShelfItem data = (BookShelfItem) book;
                    BookInfo bookInfo = data.bookInfo;
                    if (bookInfo.contentId != null) {
                    	this.selectedBookId = bookInfo.contentId;
                    }
                    fileHelper.setCoverLocation(location);

                    // Fascicles are loaded again from the download manager by contentId on every
                    // open, replacing whatever the item carried before.
                    bookInfo.fascicles = bookManager.getPartsByKey(bookInfo.contentId);
                    fileHelper.setOpenType(position);

                    //漫画、听书、图片类的下载书进入分册列表
                    if ((bookInfo.contentType.equals("2") || bookInfo.contentType.equals("5") || bookInfo.contentType.equals("6"))
                    		&& data.shelfType == 3 ) {
                    	if(!fascicleOpening) {
                    		fascicleOpening = true;
                    		Intent fascicleIntent = new Intent(activity, FascicleActivity.class);
                    		fascicleIntent.putExtra(("DownloadData"), bookInfo);
                        	activity.startActivity(fascicleIntent);
                        	logListEnter(bookInfo.contentType);
                    	}
                    	
                    	return;
                    }

                    // Local formats are checked first, whatever the shelfType; then shelfType 1
                    // opens online at once, shelfType 2 opens online when the network is up or a
                    // cached chapter exists, and every other item goes through its download state.
                    if( BookTypeUtil.isLocalFormat(bookInfo.contentType) ) {
                    	selectedBookKey = bookInfo.localBookId;
                    	fileHelper.openBook(bookInfo);
                        logReaderEnter(bookInfo.contentType);
                    } else if ( data.shelfType == 1 ) {
                    	fileHelper.openOnlineBook(bookInfo);
                    	logReaderEnter(bookInfo.contentType);
                    } else if ( data.shelfType == 2 ) { 
                    	if (NetworkState.getInstance().isAvailable()) {
                    		fileHelper.openOnlineBook(bookInfo);
                    		logReaderEnter(bookInfo.contentType);
                    	} else if (ChapterDownloadCache.hasCache(bookInfo.contentType, bookInfo.contentId, bookInfo.chapterId)
                    			|| BookChapterCache.hasChapter(bookInfo.contentId, bookInfo.chapterId)) {
                    		// 网络不可用时，有本地缓存仍允许阅读
                    		fileHelper.openOnlineBook(bookInfo);
                    		logReaderEnter(bookInfo.contentType);
                    	} else {
                    		Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // downloadState holds a DownloadState ordinal; a value outside the enum's
                        // range would throw ArrayIndexOutOfBoundsException here.
                        DownloadState state = DownloadState.values()[bookInfo.downloadState];
                        if (state == DownloadState.DOWNLOAD_FINISH) {
                        	// A zip path is swapped for its unzipped path, and the book's status
                        	// is read again from the DAO before opening.
                        	if (null != bookInfo.filePath && bookInfo.filePath.endsWith(".zip")) {
	                        	bookInfo.filePath = BookFileHelper.getUnzippedPath(bookInfo.filePath);
	                        	BookShelfDao.getInstance().getBookStatus(bookInfo);
                        	}
                        	// A result of -1 leads to the redownload prompt with opFlag 0; any
                        	// other result counts as a reader entry for analytics.
                        	if (fileHelper.openDownloadedBook(bookInfo) == -1) {
                        		// 已下载的文件丢失，提示重新下载
                                showFileLostDialog(bookInfo, 0);
                            } else {
                            	logReaderEnter(bookInfo.contentType);
                            }
                        	
                        } else {
	                    	// Not finished: shelfType 6 shows a fragment dialog; a book with no
	                    	// file, no URL and autoDownload set starts one automatic download; any
	                    	// other book goes through the pause and resume logic below.
	                    	if (data.shelfType == 6) {
	                    		PresetBookDialog.newInstance(bookInfo).showDialog(this.activity.getSupportFragmentManager(),"preset");
	                    	} else if (data.bookInfo.filePath == null && data.bookInfo.downloadUrl == null && data.bookInfo.autoDownload) {
	                            // autoDownload is cleared first so a second click does not start
	                            // the same automatic download again.
	                            data.bookInfo.autoDownload = false;
	                            ArrayList list = new ArrayList();
	                            list.add(data.bookInfo);

	                            Bundle bundle = new Bundle();
	                            bundle.putSerializable("datas", list);
	                            bundle.putString("contentType", "1");
                                // DownloadType is 2 when the book has fascicles and 1 otherwise; a
                                // first fascicle whose chapterId is "99999" empties the list, but
                                // DownloadType 2 is still sent.
                                if(data.bookInfo.fascicles.size() > 0){
                                    DownloadChapterItem chapterItem = new DownloadChapterItem();
                                    chapterItem = data.bookInfo.fascicles.get(0);
                                    if(chapterItem.chapterId != null && chapterItem.chapterId.equals("99999")){
                                        data.bookInfo.fascicles.clear();
                                    }
                                    bundle.putInt("DownloadType", 2);
                                }else {
                                    bundle.putInt("DownloadType", 1);
                                }
                                DownloadContentController.getInstance(HttpUtils
                                        .getContext()).startDownload(bundle);
                            } else {
	                    		AppConfig.init(activity);
	                    		// The network is checked before login; without login,
	                    		// loginAndStart is called and no download request is sent from
	                    		// here.
	                    		if(!NetworkState.getInstance().isAvailable()) {
	                    			Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_LONG).show();
	                    		} else if(LoginModel.isLoggedIn()) {
	                    			switch (state) {
	                                // Waiting or running: the book is marked paused locally right
	                                // away and a pause request is sent, so the row shows paused
	                                // before the service answers.
	                                case DOWNLOAD_WAIT:
	                                case DOWNLOAD_STARTING:
	                                	Logger.info("devlog_2", "onclick event for pause download");
	                                	bookInfo.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
	                                	bookInfo.statusMessage = "";
	                                	Logger.info("devlog_11", "at BookShelf data total is " + bookInfo.totalSize);
	                                	DownloadTask presenter = new DownloadTask(activity, null, DownloadAction.DOWNLOAD_PAUSE);
	                                	Bundle bd = new Bundle();
	                                	bd.putString("url", bookInfo.downloadUrl);
	                                	bd.putSerializable("downloadData", bookInfo);
	                                	presenter.sendRequest(bd);
	                                	notifyAdapterChanged();
	                                    break;
	                                case DOWNLOAD_FAIL:
	                                case DOWNLOAD_PAUSE:
	                                    if (!NetworkState.getInstance().isAvailable()) {  // 获取网络连接失败 
	                                    	if (NetworkState.getInstance().shouldNotify(activity)) {
	                                            Toast.makeText(activity, activity.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
	                                        }
	                                    	DownloadContentController.getInstance(activity).checkLayoutData();
	                                    	return;
	                                    }
	                                    
	                                    // Stops when the storage check fails, unless the book is
	                                    // already finished.
	                                    if(!DownloadContentController.getInstance(activity).checkStorageSpace(bookInfo) 
	                                    		&& bookInfo.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal()) {
	                                    	return;
	                                    }

	                                    // A book that is not yet ordered needs a logged-in user
	                                    // and goes through the requester instead of starting
	                                    // directly.
	                                    if(!bookInfo.ordered) {
	                                    	if(!LoginModel.isUserLoggedIn()) {// 如果未登录
	                                    		Toast.makeText(activity, activity.getResources().getString(R.string.can_not_download), Toast.LENGTH_SHORT).show();
	                                			return;
	                    					}
	                                    	requestDownload(bookInfo, 0);
	                                    	return;
	                                    }
	                                    
	                                    bookInfo.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
	                                    bookInfo.statusMessage = "";
	                                    Bundle bundle = new Bundle();
	                                    // For content type "1" the task is fetched again with its
	                                    // parts; if it has any, that copy, not bookInfo, is marked
	                                    // starting, set to auto-download and sent with
	                                    // DOWNLOAD_START_FASCICLE.
	                                    if("1".equals(bookInfo.contentType)) {
		                                    bookManager = DownloadDataManager.getInstance();
		                                    BookInfo bookWithParts = bookManager.getTaskWithParts(bookInfo.contentId);
		                                    if(bookWithParts != null && bookWithParts.fascicles.size() > 0) {
		                                    	bookWithParts.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
		                                    	bookWithParts.statusMessage = "";
		                                    	bookWithParts.autoDownload = true;
		                                        presenter= new DownloadTask(activity, null, DownloadAction.DOWNLOAD_START_FASCICLE);
		                                        bundle.putSerializable("downloadData", bookWithParts);
		                                    } else {
		                                    	bookInfo.autoDownload = true;
		                                        presenter = new DownloadTask(activity, null, DownloadAction.DOWNLOAD_START);
		                                        bundle.putSerializable("downloadData", bookInfo);
		                                    }
	                                    } else {
	                                    	presenter = new DownloadTask(activity, null, DownloadAction.DOWNLOAD_START);
	                                        bundle.putSerializable("downloadData", bookInfo);
	                                    }
	                                    bundle.putString("url", bookInfo.downloadUrl);
	                                    presenter.sendRequest(bundle);
	                                    notifyAdapterChanged();
	                                break;
	                                default:
	                                    break;
	                        }
	                    		} else {
	                    			LocalLoginUtil.getInstance(activity).loginAndStart(activity, null);
	                    		}
	                    		// Reached by every path through this else block except the early
	                    		// returns, so the clicked book's state is kept for the next
	                    		// refreshData; an entry with the same URL is updated instead of a
	                    		// second one being added.
	                    		if(!mergePendingDownload(bookInfo)) {
		                    		pendingDownloads.add(bookInfo);
	                    		}
	                    	}
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Expects a non-null fascicles list; an empty list gives false.
     */
    boolean hasFascicles(BookInfo bookInfo) {
    	return bookInfo.fascicles.size() > 0;
    }

    /**
     * 若已记录同一下载地址的书，同步其下载状态并返回true。
     */

    private boolean mergePendingDownload(BookInfo bookInfo)
    {
        boolean status = false;

        for (int i = 0; i < pendingDownloads.size(); ++i)
        {
        	BookInfo data = (BookInfo) pendingDownloads.get(i);
            if (data.downloadUrl != null && data.downloadUrl.equals(bookInfo.downloadUrl))
            {
                status = true;
                data.downloadState = bookInfo.downloadState;
                break;
            }
        }
        return status;
    }

	/**
	 * opFlag is passed through unchanged, and no callback is given.
	 */
	final void requestDownload(BookInfo bookInfo, int opFlag) {
		downloadRequester.request(bookInfo, opFlag, null);
   }    

    /**
     * 已下载的文件丢失时，提示用户重新下载。
     * @param bookInfo
     * @param opFlag
     */
    public void showFileLostDialog(BookInfo bookInfo, int opFlag) {
        // Reuses the bookstore dialog layout with its checkbox row hidden; the download button's
        // listener receives bookInfo and opFlag to start the retry.
        View view = LayoutInflater.from(activity).inflate(R.layout.bookstore_dialog, null);
        ((TextView) view.findViewById(R.id.TitleText)).setText(R.string.book_reader_exit_remind);
        TextView messageView = (TextView) view.findViewById(R.id.DialogText);
        messageView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        RelativeLayout checkboxLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
        messageView.setText(activity.getResources().getString(R.string.download_complete_file_lost_alert_msg));
        checkboxLayout.setVisibility(View.GONE);
        ReaderDialog dialog = new ReaderDialog(activity, 0, 2);
        dialog.setView(view)
                .setPositiveButton(R.string.button_download, new DownloadClickListener(this, dialog, bookInfo, opFlag))
                .setNegativeButton(R.string.button_cancel, new DismissClickListener2(this, dialog));
        dialog.show();
    }

    
	/**
     * 显示长按的面板
     * @param book
     */
    public boolean onBookLongPress(BookItemData book)
    {
    	// The long press is logged before the popup check, so it is counted even when nothing else
    	// happens. The method returns true in every case.
    	logClickEvent("bs_longPress_cover", "");
        if (!isPopupShowing() && !isMonthlyShowing()) {
        
		   if (!AppConfig.isArrangeMode()) {
            if(book.itemType == 1)
			{
				this.showFolderDialog(book);
				
			} else if( book.itemType == 0) {
				BookShelfItem shelfItem = (BookShelfItem) book;
			   // shelfType 1 books get no panel on long press.
			   if( shelfItem.shelfType != 1)
   				{
				   this.showBookDialog(shelfItem); // 普通书
   				}	
			   }
			  
		   }
        }
        return true;
	}

    private void registerBookshelfReceiver() {
        // Download broadcasts with this exact action are delivered to bookshelfReceiver.
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
        activity.registerReceiver(bookshelfReceiver, filter);
    }

    /**
     * IllegalArgumentException from dismissing a dialog whose window is no longer attached is
     * swallowed; in that case loadingDialog keeps its reference.
     */
    public void dismissLoading() {
    	if (loadingDialog != null){
			try {
				loadingDialog.dismiss2();
				loadingDialog = null;
			} catch (IllegalArgumentException e) {
			}
		}
    }
    
    // 显示加载对话框
    public void showLoading() {
    	// The back key cannot cancel this dialog; it stays until dismissLoading.
    	loadingDialog = new LoadingDialog(this.activity, false);
		loadingDialog.setBackCancelable(false);
		loadingDialog.show();
    }


    /**
     * 从待处理列表中移除同一下载地址的书。
     * @param book
     */
    final void removePendingDownload(BookInfo book)
    {
        // Removes only the first entry with an equal non-null URL; stopping right after the
        // removal avoids walking past the shifted elements.
        for (int i = 0; i < pendingDownloads.size(); ++i)
        {
        	BookInfo info = (BookInfo) pendingDownloads.get(i);
            if (info.downloadUrl != null && info.downloadUrl.equals(book.downloadUrl))
            {
                pendingDownloads.remove(i);
                break;
            }
        }
    }
    




    /**
     * 下载状态变化时更新对应的书架项。
     * @param book
     */
    public void onBookUpdated(BookInfo book)
    {
        // Updates are dropped while a delete task runs, so progress does not land on items that
        // are being removed.
        if (null == book || null == bookList || BookDeleteTask.isRunning()) {
            return;
        }
        // Only items indexed by refreshData, the shelfType 3 ones, can be updated in place.
        BookShelfItem data = (BookShelfItem) bookByIdMap.get(book.contentId);

        // A null chapterId in the update matches any item; otherwise it must equal the item's
        // chapter, so progress reported for another chapter is ignored.
        if (data != null && (book.chapterId == null || book.chapterId.equals(data.bookInfo.chapterId))) {
            data.bookInfo.downloadedSize = book.downloadedSize;
            data.bookInfo.totalSize = book.totalSize;
            data.bookInfo.downloadState = book.downloadState;
            data.bookInfo.downloadUrl = book.downloadUrl;
            data.bookInfo.ordered = book.ordered;
            data.bookInfo.fascicles = book.fascicles;
            // Only the adapter of the current mode gets the single-item update.
            if (AppConfig.isGridMode()){
                gridAdapter.updateItem(data);
            } else {
                listAdapter.updateItem(data);
            }
        }

        //下载完成后重新加载数据
        if (book.downloadState == 3)
        {
            refreshData();
            updateAdapterData();
        }
    }
    
    /**
     * For each pending book, the first shelfType 3 item with the same download URL takes its
     * state; then the list is emptied, so each pending state is applied once. Example: a pending
     * book with URL u in PAUSE and a reloaded item with URL u in WAIT leaves that item in PAUSE.
     */
    private void applyPendingDownloads()
    {
        if (null != pendingDownloads)
        {
            for (int i = 0; i < pendingDownloads.size(); ++i)
            {
            	BookInfo download = (BookInfo) pendingDownloads.get(i);

                BookItemData data;
                int count = bookList.size();

                for (int j = 0; j < count; ++j)
                {
                    data = (BookItemData) bookList.get(j);
                    if (data.itemType == 0 && data instanceof BookShelfItem)
                    {
                    	BookShelfItem shelfItem = (BookShelfItem) data;
                		if (shelfItem.shelfType == 3) {
                        	BookInfo book = shelfItem.bookInfo;
                            if (download.downloadUrl != null
                                    && download.downloadUrl.equals(book.downloadUrl))
                            {
                                book.downloadState = download.downloadState;
                                break;
                            }
                        }
                    }
                }
            }
            pendingDownloads.clear();
        }
    }
    
    /**
     * Scans the provider's getAllBooks(false) list rather than bookList, keeping every itemType 0
     * item whose selected flag is set.
     */
    private List getSelectedItems() {
    	List selectedBooks = new ArrayList();
        List allBooks = BookShelfDataProvider.getInstance().getAllBooks(false);
        BookItemData data;
        Iterator it = allBooks.iterator();
        while (it.hasNext())
        {
            data = (BookItemData) it.next();
            if (data.itemType == 0 && data.selected)
            {
                selectedBooks.add(data);
            }
        }
        return selectedBooks;
    }

    final void deleteDownloads() {
        List deletedBooks = getSelectedItems();
        // Fewer selected items than the total picks the delete-current message; equal counts pick
        // the clear-list message.
        int allCount = BookShelfDataProvider.getInstance().getAllBooks(false).size();
        String message = deletedBooks.size() < allCount ? activity.getString(R.string.delete_current_downloading) : activity.getString(R.string.clear_download_list);
        new BookDeleteTask(activity,selectionListener).deleteBooks(deletedBooks, message);
    }

    final void showClearDialog() {
        // With no records in BookShelfDao the classify dialog opens with mode 1; otherwise the
        // folder picker opens, both with the current selection.
        if (BookShelfDao.getInstance().getRecords().size() == 0)
        {
            new FolderClassifyDialog(activity, getSelectedItems(), 1, selectionListener).show();
        }
        else
        {
            new FolderSelectDialog(activity, getSelectedItems(), selectionListener).show();
        }
    }

    /**
     * Does nothing when logged out. With a network it shows the cancellable loading dialog, then
     * starts the bookmark sync and the monthly data fetch.
     */
    public void startSync() {
        boolean isLogin = LoginModel.isUserLoggedIn();
        if (isLogin) {
        	if (!NetworkState.getInstance().isAvailable()) {
                Toast.makeText(activity, R.string.network_error_hint,
                        Toast.LENGTH_SHORT).show();
            } else {
            	showSyncLoading();
                startSyncTask();
                startFetchTask();
            }
        }
    }

    private void startSyncTask() {
        syncTask = new BookmarkSyncManager(activity);
        int taskType = 2;
        syncTask.start(taskType);
    }

    private void startFetchTask() {
        MonthlyDataTask fetchTask = new MonthlyDataTask();
        // Run with an empty argument array.
        fetchTask.execute(new String[0]);
    }

    /**
     * 批量同步 loading
     */
    private void showSyncLoading() {
        // Unlike showLoading, this dialog gets a cancel callback bound to this view.
        loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelCallback(new CancelCallbackImpl(this));    
        loadingDialog.show();
    }

    public void dismissSyncDialog() {
        // Acts only while the dialog is showing, and also drops the syncTask reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
            loadingDialog = null;
            syncTask = null;
        }
    }
    
    public void showContent() {
    	this.contentLayout.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
    	this.contentLayout.setVisibility(View.GONE);
    }

	/**
	 * Declared below most methods, but like every instance field initializer it runs before the
	 * constructor body, so registerFascicleReceiver sees it non-null.
	 */
	private BroadcastReceiver fascicleFinishReceiver = new FascicleFinishReceiver(this);
	private DownloadDataManager bookManager;
	/**
	 * Set when a book with a contentId is opened; refreshSelectedBook and replaceBook match on it.
	 */
	private String selectedBookId;
	/**
	 * localBookId of the last local-format book opened; reset to 0 on each handled click.
	 */
	private int selectedBookKey;
 
    /**
     * 将待处理的书标记为下载完成并更新书架。
     */
    public void completePendingDownload()
    {
        // Marks the book finished, reloads its flags from the DAO and passes it to onBookUpdated,
        // which then updates its row and reloads when its state ordinal equals 3.
        if ( null != pendingBook)
        {
        	
        	pendingBook.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
            BookShelfDao.getInstance().getBookFlag(pendingBook);
            this.onBookUpdated(pendingBook);
        }
    }

    public void scrollToPosition(int pos) {
    	// The position counts the header view as index 0.
    	bookListView.setSelection(pos);
    }

    /**
     * Flips the saved mode, then restyles the dividers and swaps the adapter; header dividers are
     * enabled only in grid mode. The adapter coming into use is given bookList first, since it may
     * still hold an older list.
     */
    public void toggleListMode() {
        if (AppConfig.isGridMode()) {
            AppConfig.setGridMode(false);
            betweenRecentlyLayout.setVisibility(View.GONE);
            bookListView.setDivider(activity.getResources().getDrawable(R.drawable.recently_read_list_divider));
            bookListView.setDividerHeight(activity.getResources().getDimensionPixelSize(R.dimen.local_listview_dividerHeight_listMode));
            bookListView.setHeaderDividersEnabled(false);
            
            listAdapter.setData(this.bookList,AppConfig.isArrangeMode());
            bookListView.setAdapter(listAdapter);
            
        } else {
            AppConfig.setGridMode(true);
            betweenRecentlyLayout.setVisibility(View.VISIBLE);
            bookListView.setDivider(new ColorDrawable(Color.WHITE));
            bookListView.setDividerHeight((int) activity.getResources().getDimension(R.dimen.local_listview_dividerHeight));
            bookListView.setHeaderDividersEnabled(true);
            
            gridAdapter.setData(this.bookList,AppConfig.isArrangeMode());
            bookListView.setAdapter(gridAdapter);
        }
    }

    /**
     * 计算书架列表头部的高度
     * @return 标题栏、最近阅读区域与首行书籍等高度之和
     */
    public int getHeaderHeight() {
        // Grid example with title 48, a visible recent block with margins 10 and 12 and height
        // 100, divider 8, item 150 and spacer 20: headerHeight = 10+100+12+2 = 124, sum =
        // 48+124+8+150+20 = 350.
        int titleHeight = 0, headerHeight = 0, sum = 0;

        titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.cm_title_bar_height);

        if (this.recentlyReadBlock != null && this.recentlyReadBlock.getVisibility() == View.VISIBLE) {
            int topMarginHeight = activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_margin_top);
            int bottomMarginHeight = activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_margin_bottom);
            int recentHeight = activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_height);
            headerHeight = topMarginHeight + recentHeight + bottomMarginHeight + 2;
        }

        int listViewDividerHeight = activity.getResources().getDimensionPixelSize(R.dimen.local_listview_dividerHeight);
        int betweenReBookHeight = (int) activity.getResources().getDimension(R.dimen.layout_between_recentrly_bookshelf_height);

        int itemHeight = BookItemSizes.getInstance().getItemHeight();
        sum = titleHeight + headerHeight + listViewDividerHeight + itemHeight + betweenReBookHeight;

        //列表模式下的计算方式
        if (!AppConfig.isGridMode()) {
            int topMarginHeight = (int) activity.getResources().getDimension(R.dimen.bookshelf_header_recently_read_block_margin_top);
            int recentBottomTopMarginHeight = (int) activity.getResources().getDimension(R.dimen.bookshelf_header_recently_read_block_margin_bottom)
                        + topMarginHeight + BookItemSizes.getInstance().getBlockHeight();
            if (MonthlyCache.getInstance().getCount() > 0) {
                sum = headerHeight + topMarginHeight + titleHeight + itemHeight + recentBottomTopMarginHeight;
            }
            else {
                sum = headerHeight + topMarginHeight + titleHeight + itemHeight;
            }
        }
        return sum;
    }
    
    /**
     * 首个列表项在屏幕上的左侧偏移
     * @return int
     */
    public int getLeftOffset() {
    	// Uses the screen x of the first visible child; with no child, location stays {0, 0} and
    	// only the mode's offset is returned. Example: a child at x 16 in grid mode with no
    	// monthly books gives 16 plus the item left offset.
    	int left = 0;
    	if(bookListView != null) {
    		int location[] = new int[2];
    		View view = bookListView.getChildAt(0);
    		if(view != null)
    			view.getLocationOnScreen(location);
    		left = location[0];
    	}
    	if(AppConfig.isGridMode())
    		if(MonthlyCache.getInstance().getCount() > 0)
    			return left + BookItemSizes.getInstance().getMonthlyLeftOffset();
    		else
    			return left + BookItemSizes.getInstance().getItemLeftOffset();
    	else
    		return left + (int)activity.getResources().getDimension(R.dimen.bookshelf_header_recently_read_block_margin_left_right);
    }
    
    /**
     * 根据已选中的书更新标题栏和底部栏。
     */
    private void updateSelectionBar() {
    	// The count and bottom bar show only when something is selected and the header is not
    	// hidden. The select text turns to cancel when the selected count equals the provider's
    	// book count, which also holds for zero of zero.
    	List selectedBooks = getSelectedItems();
        int selectedCount = selectedBooks.size();
        int allCount = BookShelfDataProvider.getInstance().getBookCount();
        if (selectedCount > 0 && !this.headerHidden)
        {
            titleBar.setTitleCount(selectedCount);
            bottomBar.show();
        }
        else
        {
            titleBar.setTitleCount(0);
            bottomBar.hide();
        }
        if (selectedCount == allCount)
        {
            titleBar.setSelectText(activity.getResources().getString(R.string.arranger_bookshelf_cancel));
        }
        else
        {
            titleBar.setSelectText(activity.getResources().getString(R.string.arranger_bookshelf_select));
        }
        notifyAdapterChanged();
    }
    
    public void setRecentlyReadCover(Bitmap recentBook) {
        // recentlyReadBlock must be non-null here; it is optional at construction and set to null
        // by onDestroy.
        recentlyReadBlock.setCover(recentBook);
    }
    
    /**
     * 统计进入阅读页的点击
     * @param bookType
     */
    private void logReaderEnter(String bookType) {
    	// Types other than "1", "2", "3", "5" and "6" send nothing; calling equals on the constant
    	// lets a null type simply match nothing.
    	if("1".equals(bookType)) {
    		Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_bookReader");
        } else if ("2".equals(bookType)) {
        	Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_comicReader");
        } else if ("3".equals(bookType)) {
        	Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_magazineReader");
        } else if ("5".equals(bookType)) {
        	Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_listenReader");
        } else if ("6".equals(bookType)) {
        	Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_imageReader");
        }
    }
    
    /**
     * Only the three types that open the fascicle list are reported.
     */
    private void logListEnter(String bookType) {
    	if ("2".equals(bookType)) {
    		Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_comicList");
    	} else if ("5".equals(bookType)) {
    		Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_listenList");
    	} else if ("6".equals(bookType)) {
    		Analytics.onEvent(activity, "bookshelf_clickBooks_enterReaderPage", "bookshelf_clickBooks_enterReaderPage_imageList");
    	}
    }
	
	public boolean isPopupShowing() {
		// False before the first folder click, since the popup is created only then.
		return folderPopup != null && folderPopup.isShowing();
	}
	
	public boolean isMonthlyShowing() {
		return monthlyPopup != null && monthlyPopup.isShowing();
	}
	
	public void hidePopup() {
		if(isPopupShowing()) {
			folderPopup.dismissWithAnimation();
		}
	}
	
	public void hideMonthly() {
		if(isMonthlyShowing()) {
			monthlyPopup.closePopupWindow();
		}
	}
	
	/**
	 * Takes effect at the next attachTo or updateSelectionBar; nothing is redrawn here.
	 */
	public void setHeaderHidden(boolean headerHidden) {
		this.headerHidden = headerHidden;
	}

	/**
	 * 长按弹出的书籍操作面板是否正在显示
	 */
	public boolean isEditing() {
		return bookDialog != null && bookDialog.isShowing();
	}

	public void exitEditing() {
		if (bookDialog != null) {
			bookDialog.dismiss();
		}
	}

	/**
	 * Drops the reference without dismissing, so isEditing returns false afterwards even while the
	 * dialog is still on screen.
	 */
	public void resetEditViews() {
		bookDialog = null;
	}

	/**
	 * 文件夹或包月弹窗是否正在显示
	 */
	public boolean isOverlayShown() {
		return isPopupShowing() || isMonthlyShowing();
	}

	public void closeOverlay() {
		hidePopup();
		hideMonthly();
	}

	/**
	 * 进入整理模式：隐藏最近阅读区域，书籍显示选择框
	 */
	public void enterEditing() {
		// Arrange mode is stored in AppConfig, where onBookClick and the adapters' setData read
		// it; the title bar is shown separately through showEditBar.
		AppConfig.setArrangeMode(true);
		hideContent();
		updateAdapterData();
	}

	public void showEditBar() {
		titleBar.show();
	}

	/**
	 * 全部暂停时，等待中和下载中的书显示为暂停
	 */
	public void pauseAllItems() {
		// Changes only the local state of shelfType 3 items in WAIT or STARTING and sends no
		// request; other states stay as they are.
		for (int i = 0; i < bookList.size(); i++) {
			BookItemData item = (BookItemData) bookList.get(i);
			if (item instanceof BookShelfItem && ((BookShelfItem) item).shelfType == 3) {
				BookInfo book = ((BookShelfItem) item).bookInfo;
				if (book.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()
						|| book.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()) {
					book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
				}
			}
		}
		notifyAdapterChanged();
	}

	/**
	 * 书是否已下载完成
	 */
	static boolean isBookDownloaded(BookShelfView view, BookInfo book) {
		// True only for DOWNLOAD_FINISH; paused, failed or waiting books give false.
		return book.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal();
	}
}
