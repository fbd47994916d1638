/*
 * Exercises the listening screen, PlayerService and the player reached through PlayerManager
 * against a local ContentServer. setUp clears the singletons, starts the server, installs AppHost
 * and the test database, and gives every source a 500 ms length with no preparation delay. Tests
 * open a chapter through open, which creates the activity, runs the services it started and only
 * then finishes its lifecycle; runUntil and playFor then advance the main looper. Checks read the
 * player, the notification, the requests the server received, the saved bookmark and the intents
 * started. tearDown drains queued requests before and after destroying the screen and service,
 * then removes AppHost and stops the server.
 */
package com.obletec.bplusc.reader.listeningbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.web.WebTestHost;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The listening screen and PlayerService playing the content server's listening book.
 * ShadowMediaPlayer stands in for the device's player: every source plays for half a second, the
 * length of the stand-in's chapter audio.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningBookActivityTest {

    /**
     * The listening book the ContentServer serves, whose chapter ids come from chapter(n).
     */
    private static final String BOOK = ContentServer.LISTENING_BOOK;

    private ContentServer server;
    private Application app;
    private ActivityController<ListeningBookActivity> screen;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // A 500 ms length makes a chapter finish after half a second of looper time, and a zero
        // preparation delay lets a stream prepare on the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Requests still queued go out, and their replies arrive, before the player goes.
        AppHost.settle(app);
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        if (PlayerService.getInstance() != null) {
            PlayerService.getInstance().onDestroy();
        }
        LoginModel.getInstance(app).setLoginType(-1);
        // A second settle drains whatever the teardown steps above queued before AppHost is
        // uninstalled.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        resetStatics();
    }

    /**
     * Clears every static that outlives a test: six instance singletons by reflection, the mini
     * player's visibility flag, LocalMainActivity's active instance, the activity list and the
     * download controller. It runs in setUp, in tearDown and in the middle of the mini player
     * test.
     */
    private static void resetStatics() throws Exception {
        for (Class<?> owner : new Class<?>[] { ListeningBookActivity.class, PlayerService.class, PlayerManager.class,
                ListeningBookManager2.class, ListeningBookManager.class, ListeningChapterListWithOneIconTextBlock.class }) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MiniPlayerView.miniVisible = false;
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        CMActivity.activityList.clear();
        DownloadContentController.instance = null;
    }

    private static String chapter(int n) {
        // Chapter ids are taken from ContentServer, so they match the ids in its replies.
        return ContentServer.chapterId(BOOK, n);
    }

    /** Opens the listening screen on a chapter, as the bookstore and the shelf do. */
    private ListeningBookActivity open(String contentId, String chapterId) {
        // With a null cover address the screen is not asked to fetch a cover.
        return open(contentId, chapterId, null);
    }

    /** Opens the listening screen on a chapter of a book with the given cover address. */
    private ListeningBookActivity open(String contentId, String chapterId, String bigLogo) {
        Intent intent = new Intent(app, ListeningBookActivity.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "Night Rain, Read Aloud");
        intent.putExtra("CHAPTER_NAME_TAG", "Chapter 1");
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        screen = Robolectric.buildActivity(ListeningBookActivity.class, intent).create();
        // Android creates the PlayerService the screen starts long before the chapter's reply
        // comes back; the stand-in answers at once, so the service is created first here.
        AppHost.runStartedServices(app);
        // Finishes the lifecycle in the order setup() would have used.
        screen.start().postCreate(null).resume().visible();
        return screen.get();
    }

    /** Opens the first chapter and waits until it plays. */
    private ListeningBookActivity openAndPlay() {
        return openAndPlay(null);
    }

    /** Opens the first chapter of a book with the given cover address and waits until it plays. */
    private ListeningBookActivity openAndPlay(String bigLogo) {
        ListeningBookActivity activity = open(BOOK, chapter(1), bigLogo);
        // player() goes through PlayerManager.getInstance, so the wait relies on the screen having
        // set up the player.
        runUntil(() -> player().isPlaying());
        return activity;
    }

    /** Downloads the first chapter as the store asks for one chapter of a listening book. */
    private void downloadFirstChapter() {
        HashMap<String, String> download = new HashMap<String, String>();
        download.put("contentID", BOOK);
        download.put("contentName", "Night Rain, Read Aloud");
        download.put("authorName", "");
        download.put("chargeMode", "0");
        download.put("contentType", "5");
        download.put("chapterID", chapter(1));
        download.put("chapterName", "Chapter 1");
        ArrayList<com.obletec.bplusc.book.model.BookInfo> datas = new ArrayList<com.obletec.bplusc.book.model.BookInfo>();
        // Builds the one book entry the download request carries.
        datas.add(DownloadContentController.buildContent(download, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 1);
        DownloadContentController.getInstance(app).startDownload(bundle);
        // Settling lets the download finish, so the chapter file exists before a test opens the
        // screen.
        AppHost.settle(app);
    }

    /**
     * Runs the main looper and the started services until done holds, waiting on the main looper
     * for what the request queue and the audio download post to it (at most 400 waits of 50 ms).
     */
    private void runUntil(BooleanSupplier done) {
        // Unlike the radio test there is no preparation step, because sources prepare with no
        // delay; otherwise it waits up to 400 rounds of 50 ms the same way.
        AppHost.idle(app);
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 400) {
                throw new AssertionError("not reached");
            }
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(50);
            AppHost.idle(app);
        }
    }

    /** Lets the audio play on for the given time. */
    private void playFor(long millis) {
        // Moves the main looper's clock, so a 500 ms source completes once the total played passes
        // its length.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.idle(app);
    }

    private static ListenPlayer player() {
        return PlayerManager.getInstance().getPlayer();
    }

    private static String playingChapter() {
        // Null-safe: returns null while the player has no current chapter.
        return player().getCurrentChapter() == null ? null : player().getCurrentChapter().getChapterId();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.idle(app);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void openingAChapterStreamsItFromTheServer() {
        ListeningBookActivity activity = openAndPlay();

        assertEquals(chapter(1), playingChapter());
        // server.received() records the requests the server answered, here showing the chapter was
        // asked for.
        assertTrue(server.received().contains("getChapterInfo"));
        assertEquals("Chapter 1", ((TextView) activity.findViewById(R.id.listening_chapter_name)).getText().toString());
        // The streamed audio was buffered into the file the player plays.
        assertTrue(player().getMediaPlayer().downloadComplete);
        // The notification posted under id 60 has its title built as book name, a dash, then
        // chapter name.
        assertEquals("Night Rain, Read Aloud-Chapter 1",
                shadowOf(notifications()).getNotification(60).extras.getString("android.title"));
    }

    @Test
    public void aDownloadedChapterPlaysFromItsFile() {
        downloadFirstChapter();

        openAndPlay();

        assertEquals(chapter(1), playingChapter());
        assertTrue(player().getLocalPlayer() != null);
        File file = new File(player().getCurrentChapter().getLocalPath());
        // The downloaded file is named from the book id and the chapter id joined by an
        // underscore.
        assertEquals(BOOK + "_" + chapter(1) + ".wav", file.getName());
        assertTrue(file.exists());
    }

    @Test
    public void aDownloadedChapterPlaysFromItsFileWhileItsCoverIsFetched() {
        downloadFirstChapter();

        // a cover address whose image is not cached yet: the screen asks for it as it opens
        openAndPlay("http://wap.reader.example/cover/" + BOOK + "x.png");
        // Settling lets the cover request complete, so the checks below show playback carried on
        // through it.
        AppHost.settle(app);

        assertEquals(chapter(1), playingChapter());
        assertTrue(player().getLocalPlayer() != null);
        assertTrue(player().isPlaying());
    }

    @Test
    public void thePlayButtonPausesAndResumes() {
        ListeningBookActivity activity = openAndPlay();

        // Both toggles take effect after one idle, with no wait for a stream to prepare, and are
        // checked on the service's flag and on the MediaPlayer itself.
        click(activity, R.id.listening_play);
        assertFalse(player().isPlaying());
        assertFalse(player().getMediaPlayer().mediaPlayer.isPlaying());

        click(activity, R.id.listening_play);
        assertTrue(player().isPlaying());
        assertTrue(player().getMediaPlayer().mediaPlayer.isPlaying());
    }

    @Test
    public void theNextButtonPlaysTheNextChapter() {
        ListeningBookActivity activity = openAndPlay();

        click(activity, R.id.listening_next);
        runUntil(() -> chapter(2).equals(playingChapter()) && player().isPlaying());

        assertEquals("Chapter 2", ((TextView) activity.findViewById(R.id.listening_chapter_name)).getText().toString());
    }

    @Test
    public void theNextChapterFollowsTheEndOfAChapterUntilTheBookEnds() {
        openAndPlay();

        // 600 ms passes the 500 ms length, so chapter 1 completes and runUntil waits while chapter
        // 2 is fetched and prepared.
        playFor(600);
        runUntil(() -> chapter(2).equals(playingChapter()) && player().isPlaying());
        playFor(600);
        runUntil(() -> chapter(3).equals(playingChapter()) && player().isPlaying());

        // The last chapter has no next one: the book ends there.
        playFor(600);
        runUntil(() -> !player().isPlaying());
        assertEquals(chapter(3), playingChapter());
    }

    @Test
    public void theSleepTimerStopsThePlayback() {
        // An hour-long source keeps the chapter from ending before the timer; it is set before
        // openAndPlay so the opened source uses it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
        openAndPlay();

        // The timer is sent straight to PlayerService as a changeclock intent carrying 10 * 60 *
        // 1000 = 600,000 ms.
        Intent timer = new Intent(app, PlayerService.class).setAction("changeclock");
        timer.putExtra("time_clock", 10 * 60 * 1000L);
        app.startService(timer);
        AppHost.idle(app);
        // Nine minutes of a ten-minute timer leave playback on; the next minute brings the total
        // to exactly ten, and the notification is gone with it.
        playFor(9 * 60 * 1000);
        assertTrue(player().isPlaying());

        playFor(60 * 1000);
        assertFalse(player().isPlaying());
        assertNull(shadowOf(notifications()).getNotification(60));
    }

    @Test
    public void theNotificationButtonsPauseAndGoToTheNextChapter() {
        openAndPlay();
        // The same RemoteViews inflation as in the radio test, for the listening notification
        // under id 60.
        View bar = shadowOf(notifications()).getNotification(60).contentView.apply(app, new FrameLayout(app));

        bar.findViewById(R.id.status_bar_play).performClick();
        AppHost.idle(app);
        assertFalse(player().isPlaying());

        bar.findViewById(R.id.status_bar_next).performClick();
        runUntil(() -> chapter(2).equals(playingChapter()) && player().isPlaying());
    }

    @Test
    public void thePlayPositionIsSavedAsABookmarkWhenTheChapterChanges() throws Exception {
        // Signing in first is what makes the bookmark go to the server as well as into the local
        // store.
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        ListeningBookActivity activity = openAndPlay();
        playFor(300);
        long position = player().getMediaPlayer().getPosition();
        // At least 300 ms have been played, so the saved position must be 300 or more.
        assertTrue(position >= 300);

        click(activity, R.id.listening_next);

        // The bookmark is read right after the click, so it must be written while the chapter
        // changes, before any waiting; only the upload is waited for below.
        SystemBookmark mark = SystemBookmarkManager.getInstance().findByKey(BOOK);
        assertEquals(chapter(1), mark.getChapterId());
        assertEquals(position, mark.getPosition().longValue());
        assertEquals("5", mark.getContentType());
        runUntil(() -> server.received().contains("addUserBookmark"));
    }

    @Test
    public void theMiniPlayerShowsTheChapterListenedToLastAndOpensIt() throws Exception {
        openAndPlay();
        playFor(200);
        // Settles pending requests before stopping, so stop works on a quiet queue.
        AppHost.settle(app);
        // Leaving the main screen stops the listening book and saves where it was.
        ListeningBookManager2.getInstance().stop();
        screen.pause().stop().destroy();
        PlayerService.getInstance().onDestroy();
        // Clearing every singleton means what the mini player shows can only come from what was
        // saved when the book stopped.
        resetStatics();

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MiniPlayerView mini = new MiniPlayerView(main);

        assertEquals(View.VISIBLE, mini.rootView.getVisibility());
        // The mini player's title puts the chapter name first, then a dash, then the book name.
        assertEquals("Chapter 1 - Night Rain, Read Aloud", mini.titleText.getText().toString());
        mini.rootView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BOOK, opened.getStringExtra("CONTENT_ID_TAG"));
        assertEquals(chapter(1), opened.getStringExtra("CHAPTER_ID_TAG"));
        mini.release();
    }

    @Test
    public void theBookListenedToShowsInTheRecentlyReadBlockAndOpensAgainAtItsChapter() {
        ListeningBookActivity activity = openAndPlay();
        playFor(200);
        click(activity, R.id.listening_next);
        click(activity, R.id.listening_back);
        screen.pause().stop().destroy();

        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        // Idling lets the shelf load its recently read block before the view is read.
        AppHost.idle(app);
        assertEquals("Night Rain, Read Aloud",
                ((TextView) main.getBookShelfView().findViewById(R.id.recently_read_block_content_name)).getText().toString());
        main.getBookShelfView().findViewById(R.id.recently_read_block_layout_left).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), again.getComponent().getClassName());
        // After next and then back, the block is still expected to open the book at chapter 1.
        assertEquals(chapter(1), again.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void aChargedChapterOpensThePurchasePageAndIsNotPlayed() {
        // Only opens the chapter; the test does not wait for playback, since a charged chapter
        // should start a purchase page instead.
        open(ContentServer.CHARGED_BOOK, ContentServer.chapterId(ContentServer.CHARGED_BOOK, 2));

        // Waits for any activity start, peeking so the intent is still there to read below.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterProductRichInfo.class.getName(), purchase.getComponent().getClassName());
        ContentProductInfo product = (ContentProductInfo) purchase.getSerializableExtra("CONTENT_PRODUCT_INFO");
        assertEquals(ContentServer.CHARGED_BOOK, product.getCatalogId());
        assertFalse(player().isPlaying());
        // No MediaPlayer was ever created for the charged chapter.
        assertNull(player().getMediaPlayer());
    }

    @Test
    public void losingTheAudioFocusPausesUntilItComesBack() {
        openAndPlay();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is called directly, as the system would call
        // it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss pauses and a later gain resumes, each taking effect after one idle.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppHost.idle(app);
        assertFalse(player().isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(app);
        assertTrue(player().isPlaying());
    }

    @Test
    public void unpluggingTheHeadsetPauses() {
        openAndPlay();

        // The system sends this broadcast when audio output is about to switch to the speaker, as
        // when a headset is unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(app);

        assertFalse(player().isPlaying());
    }

    @Test
    public void aPhoneCallPausesUntilItEnds() {
        openAndPlay();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Changing the shadow's call state notifies the listeners registered for it, ringing
        // pausing playback and idle resuming it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.idle(app);
        assertFalse(player().isPlaying());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.idle(app);
        assertTrue(player().isPlaying());
    }
}
