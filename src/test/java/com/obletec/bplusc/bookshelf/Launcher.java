/*
 * Drives LocalMainActivity through its start-up under Robolectric and keeps the main looper,
 * started services and worker threads moving until they are quiet. A test builds a Launcher, can
 * mark a returning user, calls start(), launch(), startOnShelf() or startSignedIn(), and ends with
 * stop(). The constructor and stop() both clear the statics the app keeps, so one run does not
 * leak into the next. toShelf() keeps the sign-in intent in signInScreen, and signInAsTourist()
 * builds its screen from that intent.
 */
package com.obletec.bplusc.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.recommend.RecBookTask;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: starts the launcher as the device does, with the content-server stand-in, a fresh
 * database and the statics that the main screen keeps reset; waits for the app's worker threads
 * with bounded latches and joins.
 */
final class Launcher {
    final ContentServer server;
    final Application app;
    ActivityController<LocalMainActivity> controller;
    private Intent signInScreen;

    Launcher() throws Exception {
        // Statics are cleared before the server, the host and the database are set up, so nothing
        // left from an earlier run reaches the new session.
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    /** A returning user: not the first start, interest chosen, guide scrawls already seen. */
    Launcher returningUser() {
        // commit() writes synchronously, so the launched flag is stored before the activity reads
        // the preferences.
        app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putBoolean("launched", true).commit();
        AppConfig.setUserChannel("1");
        LoginPreferences.init(app);
        LoginPreferences.setShelfScrawlShown(true);
        LoginPreferences.setStoreScrawlShown(true);
        return this;
    }

    /**
     * Starts the launcher and lets its start-up finish: the 2 s welcome delay, then the main
     * screen. The recommended-books task waits for the sign-in's bookmark sync; the test stands in
     * for it (the app's own call) and waits for the task to end.
     */
    LocalMainActivity start() {
        launch();
        // Releasing the signal lets the recommended-books task go on. settle then runs until no
        // preload thread is left, and a final plain settle drains what that task posted.
        RecBookTask.releaseSignal();
        settle(() -> !preloading());
        settle();
        return controller.get();
    }

    /** Starts the launcher and advances past its 2 s welcome delay. */
    LocalMainActivity launch() {
        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        // Advancing the paused main looper's clock by 2 s runs the messages posted with that
        // delay, such as the switch from the welcome view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idle(app);
        return controller.get();
    }

    /** Whether a recommended-books task is still running. */
    static boolean preloading() {
        // Threads are matched by class among all threads the JVM reports, so a preload thread is
        // found however it was named.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((t instanceof BookPreloadThread || t instanceof PreloadThread) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The returning user's launcher, switched to the shelf with the bookstore's shelf button. With
     * no account yet, the start offers the sign-in screen; it is kept for signInAsTourist().
     */
    LocalMainActivity startOnShelf() {
        return toShelf(returningUser().start());
    }

    /**
     * The returning user's start as it goes on a device: the shelf, the sign-in that the start
     * offers (as a tourist), then the recommended books that the sign-in lets fill the empty shelf.
     */
    LocalMainActivity startSignedIn() {
        // launch() is used instead of start(), so the test does not release the recommended-books
        // task and the tourist sign-in is left to let it go on.
        LocalMainActivity main = toShelf(returningUser().launch());
        signInAsTourist();
        settle(() -> !preloading());
        settle();
        return main;
    }

    private LocalMainActivity toShelf(LocalMainActivity main) {
        main.getBookStoreView().getView().findViewById(R.id.btn_book_shelf).performClick();
        settle();
        // Every started intent is taken off the shadow's queue; the LoginActivity one is kept and
        // the others are dropped, so later checks start from an empty queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
            if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                signInScreen = next;
            }
        }
        return main;
    }

    /** On the sign-in screen that the start offered, the reader goes on as a tourist. */
    void signInAsTourist() {
        // The sign-in screen is built from the kept intent, so it receives whatever extras the
        // launcher passed.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, signInScreen).setup();
        login.get().findViewById(R.id.login_visitor_button).performClick();
        // Waits until LoginModel reports a signed-in user, within settle's round limit, then
        // settles the rest; clearing the started activities afterwards drops whatever the sign-in
        // launched.
        settle(() -> LoginModel.isUserLoggedIn());
        settle();
        shadowOf(app).clearNextStartedActivities();
    }

    void stop() throws Exception {
        settle();
        AppHost.uninstall();
        server.stop();
        resetStatics();
    }

    /** Runs the main looper, the started services and the app's worker threads until all are quiet. */
    void settle() {
        settle(() -> false);
    }

    /** As settle(), until done holds (or the work is quiet). */
    void settle(BooleanSupplier done) {
        // At most 50 rounds, each moving the looper clock 500 ms, so one settle covers up to 25 s
        // of looper time plus the bounded waits in drainWorkers.
        for (int i = 0; i < 50; i++) {
            AppHost.idle(app);
            drawFrames();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // done is checked before the workers are drained, so a condition met by main-thread
            // work returns without joining threads; settle() passes a supplier that is always
            // false, so it returns only when quiet or after 50 rounds.
            if (done.getAsBoolean()) {
                return;
            }
            // Draining runs between looper passes because worker results usually come back as
            // messages for the main thread, which the next round runs.
            drainWorkers();
            // quiet when the workers, once drained, left nothing for the main thread
            if (shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
        }
    }

    /**
     * Draws the main screen as the display would, a few frames, so that views animated from
     * their draw pass (the shelf menu's reveal) move on.
     */
    private void drawFrames() {
        // Nothing can be drawn before launch() has built the controller or while the activity has
        // no window.
        if (controller == null || controller.get().getWindow() == null) {
            return;
        }
        View screen = controller.get().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, and a zero-sized decor view has not been
        // laid out yet.
        if (screen.getWidth() == 0 || screen.getHeight() == 0) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty draws into the same bitmap, each followed by host idling, give animations driven
        // from the draw pass twenty steps.
        for (int i = 0; i < 20; i++) {
            screen.draw(new Canvas(frame));
            AppHost.idle(app);
        }
    }

    /**
     * Waits (bounded) for the app's worker threads: request and download queues and AsyncTasks
     * (a latch queued behind their work), the scan, batch, recommended-books and bookmark threads
     * (joined).
     */
    private static void drainWorkers() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            try {
                // A latch posted to each app queue's looper counts down only after the messages
                // already queued ahead of it have run.
                if (t instanceof HandlerThread && isAppQueue(t.getName())) {
                    Looper looper = ((HandlerThread) t).getLooper();
                    // HandlerThread.getLooper returns null for a thread that is no longer alive,
                    // and such a queue is skipped.
                    if (looper != null) {
                        CountDownLatch done = new CountDownLatch(1);
                        new Handler(looper).post(done::countDown);
                        // The wait is bounded at 20 s, and its result is not checked, so the loop
                        // moves on either way.
                        done.await(20, TimeUnit.SECONDS);
                    }
                } else if (t instanceof BookmarkSyncThread || t.getName().startsWith("LOCALBOOKSHELF")) {
                    t.join(20000);
                } else if ((t instanceof BookPreloadThread || t instanceof PreloadThread)
                        && t.getState() == Thread.State.RUNNABLE) {
                    // waiting for the sign-in otherwise: joined only while it works
                    t.join(20000);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // AsyncTasks run one after another: a latch queued behind them
        CountDownLatch tasks = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
        // only after every AsyncTask submitted to it earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        try {
            // The 20 s bound keeps a stuck task from hanging the test, and an interruption fails
            // the test as an AssertionError.
            tasks.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Queue threads are recognised by name only: the prefixes HTTP, DOWNLOAD and Download, or the
     * suffix _QUEUE; a HandlerThread named otherwise is never drained.
     */
    private static boolean isAppQueue(String name) {
        return name.startsWith("HTTP") || name.startsWith("DOWNLOAD") || name.startsWith("Download")
                || name.endsWith("_QUEUE");
    }

    /** The statics that the main screen, its sign-in helper and the shelf keep between runs. */
    static void resetStatics() throws Exception {
        setStatic(LocalMainActivity.class, "activeInstance", null);
        setStatic(LocalMainActivity.class, "isCleaning", false);
        setStatic(LocalLoginUtil.class, "instance", null);
        // A new Semaphore with no permits makes the recommended-books task wait again until
        // something releases it, as start() does.
        setStatic(RecBookTask.class, "releaseSignal", new Semaphore(0));
        setStatic(LoginModel.class, "instance", null);
        setStatic(LoginModel.class, "loggedIn", false);
        setStatic(LoginModel.class, "loginType", -1);
        setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
        BookShelfView.resumeSuppressed = false;
        BookShelfView.forceRefresh = false;
        setStatic(BookItemSizes.class, "instance", null);
        setStatic(LoginHelper.class, "callback", null);
        // leaving the app (exitApp) turns the presenters off
        AbsPresenter.setActive(true);
        // the monthly list, kept where the app names it, and its cache
        new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getParent(), "monthly").delete();
        // Both cache fields are cleared together with the file, so the monthly list is read afresh
        // on the next start.
        setField(MonthlyCache.getInstance(), "count", 0);
        setField(MonthlyCache.getInstance(), "books", null);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass is not found here.
     */
    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * A null target works for Field.set only because every field reset through this method is
     * static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
