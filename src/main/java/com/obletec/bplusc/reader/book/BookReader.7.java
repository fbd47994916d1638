package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ContentLoader;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.note.BookNoteContent;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.LinkedList;

/**
 * Reader activity whose result handlers match each response to the chapter it was requested for
 * and act on the screen only when that chapter is the one being displayed. A null currentChapter2
 * is treated throughout as "first page not shown yet", and most handlers leave the activity on
 * failure only in that state.
 */
public class BookReader extends CMActivity implements ReaderCallback {

    /**
     * Static, so it is shared by every BookReader in the process. The subscribe handler sets it to
     * false before finishing, and nothing in this class sets it back to true.
     */
    public static boolean autoFlip = true;

    public static BookReader instance = null;

    float fontScale2;
    
    BookNoteContent currentPage;
    private ChapterInfo2Rsp currentChapter;
    ChapterInfo2Rsp currentChapter2;
    private boolean downloadingImage;
    float fontScale;
    private ContentLoader contentLoader;
    ReaderProgressView progressView;
    public ReaderToolsBar toolsBar;
    
    
    int pageCount;
    String pageTitle, pageSubtitle;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentView;
    private boolean isReserving = false;
    private boolean isChapterReady = false;
    private String subscribePrice = null;
    public boolean fullScreen = false;
    private String blockId;
    private String blockName;
    private String extraMessage = null;
    /*
     * 是否显示我的书架
     */
    private boolean isBookshelfView = false;
    String currentChapterId;
    String bigLogoUrl = null;
    String contentId = null;
    String bookName = null;
    String chargeMode = null;
    private String productId = null;

    private LinkedList backupResourceUrlQueue = new LinkedList<>();
    private LinkedList pageHistory = new LinkedList<>();
    private ChapterInfo2Rsp cachedChapter = null;
    private LinkedList pageHistory2 = new LinkedList<>();
    LinkedList pageQueue = new LinkedList<>();
    private LinkedList flipQueue = new LinkedList<>();
    String logTag = "BookReader";
    
    Context context;

    ChapterLoadResult chapterLoader;
    LoadState loadState;
    boolean flag = false;
    boolean isReady;
    private ContentProductInfo productInfo;
    ChapterLoadResult fallbackChapterLoader;
    boolean networkRetried;
    boolean firstPageRetry;
    PageSlot pageFlipState;
    private boolean finished;
    boolean isRetryable;
    GestureDetector.OnGestureListener gestureListener;

    /**
     * Handles a chapter info reply. sourceRequestId carries the status string that
     * StringUtil.parseStatus turns into the switch value, and response is the already parsed
     * object for that status.
     */
    private void processGetChapterInfo2Result(String sourceRequestId,
            int responseCode, Object response) {
    	Logger.d("", "zxc loading processGetChapterInfo2Result status = " + sourceRequestId);
        String requestedChapterId = null;

        // Replies are paired with requests in FIFO order. Each reply removes the head of
        // pageQueue, and an empty queue falls back to currentChapterId. A request sent without
        // enqueuing its chapter id would shift every later pairing.
        if (pageQueue.isEmpty())
            requestedChapterId = currentChapterId;
        else {
            requestedChapterId = (String) pageQueue.removeFirst();
        }
        switch (StringUtil.parseStatus(sourceRequestId)) {
        case 0: { // normal response
            ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp) response;
            // Only before isReady: finished becomes false exactly when chargeFlag equals "0"
            // ignoring case. A null flag or any other value sets it to true.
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
                String descn = ErrorCodes.PREFIX
                        + (ErrorCodes.BASE + 31);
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
                // This unbraced if governs the whole nested if below. The activity is left only
                // while the first page is unshown and the failed reply was for the displayed
                // chapter.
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

            // The reply becomes the chapter to display when nothing is shown yet, or when it is
            // the displayed chapter and the reader is in EWaitingData. Any other reply is treated
            // as a neighbouring chapter.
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
                    // currentChapter2.getChapterId() is dereferenced without a null check, so a
                    // shown chapter must carry an id. Data is merged from it only when it is the
                    // same chapter.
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
        // Handled only for the displayed chapter. Replies for other chapters are dropped after
        // their queue entry is consumed.
        case 2016:
            // For the fetchable content, get product info from
            // response, and
            // request again.
            if (currentChapterId != null
                    && currentChapterId
                            .equalsIgnoreCase(requestedChapterId)) {
                // Logged before productInfo is overwritten, so the values printed are the previous
                // product's.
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
                    String descn = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 31);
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
                    // A null curPrice never matches. When the price equals subscribePrice ignoring
                    // case, the chapter is requested again from page 0. Otherwise reserving is
                    // cleared and the product page opens.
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

        case -2:
        case -1:
            // network error - error message
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {
                    String descn = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 31);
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
                        // Both loaders are dropped along with hiding the progress view, so neither
                        // is reused after the failure.
                        fallbackChapterLoader = null;
                        chapterLoader = null;
                        progressView.setShowing(false);
                    }

                    dismissProgress();
                    // With isRetryable, the first failure sets networkRetried, stops speech and
                    // shows a hint. Later failures show the connect dialog instead. Without it,
                    // the hint is skipped while a first page retry is still pending.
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
                        // firstPageRetry is consumed here, so the first page gets one retry dialog
                        // and the next failure finishes the activity.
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
        case 8001:
            dismissProgress();
            // Only in bookshelf view does this status hand over to ListeningBookActivity. In any
            // other view only the progress is dismissed.
            if (isBookshelfView) {
                finish();
                Intent intent = new Intent(BookReader.this,
                        ListeningBookActivity.class);
                intent.putExtra("CONTENT_ID_TAG", contentId);
                intent.putExtra("BSVIEW_FLAG", true);
                startActivity(intent);
            }
            break;

        case 9009:
            // Login is prompted when the first page is unshown or the reply was for the displayed
            // chapter. Progress is not dismissed on this path.
            if (currentChapter2 == null
                    || (currentChapterId != null
                            && currentChapterId
                                    .equalsIgnoreCase(requestedChapterId))) {
                LoginHelper.login(BookReader.this,
                        new AccountLoginCallback(this));
            }
            break;

        // The warning is reported for every reply with this status. The dialog needs waiting state
        // plus the displayed chapter, and isShowing keeps repeated replies from stacking dialogs.
        case 7071:
            String descn = ErrorCodes.PREFIX
                    + (ErrorCodes.BASE + 2);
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
                            new ChapterInfoRetryListener(this,
                                    requestedChapterId));
                }
            }
            break;
        // Reported when waiting or the first page is unshown. The toast shows only while waiting,
        // and the activity closes only when the first page is unshown.
        default:
            dismissProgress();
            if (currentChapterId != null
                    && currentChapterId
                            .equalsIgnoreCase(requestedChapterId)) {
                if (loadState == LoadState.EWaitingData || currentChapter2 == null) {
                    String descn2 = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 31);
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
     * Handles a finished resource download and redraws any buffered page that uses the downloaded
     * file.
     */
    private void processGetResourcesResult2(String sourceRequestId,
            int responseCode, ResponseData responseData) {
        Logger.d(logTag, "zxc processGetResourcesResult()");

        String lastImageUrl = "";
        // A logo download takes precedence. It only consumes the flag and the url queues are not
        // popped, so the flag must match exactly one outstanding logo request.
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

            // Pages are matched against the local storage path, not the remote url.
            String imageOrVideoPath = StoragePaths.getLocalPath(lastImageUrl);

            if (pageFlipWidget != null
                    && !pageFlipWidget.isIdle()) { // isFlipping.

                // During a flip, the buffer held for pageFlipState is redrawn first, then the
                // CUR_PAGE buffer's own content is checked.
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
                    // The view is refreshed only after the current page changes. A NEXT_PAGE
                    // redraw alone is left without a refresh.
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
     * Handles a reload reply. It shares pageQueue with the chapter info handler, so both reply
     * kinds consume the same FIFO of chapter ids.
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
                // Cleared before the null check so a parsed chapter is not marked for reload
                // again.
                reloadedChapter.needReload = false;
            }
            if (reloadedChapter == null) {
                String descn = ErrorCodes.PREFIX
                        + (ErrorCodes.BASE + 32);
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
                // When a chapter is already shown, only the chapter following it is kept as
                // cachedChapter. Any other reload is dropped. With nothing shown, any reload is
                // cached.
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
        case -2:
        case -1:
            // network error - error message
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {

                    String descn = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 32);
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
                    // Unlike the chapter info handler, there is no retry dialog here. A network
                    // failure before the first page closes the reader.
                    if (currentChapter2 == null)
                        finish();
                }
            }
            break;
        // Unlike the chapter info handler, both the report and the dialog happen without checking
        // the loading state or the chapter.
        case 7071:
            String descn = ErrorCodes.PREFIX
                    + (ErrorCodes.BASE + 32);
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
                         new ReloadChapterRetryListener(this,
                                 requestedChapterId));
            }

            break;
        // The message is shown for the displayed chapter in waiting state, but this path never
        // finishes the activity.
        default:
            dismissProgress();
            if (loadState == LoadState.EWaitingData && requestedChapterId != null
                    && requestedChapterId.equalsIgnoreCase(currentChapterId)) {
                String descn2 = ErrorCodes.PREFIX
                        + (ErrorCodes.BASE + 32);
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
                // If parsing throws, contentLoader keeps its earlier value and the dialog is not
                // shown.
                contentLoader = MonthlyTicketParser
                        .getInstance().parseConfirmInfo(responseData);

                if (responseData != null && contentLoader != null) {
                    // Title and message are stored in fields before the dialog is shown.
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
 * Handles a subscribe reply. It pairs replies with pageHistory2, a queue separate from pageQueue.
 */
private void processSubscribeContent2Result(String sourceRequestId,
        int responseCode, Object response) {
    String requestedChapterId = null;
    
    // Logged before the queue head is removed, so it shows the id about to be used.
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
        // These three statuses are handled alike. Only a status string of exactly "0" ignoring
        // case can trigger the reserve success toast.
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
                    String descn = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 33);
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
                    // The success toast appears only the first time. isChapterReady stays true for
                    // the rest of the activity's life.
                    if (!this.isChapterReady
                            && sourceRequestId
                                    .equalsIgnoreCase("0"))
                        Toast.makeText(
                                BookReader.this,
                                getString(R.string.boutique_reserve_success),
                                Toast.LENGTH_SHORT).show();
                    this.isChapterReady = true;
                    currentChapter = requestedChapterInfoRsp;
                    // currentChapterId is replaced by the id from the reply, so a reply for a
                    // different chapter than requested moves the display there.
                    currentChapterId = currentChapter.getChapterId();
                    sinkOnlineData();
                }
            } else // prepare next chapter
            {
                // Replies for other chapters are merged into both the pending and the shown
                // chapter. A null reply reaches these calls as well.
                if (currentChapter != null)
                    currentChapter.mergeFrom(
                            requestedChapterInfoRsp);
                if (currentChapter2 != null)
                    currentChapter2.mergeFrom(
                            requestedChapterInfoRsp);

            }
        }
            break;
            
        case 9003:
        case 9002:
        // These statuses share one resend dialog that carries the status as well as the chapter
        // id. No state or chapter check is made before showing it.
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
        case 2049: {
            // Ignored once a page is shown, unless the reader is waiting on the displayed chapter.
            // autoFlip is cleared before finishing, which affects later readers because the field
            // is static.
            if (currentChapter2 != null
                    && (loadState != LoadState.EWaitingData
                            || requestedChapterId == null || !requestedChapterId
                            .equalsIgnoreCase(currentChapterId)))
                break;
                
                String descn = ErrorCodes.PREFIX
                        + (ErrorCodes.BASE + 33);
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
            // A network failure before the first page closes the reader without retry, as in the
            // reload handler.
            if (loadState == LoadState.EWaitingData) {
                if (requestedChapterId != null
                        && requestedChapterId
                                .equalsIgnoreCase(currentChapterId)) {
                    
                    String descn = ErrorCodes.PREFIX
                            + (ErrorCodes.BASE + 33);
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
        default:
            dismissProgress();
            if (loadState == LoadState.EWaitingData && requestedChapterId != null
                    && requestedChapterId.equalsIgnoreCase(currentChapterId)) {
                
                String descn = ErrorCodes.PREFIX
                        + (ErrorCodes.BASE + 33);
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
                // Leaves the reader only when the first page is unshown, clearing autoFlip as on
                // the other closing path.
                if (currentChapter2 == null) {
                    autoFlip = false;
                    finish();
                }
            }
            break;
        } // switch (status)
    }
}
