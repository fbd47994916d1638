/*
 * Drives a Robolectric BookReader the way a user would, for the reader tests. start resets the
 * static singletons, starts a ContentServer, installs AppHost on the application and opens the
 * test database; stop undoes this in roughly the reverse order and resets the statics again. open
 * builds the activity and stores controller and reader, which every gesture and inspection method
 * uses, so those methods must be called after open. Each action ends in waitFor or settle, which
 * run the main looper and AppHost until a condition holds.
 */
package com.obletec.bplusc.reader.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.view.LoadingDialog;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: the online reader driven as a user drives it, with the content-server stand-in.
 * start() in @Before, stop() in @After; open() starts BookReader with its intent extras and waits
 * until the first page is on screen.
 */
public final class ReaderScreen {

    /**
     * The server whose request log the tests read; start starts it, and for with the caller does.
     */
    final ContentServer server;
    final Application app;
    /**
     * Set by open and null until then, which stop checks before tearing the activity down.
     */
    ActivityController<BookReader> controller;
    BookReader reader;

    private ReaderScreen(ContentServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /**
     * Statics are reset first so that a previous test's singletons do not leak in; the server is
     * started before AppHost is installed.
     */
    static ReaderScreen start() throws Exception {
        resetStatics();
        ReaderScreen screen = new ReaderScreen(new ContentServer().start());
        AppHost.install(screen.app);
        TestDatabase.open();
        return screen;
    }

    /** The reader beside a test's own server and start (the launcher's). */
    public static ReaderScreen with(ContentServer server) throws Exception {
        resetStatics();
        return new ReaderScreen(server);
    }

    void stop() throws Exception {
        // Skips the teardown when leave has already destroyed the reader or when open was never
        // called.
        if (controller != null && !reader.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        LoginModel.getInstance(app).setLoginType(-1);
        // the requests that leaving sends reach the stand-in before it stops
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        // Clears every static that the reader and its helpers keep across activities, using
        // reflection where the field is private, so no test sees another's reader, page buffers,
        // settings or sign-in.
        BookReader.instance = null;
        BookReader.autoFlip = true;
        CMActivity.activityList.clear();
        setStatic(CMActivity.class, "currentActivity", null);
        setStatic(PageBufferPool.class, "instance", null);
        setStatic(HtmlViewer.class, "instance", null);
        setStatic(ReaderSettingsManager.class, "instance", null);
        LoadingDialog.pendingDialogs.clear();
        setStatic(LoginModel.class, "instance", null);
        setStatic(LoginModel.class, "loginType", -1);
        setStatic(LoginModel.class, "loggedIn", false);
        setStatic(LoginModel.class, "userId", null);
        setStatic(LoginHelper.class, "callback", null);
    }

    /**
     * Signs the registered account in as the sign-in screen does (LoginModel.userPasswordLogin).
     * The AsyncTasks that follow a sign-in for the main screen (daily sign-in, monthly books,
     * recommendations) report to LocalMainActivity, which does not run here: they are kept, not run.
     */
    public void signIn() {
        // The executor collects the AsyncTasks instead of running them; the finally block restores
        // the normal executor even if the sign-in wait fails, so later tests run their AsyncTasks.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            LoginModel.getInstance(app).userPasswordLogin(true, null, ContentServer.ACCOUNT, ContentServer.PASSWORD);
            waitFor(LoginModel::isUserLoggedIn);
            AppHost.idle(app);
        } finally {
            ShadowPausedAsyncTask.reset();
        }
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself; the null target works
        // because the fields are static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Intent bookIntent(String contentId, String chapterId) {
        // The extras from which the reader takes its book; the book and author names are the same
        // for every book opened here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "The Quiet Harbour");
        intent.putExtra("AUTHOR_NAME_TAG", "Lin Shu");
        return intent;
    }

    /** Starts the reader with the intent and waits until its first page is on screen. */
    public BookReader open(Intent intent) {
        controller = Robolectric.buildActivity(BookReader.class, intent).setup();
        reader = controller.get();
        // Done when the first page is drawn and no chapter is awaited, or when the reader finishes
        // itself instead, so a reader that closes on open does not hold the wait until its
        // timeout.
        waitFor(() -> reader.isFinishing() || reader.pageDisplayed && reader.loadState != LoadState.EWaitingData);
        return reader;
    }

    public BookReader open(String contentId, int chapter) {
        // chapter is counted from 1 and is turned into the server's chapter id.
        return open(bookIntent(contentId, ContentServer.chapterId(contentId, chapter)));
    }

    /**
     * Runs the main looper and started services until done holds, waiting for the replies that
     * the request queue's thread posts (20 s at most).
     */
    void waitFor(BooleanSupplier done) {
        // Wall-clock time bounds the wait, not the looper's clock, which tests move forward on
        // their own.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so a condition that holds only after pending work has run is
            // seen; a condition that is already true returns after one idle.
            AppHost.idle(app);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the reader did not get there within 20 s");
            }
            // Blocks up to 200 ms for a message posted from another thread, so the loop does not
            // spin while a reply is on its way.
            Shadow.<ShadowPausedLooper>extract(Looper.getMainLooper()).poll(200);
        }
    }

    /** Waits until no chapter is being loaded. */
    void settle() {
        waitFor(() -> reader.loadState != LoadState.EWaitingData);
    }

    /** A finger taps the screen at (x, y); a page turn it starts is drawn to its end. */
    void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag; a turn starts
        // only as an animation, which drawFlip then runs to its end.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        reader.dispatchTouchEvent(down);
        reader.dispatchTouchEvent(up);
        drawFlip();
    }

    /** The back key: the reader closes and the system takes it down. */
    public void leave() {
        reader.onBackPressed();
        // onBackPressed only finishes the activity, and Robolectric does not take a finished
        // activity through its lifecycle, so the controller does that and the idle lets work
        // posted during destruction run.
        controller.pause().stop().destroy();
        AppHost.idle(app);
    }

    /** A finger pulls the page down from the middle of its top, far enough to add or remove a bookmark. */
    void pullDown() {
        int x = reader.pageFlipWidget.getWidth() / 2;
        int y = reader.pageFlipWidget.getHeight() / 4;
        // 100 dp in pixels: at density 2 this is 200 px, so the four moves go down 50, 100, 150
        // and 200 px, 20 ms apart, and the finger lifts at 200 px after 100 ms.
        float distance = 100 * reader.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x, y + distance * step / 4, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + distance, 0));
        drawFlip();
        settle();
    }

    /** Draws frames as the screen does until the page turn has ended. */
    void drawFlip() {
        View widget = reader.pageFlipWidget;
        // The widget must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.RGB_565));
        // Each frame moves the clock 40 ms forward, so the 100 frames give a turn at most 4 s to
        // end; a turn still running after that is left running, with no error.
        for (int frame = 0; frame < 100 && !reader.pageFlipWidget.isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            widget.draw(canvas);
        }
        AppHost.idle(app);
    }

    /** A tap on the right of the page turns it forward; the page turned to is then loaded. */
    public void forward() {
        // The tap stays separate in tapForward so a test can tap and then wait on something other
        // than a chapter load.
        tapForward();
        settle();
    }

    void tapForward() {
        // 10 px in from the right edge, halfway down the page.
        tap(reader.pageFlipWidget.getWidth() - 10, reader.pageFlipWidget.getHeight() / 2);
    }

    /** A tap on the left of the page turns it back. */
    void back() {
        tap(10, reader.pageFlipWidget.getHeight() / 2);
        settle();
    }

    /** A tap in the middle of the page shows or hides the tools bar. */
    void toggleTools() {
        tap(reader.pageFlipWidget.getWidth() / 2, reader.pageFlipWidget.getHeight() / 2);
        settle();
    }

    /** Clicks a tools bar button, showing the bar first. */
    void click(ChapterLoadResult button) {
        // A hidden bar is shown first with a middle tap; a bar already shown is used as it is,
        // because a second tap would hide it.
        if (reader.toolsBar.isHidden()) {
            toggleTools();
        }
        View view = reader.toolsBar.findViewWithTag(button);
        if (view == null) {
            throw new AssertionError("no tools bar button " + button);
        }
        view.performClick();
        AppHost.idle(app);
    }

    /** The button showing a text, searched from a view down. */
    static View buttonWithText(View view, CharSequence text) {
        // Searches depth-first in child order, and the first match wins; CheckBox and RadioButton
        // are Buttons too, so they match by their text. Returns null when nothing matches, so a
        // caller that clicks at once fails with a NullPointerException.
        if (view instanceof android.widget.Button && text.toString().contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = buttonWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the screen shows: the one drawn into the current page buffer. */
    BookNoteContent shownPage() {
        // Null when the current buffer holds no page, as when a chapter must be bought first.
        return (BookNoteContent) PageBufferPool.getInstance().getBuffer(PageSlot.CUR_PAGE).getTag();
    }

    /** The text of the page on screen. */
    public String shownText() {
        BookNoteContent page = shownPage();
        // The page is a window into its chapter's laid-out text: pageSize characters from the page
        // entry's offset; shownPage must not be null here.
        int start = page.getPageEntry().getOffset();
        return page.getPagination().getText(start, start + page.getPageSize());
    }
}
