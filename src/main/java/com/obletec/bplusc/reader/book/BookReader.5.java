package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookshelfSyncTask;
import com.obletec.bplusc.data.PageRequester;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.GetReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.content.BookPage;
import com.obletec.bplusc.reader.paper.ReadUrlBuilder;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.solraren.client.R;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements ReaderCallback
{
    public static boolean firstOpen = true;

    TTSMoreView ttsMoreView;
    PageFlipWidget pageFlipWidget;

    int displayOffset;
    int characterOffset;
    private int currentChapterNum;
    String currentChapterId;

    private String pageId;
    private String blockId;

    DisplayMetrics displayMetrics;
    ContentDisplayView contentView;
    Rect pageRect;
    HtmlPageRenderer pageRenderer;
    int viewHeight;
    private final float baseFontSize;
    float horizontalSpace;

    BookNoteContent currentPage;
    private BookNoteContent lastPage;

    Context context;
    ChapterInfo2Rsp currentChapter2;
    public ReaderToolsBar toolsBar;
    ChapterListViewBook chapterListView;
    BookmarkPosition bookmark;
    LoadState loadState;
    int pageCount;
    public LoadingDialog loadingView;
    private ContentProductInfo productInfo;
    boolean reachedEnd;
    boolean bookmarkSynced;
    boolean coverHidden;
    protected String bookId;
    int displayPage;
    int voiceSpeed;
    LoadType bookType;

    Handler chapterHandler2;
    Handler bookmarkHandler;
    Handler memoryHandler;
    List bookmarkedIds;

    boolean awaitingEnd;
    private boolean isReserving = false;
    private boolean isDataLoaded;
    private ChapterInfo2Rsp currentChapter;
    ChapterInfo2Rsp nextChapter;
    ChapterInfo2Rsp prevChapter;
    ChapterInfo2Rsp pendingChapter;
    private boolean downloadFlag = false;
    private boolean isChapterReady = false;
    private String subscribePrice = null;
    public boolean fullScreen = false;
    private boolean comeFromOffline = false;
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
    private boolean isPreset;
    private String defaultState = "1";
    String authorName = null;
    private String cacheKey = null;
    private boolean finished;
    private LinkedList backupResourceUrlQueue = new LinkedList();
    private ChapterInfo2Rsp cachedChapter = null;
    LinkedList pageQueue = new LinkedList();
    private LinkedList flipQueue = new LinkedList();
    Hashtable chapterCache = new Hashtable();
    private PageRequester chapterSource = null;
    private String productCode = null;
    private String baseUrl = null;

    boolean chapterEnd = false;

    String logTag = "BookReader";

    /**
     * Tries the renderer's cached previous-page content first. On a miss, it stores the current
     * note under "chapterId_index" (for example "c12_3") and falls back to nextPage().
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

	lastPage = pageRenderer.getPrevPageContent();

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
     * On a BookPage the cover has been reached, so only a toast is shown. Otherwise it uses the
     * cached next-page content, falling back to previousPage().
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

	    lastPage = pageRenderer.getNextPageContent();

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

    private boolean handleLongPress(MotionEvent event)
    {
	return (currentPage != null) && (currentPage.getTouchHandler() != null)
		&& currentPage.getTouchHandler().onLongPress(event);
    }

    /**
     * Status 0 promotes the pending currentChapter into currentChapter2 and clears the pending
     * slot, so a later call with no new chapter changes nothing. isDataLoaded must be set before
     * addBookmark and saveReadingProgress, because both return early without it. Codes other than
     * 0 and -1 only dismiss the progress dialog.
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

		// Passing false means no delayed request is queued when offline or logged out. The
		// recent-read record and activity result are still written.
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
     * Rotates the three chapter slots when the target id matches the next or previous chapter. The
     * slot about to be reused is recycled first, so no chapter is held twice. Any other id is
     * queued and requested. Only that path bumps currentChapterNum.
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
     * Free space must be at least 5 MiB (5242880 = 5×1024×1024) when external storage is
     * available, and 20 MiB (20971520) otherwise. The warning is only posted when memoryHandler
     * exists.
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
	if(currentChapter2 == null)
	{
	    return;
	}

	// The reader finishes even when cacheFlag is null and no page is opened.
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
     * bookName must be non-null, because String.replace throws on a null replacement. Every "$" in
     * the message is replaced.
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
     * Does nothing until data is loaded and both a chapter and a page are shown. The position sent
     * is getTotalPages(). The request goes out at once only with network and a logged-in user.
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
	    // -1 is Activity.RESULT_OK, so the caller receives the chapter last read.
	    setResult(-1, returnIntent);
	}
    }

    /**
     * The caller must ensure currentChapter2 is non-null. enterCount is only bumped while the
     * enter and exit counts are equal.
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
     * Only online books with a chapter id reach the shelf. Server sync needs network and login,
     * but the local shelf record is always written. toolsBar must be non-null.
     */
    private void addToShelf(boolean isAddManually)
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
	    String guestUserId = "77777";
	    // A shelf record kept under this guest id is moved to the account once the user logs in.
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
	    // All three flags are reset whenever reading progress updates an existing record.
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

	toolsBar.shelfAction.setInShelf(true);
	if(bookmarkedIds != null)
	{
	    // The id is appended without checking, so repeated calls add duplicates.
	    bookmarkedIds.add(contentId);
	}
	dismissProgress();
    }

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
	    // Offline books always record progress. Online books only do so when they are in
	    // DownloadStore. Failures are swallowed so that a storage error does not interrupt
	    // reading.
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

    private boolean isInShelf(String contentId)
    {
	return DownloadStore.getInstance().existsByPath(contentId);
    }

    /**
     * Only opens the list while it is not yet loaded. Without a chapter, the intent carries just
     * the book-level extras.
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

	// This overwrites the CHAPTER_ID_TAG put earlier, replacing the launch chapter id with the one
	// being read.
	intent.putExtra("CHAPTER_ID_TAG", chapterID);

	chapterListView.launch(intent);
    }

    private void gotoChapterProductInfo()
    {
	Logger.debug(logTag,
		"BookReader.gotoChapterProductInfo() entered");
	// Any exception here, including a null productInfo, leaves the earlier product id, charge mode
	// and product code unchanged.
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
	    // isReserving blocks a second subscribe screen. It is not cleared in this method.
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
	    // Offline with no chapter shown there is nothing to read, so the reader closes.
	    if(currentChapter2 == null)
	    {
		this.finish();
	    }
	}
    }

    /**
     * Chapters already in flipQueue only ask for their remaining pages. Others get a full fetch
     * from the next index.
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
     * A prefetched chapter that is not the next one is discarded before deciding whether to fetch.
     * Charge mode "0" fetches the whole next chapter from index 0. Charged chapters are only
     * loaded ahead when no manual subscription is needed.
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
     * Reads from the local book cache first. The presenter request and the pageQueue entry happen
     * only on a cache miss.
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
     * Returns true whenever no chapter has been subscribed yet. For charge mode "2" it also
     * returns true unless the known price equals subscribePrice. For example, a subscribePrice of
     * "0.10" against a next price of "0.20" needs a subscription, and so does a null on either
     * side.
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
     * Progress is only shown while the flip layout is hidden. An existing dialog is reshown rather
     * than created again.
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

    final void dismissProgress()
    {
	if((alertDialog != null) && alertDialog.isShowing())
	{
	    alertDialog.dismiss();
	}

	if((loadingDialog != null) && loadingDialog.isLoading())
	{
	    loadingDialog.hideLoading();
	}
    }

    /**
     * coverHidden makes this run once. Bookmark state is refreshed right away when bookmarks are
     * already synced or when there is no network to sync them.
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

    private void broadcastOrderNum()
    {
	if(currentChapter2 != null)
	{
	    Intent intent = new Intent("BROADCAST_ORDER_NUM");
	    intent.putExtra("ORDER_NUM", currentChapter2.orderNum);
	    sendBroadcast(intent);
	}

	// The reader closes even when there is no chapter to broadcast.
	this.closeReader();
    }

    private boolean nextPage()
    {
	boolean isEnd = false;

	if(currentChapter2 == null)
	{
	    Logger.error(logTag, "BookReader.nextPage() error called");
	    return isEnd;
	}

	// The last page is index count-1. With 10 pages, index 9 moves on to the next chapter.
	if(currentChapter2.index >= (currentChapter2.getChapterCount() - 1))
	{
	    // 已是本章最后一页，检查是否有后续章节
	    isEnd = nextChapterOrEnd();
	}
	else
	{
	    currentChapterId = currentChapter2.getChapterId();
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

    private boolean previousPage()
    {
	boolean isEnd = false;
	boolean ignoreChargeCheck = false;

	// An index below 0 is treated as a bad call and returns false. Index 0 moves to the previous
	// chapter.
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
     * Moves to the chapter after currentChapter2 and returns true only when reading cannot
     * continue: the book or fascicle has ended, or fetchChapterData reports it. The next chapter
     * always opens at page 0, offset 0, with displayPage 1.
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

	    // A prefetched chapter is only reused when its id matches the target, compared ignoring
	    // case. Otherwise it is dropped so stale pages are never shown.
	    if((cachedChapter != null)
		    && !currentChapterId
			    .equalsIgnoreCase(cachedChapter.getChapterId()))
	    {
		cachedChapter = null;
	    }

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
		    // The charge check is skipped only when no prefetched chapter exists. When one exists
		    // but lacks page 0, the check still runs.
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
		String chapterFlag = currentChapter2.cacheFlag;
		// An online chapter served from cache may have a successor the cache does not know. In
		// that case the next chapter is queried unless the chapter is locked or cacheFlag is "1".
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
		// A local fascicle that has run out asks for reload chapter info while online. Offline, it
		// is treated as the end.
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

}
