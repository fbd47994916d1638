/*
 * Plays audiobook chapters and tracks listening progress. playChapter decides whether a chapter
 * plays from a finished download or online. For online chapters it requests chapter info, or
 * replays a cached prefetch answer; presenters post their answers to the shared handler, and
 * handleResult routes them by request code. A successful answer selects a stream bitrate, starts
 * the online player held by PlayerManager and asks for the catalog. The single instance is created
 * by getInstance and needs init(Context) before any request, because presenters, toasts,
 * broadcasts and resources all use the stored context. Progress is read from the active player and
 * written to download records, system and shelf bookmarks, the bookmark presenter and the shelf
 * sync task.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookshelfSyncTask;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentType;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.reader.paper.ReadUrlBuilder;
import com.obletec.bplusc.reader.ui.model.BookInfo;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorDetail;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.CommonWebPage;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListeningBookManager2
{
    /**
     * Cover image path computed when handleResult receives request code 1; null when the request
     * item has no cover URL.
     */
    private String localFilePath;
    /**
     * Log tag for some of the messages; many calls pass the same text as a literal instead.
     */
    private final String TAG = "ListeningBookPublicFunction";
    private final String LOG_PREFIX = "ListeningBookActivity.";
    private ChapterInfoPresenter chapterInfoPresenter = null;
    private CatalogPresenter catalogPresenter = null;
    private DownloadTask imagePresenter = null;
    private BookInfo contentInfo;
    /**
     * Package-visible and only cleared by reset in this class.
     */
    ContentProductInfo productInfo = null;
    /**
     * Lazily created by getInstance and set back to null by reset, so the next getInstance builds
     * a fresh object with default flags.
     */
    private static ListeningBookManager2 instance;
    /**
     * Parsed answer of the last chapter info response handled by handleGetChapterInfoRes.
     */
    private ChapterInfoRsp chapterInfoRsp;
    /**
     * Set by fetchRemainingPart; while true, a successful subscribe response skips the success
     * toast.
     */
    private boolean subscribing = false;
    private SubscribeContent2Presenter fetchRemainingPresenter;
    private Context context;
    /**
     * ChapterInfoRsp_Stream entries of the current chapter, one per bitrate, with the bitrate held
     * as a numeric string.
     */
    private ArrayList streams = null;
    /**
     * Single-entry maps of label to bitrate built by buildBitrateOptions, ordered 32, 64, 128 and
     * holding only the rates found in streams.
     */
    private List streamOptions;
    /**
     * Index into streamOptions, not into streams; the two lists can be ordered differently.
     */
    private int streamIndex;
    private AddBookmarkPresenter bookmarkPresenter;
    /**
     * Item of the last chapter info request; listeners receive it in their callbacks, and the
     * response copies its fields into it.
     */
    private BookItem requestInfo;
    private BookItem currentChapter;
    /**
     * Selected rate in kbps; -1 means none has been chosen yet, which makes
     * handleGetChapterInfoRes apply the default selection.
     */
    private int bitrate = -1;
    /**
     * Starts at 32 and keeps its previous value when selectDefaultBitrate sees neither a saved
     * setting nor a known network type.
     */
    private int defaultBitrate = 32;
    /**
     * Decided by playChapter: true unless a finished download of the chapter exists on disk.
     */
    private boolean needOnline;

    /**
     * Up to three listeners are notified; in most branches the ui listener takes precedence and
     * the player listener is only a fallback.
     */
    private TrackListener playerListener = null;
    private TrackListener uiListener = null;
    private TrackListener chapterListener = null;

    private String localImagePath = null;
    /**
     * Set to true whenever a chapter info answer arrives or a chapter can start without a request;
     * canSwitchChapter reads it together with enabled.
     */
    private boolean ready = true;
    private boolean enabled = true;
    private String bookUrl = null;
    private boolean prefetching = false;
    private boolean buffering = false;
    private boolean needRefresh = false;
    private boolean interrupted = false;
    private boolean autoNext = true;
    private String description = "";
    /**
     * Maps a chapter id to a PrefetchInfo holding the status, request code and data of a response;
     * playChapter replays an entry instead of sending a new request, and prefetchChapter skips ids
     * already present.
     */
    HashMap prefetchCache = new HashMap();

    /**
     * Progress shared between addBookmark, which sets it, and saveRecentlyRead, which stores it;
     * it keeps its old value when the player reports no duration.
     */
    private float percent = 0.0f;
    /**
     * Last playback position read from a player; updateBookmarkRecord, addBookmark and
     * syncBookmarkOnline all overwrite it.
     */
    private int offset = 0;
    /**
     * Details of the chapter being handled, filled from chapter info responses or from the
     * download record in playChapter, and cleared by reset.
     */
    String bookId, bookName, catalogId, catalogName, chapterId, chapterTime, chapterUrl, chapterName,
            blockId, pageId, subscribeId, productVersion;

    /**
     * Passed to every presenter this class creates, so their results come back through one handler
     * bound to this instance.
     */
    private Handler handler = new ListeningHandler(this);

    public boolean isNeedRefresh()
    {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh)
    {
        this.needRefresh = needRefresh;
    }

    public boolean isBuffering()
    {
        return buffering;
    }

    public void setBuffering(boolean buffering)
    {
        this.buffering = buffering;
    }

    public boolean isPrefetching()
    {
        return prefetching;
    }

    public void setPrefetching(boolean prefetching)
    {
        this.prefetching = prefetching;
    }

    /**
     * Fetched afresh on every call, so a player replaced inside PlayerManager is picked up at
     * once.
     */
    private ListenPlayer getPlayerManager()
    {
        return PlayerManager.getInstance().getPlayer();
    }

    public void setBookUrl(String contentUrl)
    {
        this.bookUrl = contentUrl;
    }

    public String getBookUrl()
    {
        return bookUrl;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Runs three steps in order: broadcast progress (only with a context), update the download
     * record, then save the bookmark. The flag is passed to addBookmark as updateOnline; it only
     * matters when the network is down, where it sends a local-only position request.
     */
    public void addSystemBookmark(boolean println)
    {
        BookItem item = getPlayerManager().getChapter();
        if (item != null)
        {
            Logger.info("ListeningBookPublicFunction", "addSystemBookMark..///..//");
            if (context != null)
            {
                reportPlayProgress(item, context);
            }
            updateBookmarkRecord(item);
            addBookmark(item, println);
            Logger.info("ListeningBookPublicFunction", "local bookmark");
        }
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one object.
     */
    public static ListeningBookManager2 getInstance()
    {
        if (instance == null)
        {
            synchronized (ListeningBookManager2.class)
            {
                if (instance == null)
                {
                    instance = new ListeningBookManager2();
                }
            }
        }
        return instance;
    }

    private ListeningBookManager2()
    {
        if (context != null)
        {
            PlayerManager.getInstance().init(DeviceInfo.getInstance());
        }
    }

    public void setPlayerListener(TrackListener listener)
    {
        this.playerListener = listener;
    }

    public void setChapterListener(TrackListener listener)
    {
        this.chapterListener = listener;
    }

    public void setUiListener(TrackListener listener)
    {
        this.uiListener = listener;
    }

    /**
     * Cancels any request still pending, so only the newest answer reaches the handler.
     * requestInfo is replaced before sending, so the callbacks for this answer report the new
     * item.
     */
    protected void sendGetChapterInfo(BookItem info, String chapterID)
    {
        Logger.warn("ListeningBookPublicFunction", "sendGetChapterInfo   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (chapterInfoPresenter != null)
        {
            chapterInfoPresenter.cancel();
            chapterInfoPresenter = null;
        }
        chapterInfoPresenter = new ChapterInfoPresenter(context, handler);
        this.requestInfo = info;
        Logger.verbose("ListeningBookPublicFunction", "sendGetChapterInfoRequest");
        Bundle params = new Bundle();
        params.putString("contentId", requestInfo.getContentId());
        params.putString("chapterId", chapterID);
        params.putString("pageId", requestInfo.getPageId());
        params.putString("blockId", requestInfo.getBlockId());
        chapterInfoPresenter.sendRequest(params);
    }

    /**
     * The presenter is only created when a context is set. The catalogId parameter is filled from
     * the item's chapter id.
     */
    protected void sendGetCatalog(BookItem info)
    {
        if (catalogPresenter != null)
        {
            catalogPresenter.cancel();
            catalogPresenter = null;
        }
        if (context != null)
        {
            catalogPresenter = new CatalogPresenter(context, handler);
        }
        Bundle parames = new Bundle();
        // Because handleGetChapterInfoRes calls this right after it has set the chapter id, the
        // catalog request follows the chapter that was just loaded.
        parames.putString("catalogId", info.getChapterId());
        parames.putString("contentId", info.getContentId());
        parames.putString("blockId", info.getBlockId());
        parames.putString("pageId", info.getPageId());
        catalogPresenter.sendRequest(parames);
    }

    /**
     * Every answer, successful or not, is first logged to ErrorReporter with the content id, and
     * ready is set before dispatching. Status 0 is parsed and played; 2016 and 9009 get forbidden
     * and not-bought callbacks; any other status becomes onChapterInfoError. Each callback goes to
     * the ui listener when present, otherwise to the player listener. The chapter id passed along
     * is the field value, not the one in the response.
     */
    private void onResponseForGetChapterInfo(String status, Object data)
    {
        Logger.debug(TAG, "ListeningBookActivity.onResponseForGetChapterInfo enter, status=" + status);
        // Each report site in this class uses its own offset from ErrorCodes.base: 4 here, 2 for a
        // parse failure, 1 for missing ids and 3 in handleResult.
        String errCode = ErrorCodes.prefix + (ErrorCodes.base + 4);
        String addInfo = "FetchListeninBookChapterInfo.onResponseForGetChapterInfo() entered: status=" + status
                + ",ContentId = " + requestInfo.getContentId();
        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, addInfo);
        ready = true;
        switch (StringUtil.toInt(status))
        {
            case 0:
                handleGetChapterInfoRes((ResponseData) data);
                break;

            case 2016:
                if (uiListener != null)
                {
                    uiListener.onChapterForbidden(status, data, chapterId, requestInfo);
                }
                else if (playerListener != null)
                {
                    playerListener.onChapterForbidden(status, data, chapterId, requestInfo);
                }
                break;

            case 9009:
                if (uiListener != null)
                {
                    uiListener.onChapterNotBought(status, data, chapterId, requestInfo);
                }
                else if (playerListener != null)
                {
                    playerListener.onChapterNotBought(status, data, chapterId, requestInfo);
                }
                break;

            default:
                if (uiListener != null)
                {
                    uiListener.onChapterInfoError(status);
                }
                else if (playerListener != null)
                {
                    playerListener.onChapterInfoError(status);
                }
                break;
        }
    }

    /**
     * If parsing fails, it broadcasts the finish intent, shows a network toast, reports the error
     * and returns false. Otherwise the old online player is released before the chapter fields are
     * copied and a stream is chosen. The chapter is then filled in, played if it is online,
     * followed by a catalog request, and announced to the listeners.
     */
    private boolean handleGetChapterInfoRes(ResponseData data)
    {
        chapterInfoRsp = new ChapterInfoRsp();
        chapterInfoRsp = ChapterInfoParser.getInstance().parse(data);
        if (chapterInfoRsp == null)
        {
            // The broadcast and the toast both need a context; the error report is still sent
            // without one.
            Intent intent = new Intent("com.solraren.client.linsteningbook.finishliteningself");// finish myself
            if (context != null)
            {
                context.sendBroadcast(intent);
                Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            }
            String errCode = ErrorCodes.prefix + (ErrorCodes.base + 2);

            String addInfo = "FetchListeninBookChapterInfo.handleGetChapterInfoRes() entered: GetChapterInfo doc error,ContentId = "
                    + requestInfo.getContentId();
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, addInfo);
            return false;
        }

        // Clearing the chapter and releasing the online player first keeps the previous chapter
        // from playing while the new one is prepared.
        getPlayerManager().setChapter((BookItem) null);
        if (getPlayerManager().getOnlinePlayer() != null)
        {
            getPlayerManager().getOnlinePlayer().stop();
            getPlayerManager().getOnlinePlayer().release();
        }
        getPlayerManager().setOnlinePlayer((OnlinePlayer) null);

        Logger.verbose("ListeningBookPublicFunction", "handleGetChapterInfoRes");
        this.chapterUrl = chapterInfoRsp.getChapterUrl();
        this.chapterName = chapterInfoRsp.getChapterName();
        this.chapterId = chapterInfoRsp.getChapterId();
        this.catalogId = chapterInfoRsp.getCatalogId();
        this.chapterTime = chapterInfoRsp.getChapterTime();
        this.blockId = chapterInfoRsp.getBlockId();
        this.pageId = chapterInfoRsp.getPageId();
        this.bookId = chapterInfoRsp.getBookId();

        if (currentChapter == null)
        {
            currentChapter = new BookItem();
        }
        // The requested bitrate is read from the request item, and currentChapter becomes that
        // same object, so the setters below change the BookItem the caller passed to playChapter
        // or sendGetChapterInfo.
        bitrate = requestInfo.getBitrate();
        currentChapter = requestInfo;
        // assemble streams
        if (chapterInfoRsp.getStreams() != null)
        {
            // Copied, so reset can clear this list without touching the parsed response.
            streams = new ArrayList(chapterInfoRsp.getStreams());
        }
        else
        { // use default bitrate (32kb)
            // The single fallback stream reuses the chapter URL from the response.
            this.streams = new ArrayList();
            ChapterInfoRsp_Stream sObject = new ChapterInfoRsp_Stream();
            sObject.setBitrate("32");
            sObject.setUrl(chapterUrl);
            streams.add(sObject);
        }
        if (bitrate == -1)
        { // no bitrate chosen yet
            // First choice comes from the saved setting or the network type, and is then adjusted
            // to the streams that exist.
            selectDefaultBitrate();
        }
        else
        {
            // An explicit request still goes through fallback. For example, a request for 128 when
            // only 32 and 64 exist ends at 64.
            updateBitrateSettings();
        }

        ChapterInfoRsp_Stream oneStream = new ChapterInfoRsp_Stream();
        // Looked up after the fallback has run, so the index matches the adjusted bitrate.
        // Example: streams hold only 64 and 32 was requested; the fallback sets 64, and index 0
        // gives that stream's URL.
        int index = findStreamIndexByRate(bitrate);
        oneStream = (ChapterInfoRsp_Stream) streams.get(index);
        chapterUrl = oneStream.url;

        String echChapterId = chapterInfoRsp.getChapterId();
        // this.chapterId was assigned from the same response above, so a matching or null response
        // id fills the chapter. Only a different id reaches the debug log in the else branch.
        if (echChapterId == null || echChapterId.equalsIgnoreCase(this.chapterId))
        {
            currentChapter.setChapterId(this.chapterId);
            currentChapter.setChapterName(this.chapterName);
            currentChapter.setCatalogId(this.catalogId);
            currentChapter.setChapterTime(this.chapterTime);
            currentChapter.setBookId(this.bookId);
            currentChapter.setBlockId(this.blockId);
            currentChapter.setPageId(this.pageId);
            currentChapter.setStreams(streams);
            currentChapter.setBitrate(bitrate);
            currentChapter.setOnline(needOnline);
            currentChapter.setChapterUrl(chapterUrl);
            currentChapter.setNextChapterId(chapterInfoRsp.getNextChapterId());
            // Only online chapters start here; local chapters were already started by playChapter
            // without a request.
            if (needOnline)
            {
                getPlayerManager().setChapter(currentChapter);
                startOnlinePlaying();
            }
            sendGetCatalog(currentChapter);
            if (uiListener != null)
            {
                uiListener.onChapterInfoLoaded(currentChapter);
            }
            else if (playerListener != null)
            {
                playerListener.onChapterInfoLoaded(currentChapter);
            }
            // The chapter listener is notified in addition to whichever of the ui or player
            // listener was chosen.
            if (chapterListener != null)
            {
                chapterListener.onChapterInfoLoaded(currentChapter);
            }
        }
        else
        {
            Logger.debug("ListeningBookPublicFunction", "handleGetChapterInfoRes, error mChapterID");
        }
        return true;
    }

    /**
     * Stops and releases any online and any local player before creating a new local one, so two
     * players never play at once. The player is created with the stored context.
     */
    public void startLocalPlaying()
    {
        Logger.debug(TAG, "startLocalPlaying");
        if (getPlayerManager().getOnlinePlayer() != null)
        {
            getPlayerManager().getOnlinePlayer().stop();
            getPlayerManager().getOnlinePlayer().release();
            getPlayerManager().setOnlinePlayer((OnlinePlayer) null);
        }
        if (getPlayerManager().getLocalPlayer() != null)
        {
            getPlayerManager().getLocalPlayer().stop();
            getPlayerManager().getLocalPlayer().release();
            getPlayerManager().setLocalPlayer((ReaderSession) null);
        }
        if (getPlayerManager().getLocalPlayer() == null)
        {
            getPlayerManager().createLocalPlayer(this.context);
        }
        getPlayerManager().start();

    }

    /**
     * Logs a timed online-listening event, tears down both players like startLocalPlaying, and
     * only calls start if createOnlinePlayer actually produced a player.
     */
    public void startOnlinePlaying()
    {
        Logger.debug(TAG, "startOnlinePlaying");
        reportEventAlt("time_onlineListen", "tol_onlineListen");
        if (getPlayerManager().getLocalPlayer() != null)
        {
            getPlayerManager().getLocalPlayer().stop();
            getPlayerManager().getLocalPlayer().release();
            getPlayerManager().setLocalPlayer((ReaderSession) null);
        }

        if (getPlayerManager().getOnlinePlayer() != null)
        {
            getPlayerManager().getOnlinePlayer().stop();
            getPlayerManager().getOnlinePlayer().release();
            getPlayerManager().setOnlinePlayer((OnlinePlayer) null);
        }

        if (getPlayerManager().getOnlinePlayer() == null)
        {
            getPlayerManager().createOnlinePlayer(this.context);
        }
        if (getPlayerManager().getOnlinePlayer() != null)
        {
            getPlayerManager().start();
        }
    }

    /**
     * Must run before any request, bookmark or web page call, since those use this context. reset
     * clears it, and a fresh instance needs init again.
     */
    public void init(Context context)
    {

        Logger.warn("devtrace", "init!!!!!!!!!!!!!!!!!!!!!!!!!");
        this.context = context;

    }

    /**
     * Asks for a chapter's info ahead of time, so playChapter can later use the cached answer. It
     * does nothing when the chapter id is already cached, when a finished download exists, or when
     * the network is down. The request carries isPrefetch=true. The presenter is not stored in a
     * field, so neither sendGetChapterInfo nor reset cancels it.
     */
    public void prefetchChapter(BookItem info, String chapterId)
    {
        if (prefetchCache != null && prefetchCache.containsKey(chapterId))
        {
            Logger.debug("ListeningBook", "[PreFtech]>>已经取过不再取");
            return;
        }
        if (info.getContentId() == null || chapterId == null)
        {
            String errCode = ErrorCodes.prefix + (ErrorCodes.base + 1);
            // A missing content id is reported, including whether the chapter id is also missing,
            // and ends the prefetch.
            if (info.getContentId() == null)
            {
                String addInfo = "FetchListeninBookChapterInfo.queryFormDB() entered: local chapterId is null "
                        + "tempChapterInfo.getmContentID() is null ";
                if (chapterId == null)
                {
                    addInfo += "chapterID is null ";
                }
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, addInfo);

                Logger.debug("ListeningBook", "[PreFtech]>> chapterID为空");
                return;
            }
        }
        com.obletec.bplusc.book.model.BookInfo db = DownloadDataManager.getInstance().getTaskByKeyAndField(info.getContentId(), chapterId);
        // use local book first
        if (db == null || StringUtil.isEmpty(db.filePath) || !new File(db.filePath).exists() || db.downloadState != 3)
        {
            if (NetworkState.getInstance().isAvailable())
            {
                Logger.warn("ListeningBookPublicFunction", "sendGetChapterInfo   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                Logger.debug("ListeningBook", "[PreFtech]>> 发送预取请求 chapterId " + chapterId);
                ChapterInfoPresenter presenter = new ChapterInfoPresenter(context, handler);
                Bundle params = new Bundle();
                params.putString("contentId", info.getContentId());
                params.putString("chapterId", chapterId);
                params.putString("pageId", info.getPageId());
                params.putString("blockId", info.getBlockId());
                params.putBoolean("isPrefetch", true);
                presenter.sendRequest(params);
            }
        }
        else
        {
            Logger.debug("ListeningBook", "[PreFtech]>> 本地听书");
        }
    }

    /**
     * Entry point for starting a chapter. It stores the chapter id, broadcasts the progress of the
     * current playback and validates the ids. It then checks for a finished download with the same
     * test as prefetchChapter. A local chapter is filled from the download record and started at
     * once. An online chapter announces its start and then uses a cached prefetch answer or sends
     * a new chapter info request, but only while the network is available.
     */
    public void playChapter(BookItem info, String chapterId)
    {
        Logger.debug("ListeningBook", "[PreFtech]>> 开始播放 chapterID " + chapterId);
        Logger.warn("ListeningBookPublicFunction", "queryFormDB  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        this.chapterId = chapterId;
        // Runs before anything changes, so the broadcast still reflects the player that is
        // currently loaded.
        reportPlayProgress(info, context);
        String localBookId = null;
        String localChapterTime = null;
        if (info.getContentId() == null || chapterId == null)
        {
            String errCode = ErrorCodes.prefix + (ErrorCodes.base + 1);
            String addInfo = "FetchListeninBookChapterInfo.queryFormDB() entered:  local chapterId is null";
            if (info.getContentId() == null)
            {
                addInfo += "tempChapterInfo.getmContentID() is null ";
            }
            if (chapterId == null)
            {
                addInfo += "chapterID is null ";
            }
            // Both missing ids are named in one report, and the method stops before touching the
            // player.
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, addInfo);
            return;
        }
        com.obletec.bplusc.book.model.BookInfo db = DownloadDataManager.getInstance().getTaskByKeyAndField(info.getContentId(), chapterId);
        // use local book first
        if (db == null || StringUtil.isEmpty(db.filePath) || !new File(db.filePath).exists()
                || db.downloadState != 3)
        {
            needOnline = true;
        }
        else
        {
            chapterUrl = db.filePath;
            needOnline = false;
            // The bitrate text is whatever follows the key "voiceCodeRate" plus one separator
            // character. The key is 13 characters long, hence the offset of 14: "voiceCodeRate=64"
            // gives "64". A missing key or a null extraInfo, whose exception is caught, both give
            // "32".
            String bitrate = "32";
            try
            {
                bitrate = db.extraInfo;
                int iStart = bitrate.indexOf("voiceCodeRate");
                if (iStart == -1)
                {
                    bitrate = "32";
                }
                else
                {
                    bitrate = bitrate.substring(iStart + 14);
                }
            }
            catch (Exception e)
            {
                bitrate = "32";
                Logger.warn("ListeningBookPublicFunction", "voiceCodeRate failed");
            }
            if (db.chapterName != null)
                chapterName = db.chapterName;
            if (db.catalogInfo != null)
            {
                // format: bookName|||catalogId||field0,field1,pageId,blockId
                catalogId = db.catalogInfo;
                this.chapterId = db.chapterId;
                int iAuthorNameEnd = catalogId.lastIndexOf("|||");
                if (iAuthorNameEnd > 0)
                {
                    bookName = catalogId.substring(0, iAuthorNameEnd);
                }

                int iCatalogIDEnd = catalogId.lastIndexOf("||");
                if (iCatalogIDEnd > 0)
                {
                    String localblockID = catalogId.substring(iCatalogIDEnd + 2);
                    String[] blockInfos = new String[2];
                    if (localblockID != null)
                    {
                        blockInfos = localblockID.split(",");
                    }
                    if (blockInfos != null)
                    {
                        localBookId = blockInfos[0];
                        localChapterTime = blockInfos[1];
                    }
                    // Page and block ids come from the third and fourth comma fields, trimmed, and
                    // go straight into the item.
                    info.setPageId(blockInfos[2].trim());
                    info.setBlockId(blockInfos[3].trim());
                }

                if (iAuthorNameEnd > 0 && iCatalogIDEnd > 0)
                {
                    catalogId = catalogId.substring(iAuthorNameEnd + 3, iCatalogIDEnd);
                }

            }
            else
            {

                // The two locals are still null here, so both values are looked up in the chapter
                // list by chapter id.
                ListeningChapterListWithOneIconTextBlock listBlock = ListeningChapterListWithOneIconTextBlock.getInstance();
                if (listBlock != null)
                {
                    if (TextUtils.isEmpty(localBookId))
                    {
                        localBookId = listBlock.getBookId(chapterId);
                    }
                    if (TextUtils.isEmpty(localChapterTime))
                    {
                        localChapterTime = listBlock.getChapterTime(chapterId);
                    }
                }
            }

            // Keeps only the text before the first "||". A null catalogId raises an exception here
            // that is caught and printed, leaving the field unchanged.
            try
            {
                if (catalogId.contains("||"))
                {
                    catalogId = catalogId.substring(0, catalogId.indexOf("||"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The local item is filled from the fields gathered above, including the path of the
            // downloaded file and the bitrate as text, before it becomes the player's chapter.
            info.setChapterId(chapterId);
            info.setBookName(bookName);
            info.setBookId(localBookId);
            info.setChapterTime(localChapterTime);
            info.setSubscribeId(subscribeId);
            info.setCatalogName(catalogName);
            info.setProductVersion(productVersion);
            info.setCatalogId(this.catalogId);
            info.setChapterName(db.chapterName);
            info.setOnline(needOnline);
            info.setLocalPath(chapterUrl);
            info.setBitrateText(bitrate);
            getPlayerManager().setChapter(info);
        }

        if (!needOnline)
        {
            // use local book, set ready
            ready = true;

            // With a ui listener, only that listener hears the start; otherwise both the chapter
            // and the player listener are told.
            if (uiListener != null)
            {
                uiListener.onLocalChapterStart(info, info.getChapterId());
            }
            else
            {
                if (chapterListener != null)
                {
                    chapterListener.onLocalChapterStart(info, info.getChapterId());
                }
                if (playerListener != null)
                {
                    playerListener.onLocalChapterStart(info, info.getChapterId());
                }
            }

            startLocalPlaying();
        }
        else
        {
            if (uiListener != null)
            {
                uiListener.onOnlineChapterStart(info, info.getChapterId());
            }
            else
            {
                if (chapterListener != null)
                {
                    chapterListener.onOnlineChapterStart(info, info.getChapterId());
                }
                if (playerListener != null)
                {
                    playerListener.onOnlineChapterStart(info, info.getChapterId());
                }
            }
            // network not ready, wait until ready
            if (!NetworkState.getInstance().isAvailable())
            {
                ready = true;
            }
            else
            {
                reportEvent("rate_loadOnlineLis", "");

                // replay a prefetched chapter info response if there is one
                PrefetchInfo temp = (PrefetchInfo) prefetchCache.get(this.chapterId);
                if (prefetchCache.get(this.chapterId) != null)
                {
                    Logger.debug("ListeningBook", "[PreFtech]>> 从预取章节信息中播放下一章 ");
                    this.requestInfo = info;
                    handleResult(temp.status, temp.request, temp.data);
                }
                else
                {
                    Logger.debug("ListeningBook", "[PreFtech]>> 发送chapterInfo请求获取章节信息 ");
                    sendGetChapterInfo(info, this.chapterId);
                }
            }
        }
    }

    /**
     * Returns the local path of an image, checking the image directory and then the backup
     * directory. Otherwise it returns the literal "false", including when a null file name was
     * derived from the URL. When online it also starts an HTTP download through the shared
     * handler, but the return value is still "false", so the caller has to ask again later.
     */
    public String resolveImage(String imageUrl)
    {
        String path = "false";
        String fileName = StoragePaths.getFileName(imageUrl);
        if (fileName != null)
        {
            String filePath = StoragePaths.getImageDir() + fileName;
            if (FileUtils.exists(filePath))
            {
                this.localImagePath = filePath;
                path = localImagePath;
            }
            else if (FileUtils.hasBackupImage(fileName))
            {
                this.localImagePath = "/data/data/com.solraren.client/bak_image/" + fileName;
                path = localImagePath;
            }
            else
            {
                if (!NetworkState.getInstance().isAvailable())
                {
                    return path;
                }
                else
                {
                    DownloadTask presenter = new DownloadTask(context, handler,
                            DownloadAction.DOWNLOAD_IMAGE_HTTP);
                    Bundle params = new Bundle();
                    params.putString("url", imageUrl);
                    presenter.sendRequest(params);
                }
            }
        }
        return path;
    }

    /**
     * Plain event; the next method records a timed event instead.
     */
    private void reportEvent(String id, String name)
    {
        EventTracker.getInstance().trackEvent(context, id, name);
    }

    private void reportEventAlt(String id, String name)
    {
        EventTracker.getInstance().trackTimedEvent(context, id, name);
    }

    /**
     * Sends a subscribe request for the rest of a listening book, cancelling any earlier one. It
     * marks subscribing so the success toast is skipped. handleResult routes request code 9 to
     * onResponseForSubscribeContent, which treats a successful answer as chapter info.
     */
    public void fetchRemainingPart(ContentProductInfo productInfo, BookItem item, String chapterId)
    {
        if (fetchRemainingPresenter != null)
        {
            fetchRemainingPresenter.cancel();
            fetchRemainingPresenter = null;
        }
        fetchRemainingPresenter = new SubscribeContent2Presenter(context, handler);
        subscribing = true;
        Bundle params = new Bundle();
        params.putString("fetchRemaining", item.getFetchRemaining());
        params.putString("productId", productInfo.getProductId());
        params.putString("contentId", item.getContentId());
        params.putString("chapterId", chapterId);
        params.putString("catalogId", productInfo.getCatalogId());
        params.putInt("pageOrder", 0);
        params.putInt("counter", 0);
        params.putString("simsi", null);
        params.putString("stoken", null);
        fetchRemainingPresenter.contentType = ContentType.LISTENING_BOOK;
        fetchRemainingPresenter.sendRequest(params);
    }

    /**
     * A saved listening bitrate other than -1 wins. Otherwise WIFI means 128 and mobile net or WAP
     * means 32; any other network type keeps the previous default. The chosen value then goes
     * through updateBitrateSettings, so it may still change to an available rate.
     */
    private void selectDefaultBitrate()
    {
        if (AppConfig.getListenBitrate() != -1)
        {
            defaultBitrate = AppConfig.getListenBitrate();
        }
        else
        {
            if (NetworkState.getInstance().getNetworkType() == NetworkType.WIFI)
            {
                defaultBitrate = 128;
            }
            else if (NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_NET
                    || NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_WAP)
            { // mobile and wap use 32kb default
                defaultBitrate = 32;
            }
        }
        bitrate = defaultBitrate;
        updateBitrateSettings();
    }

    /**
     * Rebuilds the option list, finds the bitrate in it, applies the fallback order and then sets
     * the shared BitRateConstants.byteRate. byteRate is the kbps value divided by 8 (128→16, 64→8,
     * 32→4, anything else→4); updateBookmarkRecord uses it to estimate duration from a file size.
     */
    private void updateBitrateSettings()
    {
        streamOptions = buildBitrateOptions();
        streamIndex = findStreamIndex(bitrate);
        // Fallback order is 32 → 64 → 128 for a 32 request, and 64 → 32 → 128 for any other request. The
        // last step sets bitrate even when that rate is also missing, which leaves streamIndex at
        // -1.
        if (streamIndex == -1)
        {// requested bitrate not available, fall back to another one
            if (bitrate == 32)
            {
                streamIndex = findStreamIndex(64);
                if (streamIndex != -1)
                {
                    bitrate = 64;
                }
                else
                {
                    streamIndex = findStreamIndex(128);
                    bitrate = 128;
                }
            }
            else
            {
                streamIndex = findStreamIndex(64);
                if (streamIndex != -1)
                {
                    bitrate = 64;
                }
                else
                {
                    streamIndex = findStreamIndex(32);
                    if (streamIndex != -1)
                    {
                        bitrate = 32;
                    }
                    else
                    {
                        streamIndex = findStreamIndex(128);
                        bitrate = 128;
                    }
                }
            }
        }

        switch (bitrate)
        {
            case 128:
                BitRateConstants.byteRate = 16;
                break;
            case 64:
                BitRateConstants.byteRate = 8;
                break;
            case 32:
                BitRateConstants.byteRate = 4;
                break;
            default:
                BitRateConstants.byteRate = 4;
                break;
        }
    }

    /**
     * Matches the value stored in each option map; the int is boxed, so it is compared with the
     * Integer values. Example: streams ordered [128, 32] give options [32, 128], so this returns 1
     * for 128 while findStreamIndexByRate returns 0.
     */
    private int findStreamIndex(int bitRate)
    {
        for (int i = 0; i < streamOptions.size(); i++)
        {
            HashMap map = (HashMap) streamOptions.get(i);
            if (map.values().contains(bitRate))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same finished-download test as playChapter. Without a context it answers false
     * without looking at the database.
     */
    private boolean isChapterCached(String mContentID, String tChapterID)
    {
        boolean ret = false;
        if (context == null)
            return false;

        com.obletec.bplusc.book.model.BookInfo db = DownloadDataManager.getInstance().getTaskByKeyAndField(mContentID, tChapterID);
        if (db != null && !StringUtil.isEmpty(db.filePath) && new File(db.filePath).exists() && db.downloadState == 3)
            ret = true;
        return ret;
    }

    /**
     * Returns an empty list without a context; every findStreamIndex call then returns -1 and the
     * fallback ends at 128. Labels come from string resources, one per available rate.
     */
    private List buildBitrateOptions()
    {
        List options = new ArrayList();
        if (context != null)
        {
            if (findStreamIndexByRate(32) != -1)
            {
                HashMap map = new HashMap();
                map.put(context.getResources().getString(R.string.listen_book_malv_fomal), 32);
                options.add(map);
            }
            if (findStreamIndexByRate(64) != -1)
            {
                HashMap map = new HashMap();
                map.put(context.getResources().getString(R.string.listen_book_malv_clear), 64);
                options.add(map);
            }
            if (findStreamIndexByRate(128) != -1)
            {
                HashMap map = new HashMap();
                map.put(context.getResources().getString(R.string.listen_book_malv_big), 128);
                options.add(map);
            }
        }
        return options;
    }

    /**
     * Compares the parsed string bitrate of each stream with the requested one. A null stream list
     * yields -1, and a non-numeric bitrate string makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int findStreamIndexByRate(int bitrate)
    {
        if (streams != null)
        {
            for (int i = 0; i < streams.size(); i++)
            {
                int currentRate = Integer.parseInt(((ChapterInfoRsp_Stream) streams.get(i)).getBitrate());
                if (currentRate == bitrate)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Central dispatcher for presenter results, also used to replay prefetched answers. Four
     * failure filters come first, and each notifies one listener with onRequestFailed and then
     * returns. A null status fails every request except code 5. Status "-2", and "-1", "7071",
     * "9003" or "9002", fail every request except codes 1 and 5. "7187" fails any request.
     * Example: "-2" with request 2 fails, while "-2" with request 1 falls through to the cover
     * branch.
     */
    public void handleResult(final String status, final int request, Object obj)
    {
        Logger.debug(TAG, "handleResult = " + String.valueOf(request));
        String errCode = ErrorCodes.prefix + (ErrorCodes.base + 3);
        // statusInfo is never null after this concatenation, so the next branch always replaces it
        // with the content id, or with null when no requestInfo has been set yet.
        String statusInfo = "FetchListeninBookChapterInfo.handleResult() entered: request = " + request + " status = "
                + status + ",ContentId = " + (requestInfo != null ? requestInfo.getContentId() : null);
        if (statusInfo == null)
        {
            statusInfo = "";
        }
        else
        {
            statusInfo = requestInfo != null ? requestInfo.getContentId() : null;
        }
        // A null status with request 5 passes the filters and reaches the switch, whose default
        // branch does nothing.
        if (status == null && request != 5)
        {
            Logger.debug("ListeningBookPublicFunction", "ListeningBookActivity.handleResult, status==null!!!!");
            if (uiListener != null)
            {
                uiListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null),
                        new ErrorDetail("addSystemBookmark", "", status), statusInfo);
            }
            else if (playerListener != null)
            {
                playerListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            return;
        }

        if (status != null && status.equals("-2") && request != 1 && request != 5)
        {
            if (uiListener != null)
            {
                uiListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null),
                        new ErrorDetail("", "", status), statusInfo);
            }
            else if (playerListener != null)
            {
                playerListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            return;
        }

        if (status != null
                && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071") || status.equalsIgnoreCase("9003")
                        || status.equalsIgnoreCase("9002"))
                && request != 1 && request != 5)
        {
            if (uiListener != null)
            {
                uiListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            else if (playerListener != null)
            {
                playerListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            return;
        }

        if ("7187".equals(status))
        {
            if (uiListener != null)
            {
                uiListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            else if (playerListener != null)
            {
                playerListener.onRequestFailed(requestInfo, request, status);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errCode, null), null, statusInfo);
            }
            return;
        }

        switch (request)
        {
            // Computes where the cover of the request item is stored and hands that path, or null,
            // to the player listener only.
            case 1:
                if (requestInfo != null && requestInfo.getCoverUrl() != null)
                {
                    localFilePath = StoragePaths.getImageDir() + StoragePaths.getFileName(requestInfo.getCoverUrl());
                }
                else
                {
                    localFilePath = null;
                }
                if (playerListener != null)
                {
                    playerListener.onFileDownloaded(localFilePath);
                }
                break;

            case 2:
                // Recorded as a success for every chapter info answer that passed the filters,
                // before its own status is checked in onResponseForGetChapterInfo.
                Analytics.record(this.context, "successRate_listenBook_online", "true");
                onResponseForGetChapterInfo(status, obj);
                break;
            case 9:
                onResponseForSubscribeContent(status, (ResponseData) obj);
                break;
            case 11:
                onPlayError(status);
                break;
            case 76:
                handleGetContentInfo(status, obj);
                break;
            default:
                break;

        }// switch
    }

    /**
     * Sent to the ui listener if set, otherwise to the player listener, along with the last
     * request item.
     */
    private void onPlayError(String status)
    {
        if (uiListener != null)
        {
            uiListener.onPlayError(requestInfo, status);
        }
        else if (playerListener != null)
        {
            playerListener.onPlayError(requestInfo, status);
        }
    }

    /**
     * On a successful parse it stores the book name and copies it into the player's chapter.
     * Unlike most callbacks here, all three listeners are told, and only when the name is
     * non-null.
     */
    public void handleGetContentInfo(String status, Object obj)
    {
        Logger.verbose("ListeningBookPublicFunction", "handleGetContentInfo");
        contentInfo = ContentInfoParser.getInstance().parse((ResponseData) obj);
        if (contentInfo != null)
        {
            bookName = contentInfo.getBookName();
            if (getPlayerManager().getChapter() != null)
            {
                getPlayerManager().getChapter().setBookName(bookName);
            }
            if (uiListener != null && bookName != null)
            {
                uiListener.onBookNameLoaded(bookName);
            }

            if (playerListener != null && bookName != null)
            {
                playerListener.onBookNameLoaded(bookName);
            }
            if (chapterListener != null && bookName != null)
            {
                chapterListener.onBookNameLoaded(bookName);
            }
        }
    }

    /**
     * Status 0 and 2017 both treat the payload as chapter info and play it. Only status 0 may show
     * the reservation toast, and only when no fetchRemainingPart is in progress. 2053 raises a
     * tariff-limit callback. Any other status is ignored without a callback.
     */
    private void onResponseForSubscribeContent(String status, ResponseData responseData)
    {
        Logger.debug("ListeningBookPublicFunction", "ListeningBookActivity.onResponseForSubscribeContent(status=" + status
                + ") entered");

        switch (StringUtil.toInt(status))
        {
            case 0: // 成功
                if (!subscribing)
                {

                    Toast.makeText(context, R.string.boutique_reserve_success, Toast.LENGTH_SHORT).show();
                }
                handleGetChapterInfoRes(responseData);
                break;
            case 2017:
                handleGetChapterInfoRes(responseData);
                break;
            case 2053:
                if (uiListener != null)
                {
                    if (uiListener != null)
                    {
                        uiListener.onTariffLimit(requestInfo, chapterId);
                    }
                }
                else if (playerListener != null)
                {
                    playerListener.onTariffLimit(requestInfo, chapterId);
                }
                break;
        }
    }

    /**
     * Broadcasts the playback progress of the given item through PlayerBroadcaster. It does
     * nothing without a context or without any player, and sends nothing unless the chapter name
     * field is set and the player has a chapter. The player it reads is chosen by the item's
     * online flag, not by which player exists. Example: position 45000 of a 90000 duration gives
     * "50.0%". Values above 100 or below 0 are clamped, with the offset reset to 0.
     */
    public void reportPlayProgress(BookItem info, Context context)
    {
        if (context == null
                || (getPlayerManager().getLocalPlayer() == null && getPlayerManager().getOnlinePlayer() == null))
        {
            return;
        }
        boolean online = false;
        float localpercent = 0.0f;
        long totalDuration = 0;
        int offset = 0;
        online = info.isOnline();
        if (getPlayerManager().getChapter() != null)
        {
            if (!info.isOnline())
            {
                // report local
                if (getPlayerManager().getLocalPlayer() != null)
                {
                    offset = (int) getPlayerManager().getLocalPlayer().getPosition();
                    if (getPlayerManager().getLocalPlayer().getDuration() > 0)
                    {
                        localpercent = offset * 100 / getPlayerManager().getLocalPlayer().getDuration();
                        totalDuration = getPlayerManager().getLocalPlayer().getDuration();
                    }

                }
            }
            else
            {
                // report online
                if (getPlayerManager().getOnlinePlayer() != null)
                {
                    offset = (int) getPlayerManager().getOnlinePlayer().getPosition();
                    if (getPlayerManager().getOnlinePlayer().totalDuration > 0)
                    {
                        localpercent = offset * 100 / getPlayerManager().getOnlinePlayer().totalDuration;
                        totalDuration = getPlayerManager().getOnlinePlayer().totalDuration;
                    }
                }
            }
            String bookId = null;
            String bookName = null;
            String chapterId = null;
            String chapterName = null;
            String catalogId = null;
            String coverUrl = null;
            String productVersion = null;

            bookId = info.getContentId();
            bookName = info.getBookName();
            chapterId = info.getChapterId();
            chapterName = info.getChapterName();
            coverUrl = info.getCoverUrl();
            productVersion = info.getProductVersion();
            float temppercent = 0.0f;
            temppercent = localpercent;
            int tempOffset = 0;
            tempOffset = offset;
            // 解决进度大于100的问题
            if (temppercent > 100)
            {
                temppercent = 100;
                tempOffset = 0;
            }
            // 解决进度小于0的问题
            if (temppercent < 0)
            {
                temppercent = 0;
                tempOffset = 0;
            }
            if (this.chapterName != null)
            {

                PlayerBroadcaster.setContext(context);
                PlayerBroadcaster.setOnline(online);
                PlayerBroadcaster.setBookId(bookId);
                PlayerBroadcaster.setBookName(bookName);
                PlayerBroadcaster.setChapterId(chapterId);
                PlayerBroadcaster.setChapterName(chapterName);
                PlayerBroadcaster.setCatalogId(catalogId);
                PlayerBroadcaster.setCoverUrl(coverUrl);
                PlayerBroadcaster.setOffset((float) tempOffset);
                PlayerBroadcaster.setTotalDuration(totalDuration);
                PlayerBroadcaster.setPercent(String.valueOf(temppercent) + "%");
                PlayerBroadcaster.setProductVersion(productVersion);
                PlayerBroadcaster.send();
            }
        }
    }

    /**
     * Writes the position and percent to the download record, with type 5. The local player is
     * read first. The online player only counts when the chapter is also fully downloaded, and its
     * duration is estimated as file size divided by byteRate: 1600000 bytes at 16 gives 100000, so
     * offset 50000 is 50%. It returns false when no player qualifies or the local position is -1.
     */
    private boolean updateBookmarkRecord(BookItem item)
    {
        float temppercent = 0.0f;
        if (getPlayerManager().getLocalPlayer() != null)
        {
            offset = (int) getPlayerManager().getLocalPlayer().getPosition();
            if (getPlayerManager().getLocalPlayer().getDuration() > 0)
            {
                temppercent = offset * 100 / getPlayerManager().getLocalPlayer().getDuration();
            }


            if (offset == -1)
            {
                return false;
            }
        }
        else if (getPlayerManager().getOnlinePlayer() != null)
        {
            if (!isChapterCached(item.getContentId(), item.getChapterId()))
            {
                return false;
            }
            offset = (int) getPlayerManager().getOnlinePlayer().getPosition();

            long curTotalTime = (long) (item.getFileSize() / BitRateConstants.byteRate);

            if (curTotalTime != 0)
            {
                temppercent = offset * 100 / curTotalTime;
            }
        }
        else
        {
            return false;
        }
        // Any value from 99 up to just below 100 truncates to 99, so it is stored as finished with
        // the offset at 0.
        if ((int) temppercent == 99)
        {
            temppercent = 100;
            offset = 0;
        }
        // show at least 1% once playback has passed one second
        if (offset >= 1000 && temppercent == 0)
        {
            temppercent = 1;
        }
        String temppercenttypestring = "0.0%";
        try
        {
            temppercenttypestring = String.valueOf(temppercent) + "%";

        }
        catch (Exception e)
        {
        }
        Logger.warn("devtrace", "mOffset = " + offset + "temppercent = " + temppercenttypestring);
        BookShelfDao.getInstance().updateDownloadRecord(5, item.getContentId(), item.getChapterId(),
                item.getChapterName(), offset, temppercenttypestring);
        return true;
    }

    /**
     * Reads position and percent from the player that matches the item's online flag, and returns
     * false if that player is absent. For named chapters it sends the position to the server
     * unless the login type is 4; while offline it does so only as a local-only request when
     * updateOnline is set. It then saves recently-read data, and syncs the shelf bookmark if the
     * book is on the shelf.
     */
    private boolean addBookmark(BookItem item, boolean updateOnline)
    {
        Logger.warn("ListeningBookPublicFunction", "addSystemBookMark");
        if (item.isOnline() == false)
        {
            if (getPlayerManager().getLocalPlayer() == null)
            {
                return false;
            }
            offset = (int) getPlayerManager().getLocalPlayer().getPosition();
            if (getPlayerManager().getLocalPlayer().getDuration() > 0)
            {
                percent = offset * 100 / getPlayerManager().getLocalPlayer().getDuration();
            }
        }
        else
        {
            if (getPlayerManager().getOnlinePlayer() == null)
            {
                return false;
            }
            offset = (int) getPlayerManager().getOnlinePlayer().getPosition();
            if (getPlayerManager().getOnlinePlayer().totalDuration > 0)
            {
                percent = offset * 100 / getPlayerManager().getOnlinePlayer().totalDuration;
            }
        }

        Logger.info("ListeningBookPublicFunction", "mark offset = " + offset);
        if (item.getChapterName() != null)
        {
            if (LoginModel.getInstance(context).getLoginType() != 4)
            {
                if (NetworkState.getInstance().isAvailable())
                {
                    sendPositionRequest(item, this.offset, false);
                }
                else if (updateOnline)
                {
                    sendPositionRequest(item, this.offset, true);
                }
            }

            // Applied after the position request, so the server gets the raw offset while the
            // recently-read entry gets 100% and offset 0.
            if ((int) percent == 99)
            {
                percent = 100;
                offset = 0;
            }
            // 在需要同步书签时，保存最近阅读相应变化
            saveRecentlyRead(item);
        }
        // 书籍入架,就将书签每一步变化均同步到服务器上
        if (ShelfBookmarkManager.getInstance().existsByKey(item.getContentId()))
        {
            syncBookmarkOnline(item, false);
        }
        return true;
    }

    /**
     * Stores a system bookmark from the offset and percent fields set by addBookmark. It uses the
     * placeholder user id "00001" when nobody is logged in, escapes single quotes in names, and
     * marks the entry as content type "5", not yet uploaded. The RecentlyReadMoreActivity counters
     * are bumped only when they are equal, so they differ afterwards.
     */
    private void saveRecentlyRead(BookItem item)
    {
        if (RecentlyReadMoreActivity.exitCount == RecentlyReadMoreActivity.enterCount)
        {
            RecentlyReadMoreActivity.enterCount++;
        }

        SystemBookmark sBookMark = new SystemBookmark();
        String loginId = "00001";
        if (LoginModel.isUserLoggedIn())
        {
            loginId = AppConfig.getLoginId();
        }
        // 赋值到SystemBookmark中listening
        if (item.getProductVersion() != null && !"null".equalsIgnoreCase(item.getProductVersion()))
        {
            sBookMark.setProductVersion(item.getProductVersion());
        }
        if (item.getCoverUrl() != null)
        {
            sBookMark.setCoverUrl(item.getCoverUrl());
        }
        if (item.getChapterId() != null)
        {
            sBookMark.setChapterId(item.getChapterId());
        }
        if (item.getChapterName() != null)
        {
            sBookMark.setChapterName(StringUtil.escape(item.getChapterName(), '\''));
        }
        sBookMark.setContentId(item.getContentId());
        if (item.getBookName() != null)
        {
            sBookMark.setContentName(StringUtil.escape(item.getBookName(), '\''));
        }
        sBookMark.setContentType("5");
        sBookMark.setUploadStatus("0");// 从未上传状态.
        sBookMark.setPosition(Long.valueOf(offset));
        sBookMark.setPercent(percent + "%");
        if (item.getCatalogId() != null)
        {
            sBookMark.setCatalogId(item.getCatalogId());
        }
        sBookMark.setLastTime(Long.valueOf(System.currentTimeMillis()));
        sBookMark.setUserId(loginId);
        SystemBookmarkManager.getInstance().saveBookmark(sBookMark);
    }

    /**
     * The offset parameter shadows the field. Any pending bookmark request is cancelled first, and
     * onlyLocal selects sendLocalRequest over sendRequest.
     */
    private void sendPositionRequest(BookItem info, int offset, boolean onlyLocal)
    {
        Bundle params = new Bundle();
        params.putString("contentID", info.getContentId());
        params.putString("chapterID", info.getChapterId());
        params.putInt("position", offset);
        params.putInt("isResponse", 0);
        if (bookmarkPresenter != null)
        {
            bookmarkPresenter.cancel();
            bookmarkPresenter = null;
        }
        bookmarkPresenter = new AddBookmarkPresenter(context, handler);
        if (onlyLocal)
        {
            bookmarkPresenter.sendLocalRequest(params);
        }
        else
        {
            bookmarkPresenter.sendRequest(params);
        }
    }

    /**
     * Pauses playback in the listening activity if one exists, then opens the bookstore web page
     * built from the URL. FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be
     * an Activity. A null URL returns false and does nothing.
     */
    public boolean openWebPage(String url)
    {
        if (url != null)
        {
            if (ListeningBookActivity.getInstance() != null)
            {
                ListeningBookActivity.getInstance().pauseListening();
            }
            Intent i_service = new Intent(context, CommonWebPage.class);
            i_service.putExtra("URL", ReadUrlBuilder.build(3, url));
            i_service.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
            i_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i_service);
            return true;
        }
        return false;
    }

    /**
     * Reads the position like addBookmark but into a local percent. Only online items with a
     * chapter name go further: the shelf sync task runs when the network is up and a user is
     * logged in, and the shelf bookmark is saved locally in either case. The show flag is passed
     * through to startSync.
     */
    private void syncBookmarkOnline(BookItem item, boolean show)
    {
        float temppercent = 0.0f;
        if (item.isOnline() == false)
        {
            if (getPlayerManager().getLocalPlayer() == null)
            {
                return;
            }
            offset = (int) getPlayerManager().getLocalPlayer().getPosition();
            if (getPlayerManager().getLocalPlayer().getDuration() > 0)
            {
                temppercent = offset * 100 / getPlayerManager().getLocalPlayer().getDuration();
            }
        }
        else
        {
            if (getPlayerManager().getOnlinePlayer() == null)
            {
                return;
            }
            offset = (int) getPlayerManager().getOnlinePlayer().getPosition();
            if (getPlayerManager().getOnlinePlayer().totalDuration > 0)
            {
                temppercent = offset * 100 / getPlayerManager().getOnlinePlayer().totalDuration;
            }
        }

        Logger.info("ListeningBookPublicFunction", "mark offset = " + offset);
        if (item.getChapterName() != null)
        {
            if (item.isOnline())
            { // 只在非本地时才需要同步到服务器上
                if (NetworkState.getInstance().isAvailable() && LoginModel.isUserLoggedIn())
                {
                    // 调用书签同步接口
                    BookshelfSyncTask syncBookshelfTask = new BookshelfSyncTask(this.context.getApplicationContext());
                    syncBookshelfTask.startSync(this.context, null, item.getContentId(), offset, item.getChapterId(), show);
                }

                // a progress of 99% is stored as finished
                if ((int) temppercent == 99)
                {
                    temppercent = 100;
                    offset = 0;
                }
                saveBookmarkLocal(item.getContentId(), item.getBookName(), 5, item.getChapterId(), item.getChapterName(),
                        item.getCatalogId(), item.getCoverUrl(), offset, String.valueOf(temppercent) + "%");
            }
        }
    }

    /**
     * Updates the shelf bookmark of the book or inserts a new one, escaping single quotes in
     * names. Empty arguments never overwrite stored values. Position, time and upload status "0"
     * are always written, and a user id is set only on insert.
     */
    private void saveBookmarkLocal(String bookId, String bookName, int bookType, String chapterId,
            String chapterName, String catalogId, String coverUrl, int offset, String format)
    {
        if (!StringUtil.isEmpty(chapterName))
        {
            chapterName = StringUtil.escape(chapterName, '\'');
        }

        if (!StringUtil.isEmpty(bookName))
        {
            bookName = StringUtil.escape(bookName, '\'');
        }

        String btypeStr = String.valueOf(bookType);// 书籍的类型
        Long bPositionLong = (long) offset;// 播放位置
        Long dateTime = System.currentTimeMillis();
        ShelfBookmark shelfBookMark = ShelfBookmarkManager.getInstance().findByKey(bookId);

        if (shelfBookMark != null)
        {// 书籍已经保存过则进行更新
            if (!StringUtil.isEmpty(chapterId))
                shelfBookMark.setChapterId(chapterId);
            if (!StringUtil.isEmpty(chapterName))
                shelfBookMark.setChapterName(chapterName);
            if (!StringUtil.isEmpty(bookName))
                shelfBookMark.setContentName(bookName);
            shelfBookMark.setPosition(bPositionLong);
            shelfBookMark.setLastTime(dateTime);
            if (!StringUtil.isEmpty(format))
                shelfBookMark.setPercent(format);
            if (!StringUtil.isEmpty(catalogId))
                shelfBookMark.setCatalogId(catalogId);
            if (!StringUtil.isEmpty(coverUrl))
                shelfBookMark.setCoverUrl(coverUrl);
            shelfBookMark.setUploadStatus("0");
            ShelfBookmarkManager.getInstance().updateBookmark(shelfBookMark);
        }
        else
        {// 书籍尚未保留
            ShelfBookmark shelfBookmark = new ShelfBookmark();
            if (!StringUtil.isEmpty(chapterId))
                shelfBookmark.setChapterId(chapterId);
            if (!StringUtil.isEmpty(chapterName))
                shelfBookmark.setChapterName(chapterName);
            if (!StringUtil.isEmpty(bookName))
                shelfBookmark.setContentName(bookName);
            if (!StringUtil.isEmpty(bookId))
                shelfBookmark.setContentId(bookId);
            shelfBookmark.setContentType(btypeStr);
            shelfBookmark.setPosition(bPositionLong);
            if (!StringUtil.isEmpty(catalogId))
                shelfBookmark.setCatalogId(catalogId);
            if (!StringUtil.isEmpty(coverUrl))
                shelfBookmark.setCoverUrl(coverUrl);
            shelfBookmark.setLastTime(dateTime);
            shelfBookmark.setUploadStatus("0");
            if (!StringUtil.isEmpty(format))
                shelfBookmark.setPercent(format);
            if (!StringUtil.isEmpty(LoginModel.getUserId()))
                shelfBookmark.setUserId(LoginModel.getUserId());
            ShelfBookmarkManager.getInstance().insertBookmark(shelfBookmark);
        }
    }

    /**
     * Cancels every pending presenter, clears the chapter state and listeners, and drops the
     * context and the singleton. Callers must call getInstance and init again; a reference kept to
     * this object still points at the cleared instance, whose handler and flags remain.
     */
    public void reset()
    {
        localFilePath = null;
        context = null;
        contentInfo = null;
        chapterUrl = null;
        chapterName = null;
        catalogId = null;
        currentChapter = null;
        chapterInfoRsp = null;
        bookId = null;
        chapterTime = null;

        if (chapterInfoPresenter != null)
        {
            chapterInfoPresenter.cancel();
            chapterInfoPresenter = null;
        }
        if (catalogPresenter != null)
        {
            catalogPresenter.cancel();
            catalogPresenter = null;
        }

        productInfo = null;
        chapterId = null;
        subscribeId = null;
        catalogName = null;
        productVersion = null;

        if (fetchRemainingPresenter != null)
        {
            fetchRemainingPresenter.cancel();
            fetchRemainingPresenter = null;
        }
        bookName = null;
        requestInfo = null;
        if (streams != null)
        {
            streams.clear();
            streams = null;
        }
        if (streamOptions != null)
        {
            streamOptions.clear();
            streamOptions = null;
        }
        if (bookmarkPresenter != null)
        {
            bookmarkPresenter.cancel();
            bookmarkPresenter = null;
        }

        playerListener = null;
        uiListener = null;
        chapterListener = null;

        localImagePath = null;

        blockId = null;
        pageId = null;

        instance = null;
    }

    /**
     * True while a chapter is playing.
     */
    public boolean isListening()
    {
        return getPlayerManager().isPlaying();
    }

    /**
     * Set while the purchase screen interrupts the chapter being played.
     */
    public void setInterrupted(boolean interrupted)
    {
        this.interrupted = interrupted;
    }

    public void setAutoNext(boolean autoNext)
    {
        this.autoNext = autoNext;
    }

    /**
     * Same flag as setAutoNext.
     */
    public void setAutoPlay(boolean autoPlay)
    {
        setAutoNext(autoPlay);
    }

    /**
     * Another chapter may start only when the last request was answered and switching is enabled.
     */
    public boolean canSwitchChapter()
    {
        return ready && enabled;
    }

    /**
     * Saves the position of the chapter being played and ends the playback service.
     */
    public void stop()
    {
        addSystemBookmark(false);
        if (PlayerService.getInstance() != null)
        {
            PlayerService.getInstance().stopPlayback();
        }
    }

    /**
     * True from the first getInstance until reset.
     */
    public static boolean isInitialized()
    {
        return instance != null;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
