package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter2;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * [电子书主界面]
 */
public class BookReader extends CMActivity implements ReaderCallback {
    public static boolean isActive = false;

    private boolean downloadFlag = false;

    private boolean isChapterReady = false;

    private String subscribePrice = null;
    public boolean fullScreen = false;
    
    boolean hasKeyGate;
    private boolean comeFromOffline = false;

    private Dialog alertDialog = null;

    BookFlipAnimationLayout flipLayout = null;

    String contentId = null;

    private String cacheKey = null;

    Hashtable chapterCache = new Hashtable();

    boolean backPressed = false;

    boolean chapterEnd = false;

    String logTag = "BookReader";

    boolean pageFlipState;

    private ContentProductInfo productInfo;

    protected String bookId;
    int viewWidth;

    int viewHeight;

    int pageTop;

    int pageBottom;

    int brightness;

    int chapterIndex2;

    int pageCountHint;

    private int chapterIndex;

    private int prevVoiceSpeed;

    private ChapterInfo2Rsp currentChapter;

    private ChapterInfo2Rsp cachedChapter = null;

    private ChapterInfo2Rsp cachedChapter2 = null;

    ChapterInfo2Rsp currentChapter2;

    ChapterInfo2Rsp prevChapter;

    ChapterInfo2Rsp loadedChapter;

    ChapterInfo2Rsp nextChapter;

    List pendingUrls;

    private boolean hasLayout;

    ContentDisplayView contentView;

    HtmlPageRenderer pageRenderer;

    BookNoteContent currentPage;

    PageSlot flipSlot;

    BookmarkPosition bookmark;

    private Handler pageHandler;

    Handler urlHandler;

    PageFlipWidget pageFlipWidget;

    ChapterListViewBook chapterListView;

    ReloadChapterInfoPresenter2 nextChapterQuery;

    Handler chapterHandler;

    boolean ttsPaused;

    boolean isBookLocked;

    private ClockTimer listeningBookHelper;

    private long timerDuration;

    ChapterLoadResult currentTimerMode;

    ChapterLoadResult selectedTimerMode;

    boolean isTtsStarted;

    private boolean isSpeaking;

    boolean isTimerActive;

    int voiceSpeed;

    private boolean isScreenTimerOn;

    float screenDensity;

    private AddUserBookMarkRsp addBookMarkRsp;

    BookContentLayout bookContainerLayout;

    boolean needRelayout;

    TTSMoreView ttsMoreView;

    boolean isReady;

    private int[] bookshelfItemLocation;

    private boolean hasBookshelfLocation;

    ReaderDialog firstPageDialog;

    private boolean bookmarkLoading;

    private boolean currentPageTtsFailed;

    Context context;

    List bookNotes;

    BookNote currentNote;

    public ReaderToolsBar toolsBar;

    private String lastVoice;

    private String lastSpeed;

    private String lastTimer;

    /**
     * Ignores a null id or a null note list. The id match is case-insensitive. The first matching
     * note is updated and moved to the front, and an unknown id changes nothing.
     */
    public void updateNote(String noteId, String noteContext, String aspect1) {
        if ((noteId == null) || (bookNotes == null)) {
            return;
        }

        if (bookNotes == null) {
            bookNotes = new ArrayList();
        }

        // Removing through the list while iterating works only because the method returns right
        // after. Another next() after the remove would throw ConcurrentModificationException.
        for (Iterator it = bookNotes.iterator(); it.hasNext();) {
            BookNote bookNote = (BookNote) it.next();
            if (noteId.equalsIgnoreCase(bookNote.getId())) {
                bookNote.setContent(noteContext);
                bookNote.setExtra(aspect1);
                bookNotes.remove(bookNote);
                bookNotes.add(0, bookNote);
                refreshNotes();
                if (chapterListView != null) {
                    // After a note change the list view is moved to item "0", where an updated
                    // note now sits first.
                    chapterListView.select("0");
                }
                return;
            }
        }
    }

    /**
     * A null note, or one not in the list, changes nothing.
     */
    public void removeNote(BookNote bookNote) {
        if (bookNote != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }
            if ((bookNotes != null) && bookNotes.contains(bookNote)) {
                bookNotes.remove(bookNote);
                refreshNotes();
                if (chapterListView != null) {
                    chapterListView.select("0");
                }
            }
        }
    }

    /**
     * Reapplies notes to the visible page. During a flip, the flipSlot buffer is shown, then notes
     * are applied to the current-page buffer. When idle, the current page is redrawn. contentView
     * is dereferenced without a check, so it must be set when a page pool exists and at the final
     * refresh.
     */
    final void refreshNotes() {
        if (bookmark != null) {
            bookmark.refresh();
        }
        applyNotesToPage(currentPage, bookNotes);
        if (PageBufferPool.getInstance() != null) {
            if ((pageFlipWidget != null) && (!pageFlipWidget.isIdle())) {
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        flipSlot), true);
                BookNoteContent nextPage = (BookNoteContent) PageBufferPool
                        .getInstance().getBuffer(PageSlot.CUR_PAGE)
                        .getTag();
                applyNotesToPage(nextPage, bookNotes);
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        PageSlot.CUR_PAGE), nextPage, true);
            } else {
                contentView.setPage(PageBufferPool.getInstance().getBuffer(
                        PageSlot.CUR_PAGE), true);
                showCurrentPage(true);
            }
        }
        contentView.refresh();
    }

    public List getNotes() {
        return bookNotes;
    }

    public boolean isBookLocked() {
        return isBookLocked;
    }

    public BookNote getCurrentNote() {
        return currentNote;
    }

    final void updateLayoutSize() {
        if (bookContainerLayout != null) {
            int shouldRelayout = Player.getNavBarHeight(this.context);
            int oldHeight = this.viewHeight;
            int newHeight = bookContainerLayout.getHeight();
            // height changed by exactly the navigation bar height
            boolean navBarChanged = ((shouldRelayout > 0) && (oldHeight != newHeight) && ((Math
                    .abs(oldHeight - newHeight)) == shouldRelayout));
            // Relayout runs on the first pass, or later only when the height changed by exactly
            // the navigation bar height. For example, with a 96 px bar, 1920 to 1824 relayouts,
            // but 1920 to 1900 returns here once hasLayout is set.
            if ((!navBarChanged) && hasLayout) {
                return;
            }
            // Stop any flip in progress before the page buffers are resized under it.
            if (pageFlipWidget != null) {
                pageFlipWidget.abortFlip();
            }
            // Once reading is ready, a size change marks needRelayout. It stays set until
            // resetPageFlip() runs, which here happens only if the flip widget is idle.
            if (isReady) {
                needRelayout = true;
            }
            viewWidth = bookContainerLayout.getWidth();
            viewHeight = bookContainerLayout.getHeight();
            if (contentView != null) {
                contentView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth,
                        viewHeight));
            }
            if (PageBufferPool.getInstance() != null) {
                PageBufferPool.getInstance().resize(viewWidth, viewHeight);
            }
            updatePageRects(0.167F);
            if (contentView != null) {
                contentView.setSize(viewWidth, viewHeight);
            }
            // Pages are relaid only when no flip is running. Otherwise needRelayout remains set.
            if ((isReady) && (pageFlipWidget != null)
                    && (pageFlipWidget.isIdle())) {
                resetPageFlip();
            }
            hasLayout = true;
            return;
        }
    }

    /**
     * Does nothing while TTS is paused, so needRelayout keeps its value for a later call. The
     * chapter cache is cleared first so relayoutPages() does not reuse pages laid out for the old
     * size.
     */
    final void resetPageFlip() {
        if (!ttsPaused) {
            needRelayout = false;
            if (isReady) {
                if (chapterCache != null) {
                    chapterCache.clear();
                }
                relayoutPages();
            }
        }
    }

    public static BookReader instance = null;

    public static boolean autoFlip = true;

    /**
     * Returns null until an instance is assigned.
     */
    public static BookReader getInstance2() {
        return instance;
    }

    public boolean isTtsPaused() {
        return ttsPaused;
    }

    public void resumeFromPause() {
        if (hasKeyGate) {
            pauseSpeaking2();
            isCallActive = true;
        }
    }

    /**
     * While a url stays in pendingUrls, it starts at most one loader. A repeat request returns
     * false without starting another.
     */
    public boolean addUrlRequest(String url) {
        if (pendingUrls == null) {
            pendingUrls = new ArrayList();
        }
        if (!pendingUrls.contains(url)) {
            pendingUrls.add(url);
            DownloadTask updateUserBookIdInfoRequest = new DownloadTask(this,
                    urlHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle extras = new Bundle();
            extras.putString("url", url);
            updateUserBookIdInfoRequest.start(extras);
            return true;
        }
        return false;
    }

    boolean isCallActive;

    /**
     * The first-use flag is cleared and saved before any prompt, so the first-use prompt appears
     * at most once even if it is dismissed. With the plugin installed, the prompt is skipped and
     * the TTS panel opens directly.
     */
    final void startTts(boolean ignoreKeyguard) {
        isTtsStarted = false;
        setAudioFocus(true);
        attachReaderHelper();
        Logger.d("tts_trace", "startTTS");
        if (AppConfig.isFirstTtsUse()) {
            AppConfig.setFirstTtsUse(false);
            AppConfig.save();
            if (PluginChecker.isInstalled()) {
                showTtsMoreView(ignoreKeyguard);
            } else {
                toolsBar.hide();
                BookmarkManager bookmarkManager = new BookmarkManager(this);
                ReaderDialog dialog = new ReaderDialog(this, 0, 2);
                dialog.setCustomView(bookmarkManager).setPositiveButton(
                        R.string.tts_first_read_dialog_ok,
                        new FirstPageOkListener(this, dialog))
                        .setNegativeButton(R.string.tts_first_read_dialog_cancel,
                                new FirstPageCancelListener(this, dialog));
                dialog.setCancelable(true);
                dialog.show();
                return;
            }
        } else {
            showTtsMoreView(ignoreKeyguard);
            return;
        }
    }

    private HeadSetPlugListenner headSetPlugListenner;
    
    private void initHeadSetListener() {
        this.headSetPlugListenner = new HeadSetPlugListenner(this.context, new HeadSetPlugCallback(this));
    }

    private void releaseHeadSetListener() {
        if (this.headSetPlugListenner != null) {
            this.headSetPlugListenner.release();
            this.headSetPlugListenner = null;
        }
    }

    /**
     * Clearing message 3 first keeps a single pending idle message, so each call restarts the 6000
     * ms window.
     */
    public void startIdleTimer() {
        if (this.pageHandler != null) {
            this.pageHandler.removeMessages(3);
            this.pageHandler.sendEmptyMessageDelayed(3, 6000L);
            this.isScreenTimerOn = true;
        }
    }

    public void stopIdleTimer() {
        if (this.pageHandler != null) {
            this.pageHandler.removeMessages(3);
            this.isScreenTimerOn = false;
        }
    }

    /**
     * Returns true only after the cached chapter is handed to processGetChapterInfo2Result(). A
     * false result leaves loading to the caller.
     */
    private boolean readChapterFromDownloadCache2(String userId, String contentId, String chapterId) {
        Logger.d(logTag,
                "zxc readChapterFromDownloadCache() contentId = " + contentId
                + " chapterId = " + chapterId);
        ChapterInfo2Rsp chapter =
                ChapterDownloadCache.getChapter("1", this.contentId, chapterId);
        if (chapter != null) {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() success");
            processGetChapterInfo2Result("0", 14, chapter);
            return true;
        } else {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() failed");
            return false;
        }
    }
    /**
     * Runs only when the bookshelf item position is known. isReady tells the animation whether to
     * update the shelf item.
     */
    private void startOpenAnimation() {
        if (hasBookshelfLocation && bookshelfItemLocation != null) {
            Intent openAnimationIntent = new Intent(this, BookOpenAnimation.class);
            openAnimationIntent.putExtra("open_book_animation", false);
            openAnimationIntent.putExtra("bookshelf_item_location", bookshelfItemLocation);
            openAnimationIntent.putExtra("image_path", cacheKey);
            openAnimationIntent.putExtra("need_update_shelf_item", isReady);
            startActivity(openAnimationIntent);
        }
    }

    /**
     * Choosing the mode that is already active cancels the timer instead of restarting it.
     * Durations are in milliseconds, e.g. TIMER20 is 20 * 60 * 1000 = 1200000. A mode not listed
     * keeps the previous timerDuration and still starts the timer.
     */
    private void setTimerMode(ChapterLoadResult mode) {
        if ((currentTimerMode != null) && (currentTimerMode == mode)) {
            cancelTimer();
            return;
        }
        switch (mode) {
            case TIMER60:
                timerDuration = 3600000L;
                break;
            case TIMER10:
                timerDuration = 600000L;
                break;
            case TIMER20:
                timerDuration = 1200000L;
                break;
            case TIMER30:
                timerDuration = 1800000L;
                break;
            case TIMER90:
                timerDuration = 5400000L;
                break;
            case TIMER120:
                timerDuration = 7200000L;
                break;
            default:
                break;
        }
        listeningBookHelper.start(timerDuration);
        currentTimerMode = mode;
    }

    /**
     * Safe to call with no timer running. It always clears the mode, so the next setTimerMode()
     * starts fresh.
     */
    public void cancelTimer() {
        if (listeningBookHelper != null) {
            listeningBookHelper.stop();
        }
        if (ttsMoreView != null) {
            ttsMoreView.hide();
        }
        currentTimerMode = null;
        isTimerActive = false;
    }

    public static void reportPageParameters(Context context) {
        Map map = new HashMap();
        map.put("dayNight", AppConfig.isNightMode() ? "Night" : "Day");
        map.put("Birightness", AppConfig.getBrightness() + "");
        map.put("textSize", AppConfig.getTextSize() + "");
        map.put("theme", AppConfig.getTheme() + "");
        map.put("style", getStyleName());
        map.put("effect", getEffectName());
        map.put("font", getFontName());
        map.put("screen", getScreenName());
        Analytics.recordEvent(context, "bookReaderPage_pageParameters", map, 0);
        Logger.d("", "zxc umBookRreaderParameters = " + map.toString());
    }

    /**
     * An index outside 0 to 3 reports "flip".
     */
    private static String getEffectName() {
        int effectIndex = AppConfig.getEffectIndex();
        String effect = "flip";
        switch (effectIndex) {
            case 0:
                effect = "noEffect";
                break;
            case 1:
                effect = "simulation";
                break;
            case 2:
                effect = "flip";
                break;
            case 3:
                effect = "translation";
                break;
            default:
                break;
        }
        return effect;
    }

    /**
     * Unmatched font names report "default_font". AppConfig.getFontName() must not return null,
     * because equals() is called on it.
     */
    private static String getFontName() {
        String font = AppConfig.getFontName();
        String fontName = "default_font";
        if (font.equals("normal")) {
            fontName = "default_font";
        } else if (font.equals("汉仪旗黑-40K UltraLight")) {
            fontName = "hei";
        } else if (font.equals("羿创优圆K Regular")) {
            fontName = "yuan";
        } else if (font.equals("汉仪楷体K Regular")) {
            fontName = "kai";
        } else if (font.equals("汉仪书宋二K Regular")) {
            fontName = "song";
        }
        return fontName;
    }

    /**
     * Index 2 and any unlisted index both report "default_style".
     */
    private static String getStyleName() {
        int style = AppConfig.getStyleIndex();
        String stlye = "default_style";
        switch (style) {
            case 1:
                stlye = "tight";
                break;
            case 2:
                stlye = "default_style";
                break;
            case 3:
                stlye = "loose";
                break;
            case 4:
                stlye = "custom";
                break;
            default:
                break;
        }
        return stlye;
    }

    /**
     * -1 and Integer.MAX_VALUE both report "always". A timeout not listed reports "minute_1",
     * which is a different label from "1minute" for 60000.
     */
    private static String getScreenName() {
        int screenIndex = AppConfig.getScreenTimeout();
        String screen = "minute_1";
        switch (screenIndex) {
            case 60000:
                screen = "1minute";
                break;
            case 180000:
                screen = "3minutes";
                break;
            case 300000:
                screen = "5minutes";
                break;
            case 600000:
                screen = "10minutes";
                break;
            case -1:
            case Integer.MAX_VALUE:
                screen = "always";
                break;
            default:
                break;
        }
        return screen;
    }

    /**
     * TIMER20, TIMER90 and no active timer all report "others".
     */
    private String getTimerName() {
        String timer = "others";
        if (currentTimerMode != null) {
            switch (currentTimerMode) {
                case TIMER10:
                    timer = "minutes_10";
                    break;
                case TIMER30:
                    timer = "minutes_30";
                    break;
                case TIMER60:
                    timer = "minutes_60";
                    break;
                case TIMER120:
                    timer = "minutes_120";
                    break;
                default:
                    break;
            }
        }
        return timer;
    }

    boolean ttsUsageRecorded;

    /**
     * Counts a TTS start once until reportTtsUsage() clears ttsUsageRecorded. chapterEnd selects
     * the network or the local event.
     */
    final void recordTtsStart() {
        if ((!ttsUsageRecorded) && hasKeyGate && (!backPressed)) {
            ttsUsageRecorded = true;
            if (chapterEnd) {
                Analytics.recordCountEvent("bookReaderPage_TTS_networkReading");
            } else {
                Analytics.recordCountEvent("bookReaderPage_TTS_localReading");
            }
        }
    }

    /**
     * Sends at most one report per recorded start and clears the flag so the next start can record
     * again. A value equal to the previous report is sent as "noChange", e.g. speed 50 twice gives
     * "50" then "noChange". lastVoice, lastSpeed and lastTimer always keep the real value, never
     * "noChange".
     */
    final void reportTtsUsage() {
        if (ttsUsageRecorded) {
            ttsUsageRecorded = false;
            String voice = getVoiceName();
            String speed = "" + voiceSpeed;
            String timer = getTimerName();
            String voiceValue = voice;
            if ((lastVoice != null) && (lastVoice.equals(voiceValue))) {
                voiceValue = "noChange";
            }
            lastVoice = voice;
            String speedValue = speed;
            if ((lastSpeed != null) && (lastSpeed.equals(speedValue))) {
                speedValue = "noChange";
            }
            lastSpeed = speed;
            String timerValue = timer;
            if ((lastTimer != null) && (lastTimer.equals(timerValue))) {
                timerValue = "noChange";
            }
            lastTimer = timer;
            if (chapterEnd) {
                Map map = new HashMap();
                map.put("voice_net", voiceValue);
                map.put("speed_net", speedValue);
                map.put("timer_net", timerValue);
                Analytics.recordEvent(this, "bookReaderPage_TTS_networkReading", map);
            } else {
                Map map = new HashMap();
                map.put("voice_local", voiceValue);
                map.put("speed_local", speedValue);
                map.put("timer_local", timerValue);
                Analytics.recordEvent(this, "bookReaderPage_TTS_localReading", map);
            }
        }
    }

    /**
     * Succeeds only if the cached chapter exists and the clamped index is loaded. Index 0 or below
     * maps to 0. An index at or past getChapterCount(), or one that getChapterIndexAt() maps below
     * 0, falls back to getLastIndex() - 1.
     */
    private boolean readChapterFromBookCache2(String contentId, String chapterId, int chapterIndex) {
        Logger.d("BookChapterCache",
                "zxc readChapterFromBookCache() contentId = " + contentId
                + " chapterId = " + chapterId);
        ChapterInfo2Rsp chapter =
                BookChapterCache.getChapter(contentId, chapterId);
        if (chapter != null) {
            int realIndex=0;
            if(chapterIndex<=0)
                realIndex=0;
            else if(chapterIndex>=chapter.getChapterCount()){
                realIndex=chapter.getLastIndex()-1;
            }
            else
                realIndex = chapter.getChapterIndexAt(chapterIndex);
            if(realIndex<0)
                realIndex=chapter.getLastIndex()-1;
            if(chapter.isChapterLoaded(realIndex)){
                Logger.d("BookChapterCache",
                    "zxc readChapterFromBookCache() success");
                processGetChapterInfo2Result("0", 14, chapter);
                return true;
            }
        }
        Logger.d("BookChapterCache",
            "zxc readChapterFromBookCache() failed");
        return false;
    }

    /**
     * While nextChapterQuery is non-null, no second query is started. It needs a current chapter
     * to supply the chapterId.
     */
    final void sendQueryNextChapter() {
        if ((currentChapter2 != null) && (nextChapterQuery == null)) {
            Logger.d("BookChapterCache", "zxc sendQueryNextChapterId() start");
            nextChapterQuery = new ReloadChapterInfoPresenter2(this,chapterHandler);
            Bundle extras = new Bundle();
            extras.putString("contentId", contentId);
            extras.putString("chapterId", currentChapter2.getChapterId());
            nextChapterQuery.chapterInfo =currentChapter2;
            nextChapterQuery.start(extras);
        }
    }

    /**
     * Clears the held flag on every chapter info this reader references. holdChapterInfos() sets
     * the same set.
     */
    private void releaseChapterInfos() {
        if (currentChapter != null) {
            currentChapter.setHeld(false);
        }
        if (currentChapter2 != null) {
            currentChapter2.setHeld(false);
        }
        if (loadedChapter != null) {
            loadedChapter.setHeld(false);
        }
        if (nextChapter != null) {
            nextChapter.setHeld(false);
        }
        if (prevChapter != null) {
            prevChapter.setHeld(false);
        }
        if (cachedChapter != null) {
            cachedChapter.setHeld(false);
        }
        if (cachedChapter2 != null) {
            cachedChapter2.setHeld(false);
        }
    }

    /**
     * Sets held on the same chapter infos that releaseChapterInfos() clears, so the two must list
     * the same fields.
     */
    final void holdChapterInfos() {
        if (currentChapter != null) {
            currentChapter.setHeld(true);
        }
        if (currentChapter2 != null) {
            currentChapter2.setHeld(true);
        }
        if (loadedChapter != null) {
            loadedChapter.setHeld(true);
        }
        if (nextChapter != null) {
            nextChapter.setHeld(true);
        }
        if (prevChapter != null) {
            prevChapter.setHeld(true);
        }
        if (cachedChapter != null) {
            cachedChapter.setHeld(true);
        }
        if (cachedChapter2 != null) {
            cachedChapter2.setHeld(true);
        }
    }
}
