package com.obletec.bplusc.reader.book;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfo2Presenter;
import com.obletec.bplusc.presenter.ChargeContentPresenter;
import com.obletec.bplusc.presenter.ContentType;
import com.obletec.bplusc.presenter.DeleteContentFavoritePresenter;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ContentLoader;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.content.BookPage;
import com.obletec.bplusc.request.PageRequester;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.solraren.client.R;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reader activity for books, which fetches chapters online or from local sources and drives page
 * flipping. Results from the presenters return through dispatchResult().
 */
public class BookReader extends CMActivity implements ReaderCallback {
    public static boolean readerEnabled = true;
    protected String bookId;
    PageFlipWidget pageFlipWidget;
    public LoadingDialog loadingView;
    private ChapterInfo2Rsp currentChapter;
    private ChapterInfo2Rsp cachedChapter2 = null;
    /**
     * Ids recorded when subscribe requests are started.
     */
    private LinkedList pageHistory2 = new LinkedList<>();
    ContentDisplayView contentView;
    int displayOffset;
    String bigLogoUrl = null;
    ChapterInfo2Rsp nextChapter;
    private ContentLoader contentLoader;
    ChapterInfo2Rsp currentChapter2;
    private BookInfo bookInfo;
    boolean inputLocked;
    String contentId = null;
    public static BookReader instance = null;
    private String catalogId = null;
    int characterOffset;
    ChapterListViewBook chapterListView;
    String fascicleId = null;
    public ReaderToolsBar toolsBar;
    public boolean fullScreen = false;
    private boolean usePageCache;
    ChapterInfo2Rsp prevChapter;
    private int fontSize;
    private boolean downloadingImage;
    private String cacheKey = null;
    private LinkedList backupResourceUrlQueue = new LinkedList<>();
    /**
     * Chapter ids with a request in flight or already issued; checked before requesting again.
     */
    LinkedList pageQueue = new LinkedList<>();

    BookNoteContent currentPage;
    TTSMoreView ttsMoreView;
    HtmlPageRenderer pageRenderer;
    int voiceSpeed;
    String currentChapterId;

    private final float baseFontSize;
    private String productId = null;
    private boolean cacheValid;
    private int currentChapterNum;
    Handler bookmarkHandler;
    LoadState loadState;
    LoadType bookType;
    private boolean useLocalCache;
    private Toast toast;
    private String pageId;
    private String blockId;
    private PageRequester chapterSource = null;
    String logTag = "BookReader";

    ShareDialog subscribeDialog;
    boolean chapterEnd = false;
    String bookName = null;

    int viewWidth;
    int viewHeight;
    int displayPage;
    Rect pageRect;

    LoadingDialog loadingDialog = null;
    PullAddBookMarkView bookMarkView;

    Hashtable chapterCache = new Hashtable<>();

    /**
     * Returns true only when no earlier chapter or cached page exists and the "reach head" toast
     * has been shown. For non-online books, a chapter already in pageQueue is not switched to
     * again.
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
                    // With the chapter already cached, -1 becomes a real index: a pageCount of 12
                    // gives displayOffset 11.
                    displayOffset = cachedChapter2.getPageCount() - 1;
                    characterOffset = -1;
                    displayPage = 2;
                    // Only the last page is wanted, so the remaining pages are not requested.
                    fetchRemaining = false;
                } else if (displayOffset == 0) {
                    displayPage = 1;
                }
                if (cachedChapter2.hasPage(displayOffset)) {
                    currentChapter = cachedChapter2;
                    // The cached chapter is consumed once; a later backward step has to hit the
                    // cache again or fetch.
                    cachedChapter2 = null;
                    sinkOnlineData();
                } else {
                    loadState = LoadState.EWaitingData;
                    fetchChapterData(currentChapterId, displayOffset, characterOffset, fetchRemaining);
                }
            } else if (!isChapterRequested(currentChapterId)) {
                // The page count of an unfetched chapter is unknown, so -1 goes to the server
                // unchanged, with characterOffset -1 as well.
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
            // With no previous chapter id, a page may still come from BookPageCache. A miss marks
            // the cache invalid so later calls skip the lookup.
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
     * Negative indexes clamp to 0. Indexes at or past the page count, or equal to the current
     * pageIndex, do nothing. Only online books load here; other types just update currentChapterId
     * and may show the dialog.
     */
    private void gotoPage(int pageIndex){

        displayOffset = pageIndex;
        displayOffset = displayOffset < 0 ? 0 : displayOffset;
        if ((currentChapter2 != null) && (displayOffset < currentChapter2.getPageCount())) {
            if (displayOffset == currentChapter2.pageIndex) {
                return;
            }
            currentChapterId = currentChapter2.getChapterId();
            // loadingDialog must already exist, since isShowing() is called without a null check.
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
                    // An outstanding request for the chapter is left to deliver the page, so no
                    // duplicate fetch is sent.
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
                // The cover is downloaded only when it is missing and the network is up. cacheKey
                // is set to the local path either way.
                if (!FileUtils.exists(localPath) && NetworkState.getInstance().isAvailable()) {
                    downloadingImage = true;
                    startPresenter(1, new Object[] { bigLogoUrl });
                } else if (FileUtils.exists(localPath)) {
                    // The URL is stored here, whereas the local branch stores the file path.
                    ReaderSettingsManager.getInstance(this).setCoverImage(bigLogoUrl);
                }
                cacheKey = localPath;
            }
        }
    }

    /**
     * Returns 0 when there is no current page or no pagination.
     */
    private int getTotalPages() {
        if (currentPage != null && currentPage.getPagination() != null) {
            return currentPage.getPagination().getPageCount();
        } else {
            return 0;
        }
    }

    private void updatePageRects(float ratio) {
        // Corner zones are twice the ratio wide but one ratio tall. The (int) casts truncate
        // toward zero.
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
        // The free centre between the four corner zones. With viewWidth 1080, viewHeight 1920 and
        // ratio 0.2, the corners are 432 px wide and 384 px tall, giving (432, 384, 648, 1536). At
        // ratio 0.25 or above, left meets or passes right and the rect is empty.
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
     * Shown only while the flip layout is hidden and the dialog is not already up.
     */
    public void showWaitDialog() {
        if(!loadingDialog.isShowing()){
            if (isFlipLayoutHidden()) {
            loadingDialog.show();
            }
        }
    }

    /**
     * Case-insensitive match against pageQueue. chapterId must be non-null, and every queued entry
     * must be a String.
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

	private void requestAdjacentChapters() {
        if (bookType == LoadType.ONLINE) {
            // Online prefetch runs only when no chapter request and no subscribe request has been
            // recorded.
            if (currentChapter2 != null && pageQueue.isEmpty() && pageHistory2.isEmpty()) {
                prefetchNextPage();
                prefetchNextChapter();
            }
        } else if (currentChapter2 != null) {
            // Skip a neighbour that is already loaded and links back to the current chapter
            if (prevChapter == null || prevChapter.getPrevChapterId() == null
                    || !prevChapter.getPrevChapterId().equalsIgnoreCase(currentChapter2.getChapterId())) {
                String uri = currentChapter2.getNextChapterId();
                // Adding to pageQueue after each request keeps repeated calls from asking for the
                // same neighbour twice.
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

    private void requestRemainingPages(String requestChapterId, int pageIndex) {
        Logger.d(logTag,
                "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId="
                        + requestChapterId + ", pageIndex=" + pageIndex);
        // The entry in pageHistory2 makes requestAdjacentChapters() skip online prefetching.
        pageHistory2.add(currentChapterId);
        startPresenter(9, "1", productId, contentId,
                requestChapterId, null, null, pageIndex, 0, null, null);
    }

    /**
     * Subscribes by fascicle and catalog with no chapter id, starting from page order 0. The
     * fascicle id then stands in as the current chapter id.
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
     * Locks input on the flip widget and the content view with the same value. Nothing here
     * changes window flags.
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

    public void closeReader2() {
        // Pending chapter requests are cancelled before finish() so they are not left running
        // against a closing activity.
        if (chapterSource != null) {
            chapterSource.cancel();
        }
        finish();
        startOpenAnimation();
    }

    private boolean fetchChapterData(String chapterId, int pageIndex, int offset, boolean fetchRemaining) {
        return fetchChapterDataOnline(chapterId, pageIndex, offset, fetchRemaining, false);
    }

    /**
     * Returns true only when the network is unavailable and an offline failure (code "-1", tag 14)
     * has been dispatched straight away. It returns false when a request was started, a cache hit
     * occurred, or chapterId was null or blank.
     */
    private boolean fetchChapterDataOnline(String chapterId, int pageIndex, int offset, boolean fetchRemaining,
            boolean forceOnline) {
        Logger.d(logTag,
                "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);
        if (chapterId == null || chapterId.trim().length() <= 0 || pageQueue == null) {

            String errorCode = ErrorCodes.PREFIX + (ErrorCodes.BASE + 10);
            ErrorReporter.getInstance().report(errorCode,
                    "BookReader.fetchChapterDataOnLine : cannot get chapterId");
            return false;
        }
        Logger.d(logTag,
                "BookReader.fetchChapterDataOnLine() requesting data from server"
                        + ", chapterID=" + chapterId + ", pageIndex=" + pageIndex
                        + ", offset=" + offset);

        // The id is queued before any cache lookup, so isChapterRequested() and the contains()
        // checks treat this chapter as pending even when it is then served from the download or
        // book cache.
        pageQueue.add(chapterId);
        String fetchRemainingValue = fetchRemaining ? "1" : "0";

        // forceOnline skips both caches even when useLocalCache is set.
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
        	if (!NetworkState.getInstance().isAvailable()) {
        	    processGetChapterInfo2Result("-1", 14, null);
                return true;
            }

			startPresenter(14, fetchRemainingValue, null, contentId,
			        chapterId, pageIndex, offset, pageId, blockId);
        }

        return false;
    }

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
     * params must match the positions read for each tag. A wrong type throws ClassCastException,
     * and a null where an int is read throws NullPointerException on unboxing. Extra trailing
     * params are ignored, and an unknown tag executes nothing.
     */
    private void startPresenter(int presenterTag, Object... params) {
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
            	// Uses the application context, unlike the other presenters, which receive the
            	// activity.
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
            case 13:
                // Needs currentChapter2 to be non-null; it reloads the next chapter, not the
                // current one.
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
     * resultCode picks the handler. Codes 1 and 20 both go to the image result, and code 5 is
     * ignored. For unknown codes, a dialog opens only for request id "7071" and only if no
     * ErrorDialog is already showing.
     */
    public void dispatchResult(final String requestID, final int resultCode, final Object result) {
        switch (resultCode) {
            case 1:
            case 20:
                processDownloadImageResult(requestID, resultCode, (ResponseData) result);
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
                    new ErrorDialog(this).show(true, requestID, new LoginCallback(this));
                }
                break;
        }
    }

    /**
     * A request id that parses to 0 shows the delete-success text; any other id shows its device
     * error message. Always returns true.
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
}
