/*
 * Tests of the radio screen and RadioFMService with a fake clock and a local content server. setUp
 * clears the static singletons, saves the time zone and moves the wall clock by replacing it,
 * starts the server, installs AppHost, opens the test database and tells ShadowMediaPlayer how
 * long each stream lasts. runUntil drives the main looper and the started services until a
 * condition holds, and prepareStream advances the player's preparing time once the service has
 * registered its listener. tearDown destroys the screen and the service, restores the time zone
 * and clears the statics again, so no test depends on another's state.
 */
package com.obletec.bplusc.reader.fm;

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
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.listeningbook.MiniPlayerView;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.view.LoadingDialog;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The radio screen and RadioFMService playing the content server's channel, whose schedule has a
 * program an hour. The clock reads 10:30 (the default time zone is set so), so the 10:00 program
 * is live. ShadowMediaPlayer stands in for the device's player: every stream prepares in a moment
 * and plays for hours.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioFMPlayerTest {

    /** How long a stream takes to prepare, in milliseconds. */
    private static final int PREPARING = 1;

    /**
     * Set only by open(), so tearDown destroys the screen only when a test opened one.
     */
    private ContentServer server;
    private Application app;
    private TimeZone zone;
    private ActivityController<RadioFMActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Cleared before the test as well as after, in case a singleton is still set from another
        // test class.
        resetStatics();
        // Saved before setClock replaces the default, and restored in tearDown.
        zone = TimeZone.getDefault();
        setClock(10, 30);
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // Every stream lasts three hours and prepares in PREPARING milliseconds. A test that sets
        // its own provider overrides this for its run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 60 * 60 * 1000, PREPARING));
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when a test has already destroyed the screen itself, as the mini-player test
        // does.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The service's onDestroy is called directly; only its instance is reachable here.
        if (RadioFMService.getInstance() != null) {
            RadioFMService.getInstance().onDestroy();
        }
        // Resets the login type that the tests may have changed.
        LoginModel.getInstance(app).setLoginType(-1);
        // Requests still queued go out before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        TimeZone.setDefault(zone);
        resetStatics();
    }

    /**
     * The service's instance field is assigned directly. The other singletons keep theirs in
     * private static fields, reached through reflection and set to null. The activity list and
     * pending loading dialogs are emptied too, so the next test starts with none.
     */
    private static void resetStatics() throws Exception {
        RadioFMService.instance = null;
        for (Class<?> owner : new Class<?>[] { RadioFMActivity.class, PlayerManager.class, ListeningBookManager.class }) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field manager = RadioNotificationManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        CMActivity.activityList.clear();
        LoadingDialog.pendingDialogs.clear();
    }

    /** Sets the default time zone so that the wall clock reads the given time. */
    private static void setClock(int hour, int minute) {
        // The zone is UTC, so these are the real hours and minutes, which the offset is computed
        // from.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Java's % can be negative, so 1440 is added before the second modulo, which keeps the
        // offset between 0 and 1439 minutes. At 14:00 UTC with a target of 10:30, 630 - 840 = -210
        // gives 1230.
        int offset = ((hour * 60 + minute - now) % 1440 + 1440) % 1440;
        // Offsets above 720 minutes are taken the other way round the day: 1230 becomes -210
        // minutes, so 14:00 UTC reads 10:30.
        TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "Radio"));
    }

    /** Moves the wall clock on by the given minutes. */
    private static void moveClock(int minutes) {
        // Builds on the current raw offset, so moveClock(60) at 10:30 makes the clock read 11:30.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + minutes * 60000, "Radio"));
    }

    /** Moves the wall clock on by whole days (a time zone's offset allows some 24 days). */
    private static void moveDays(int days) {
        moveClock(days * 1440);
    }

    private static int today() {
        // A GregorianCalendar uses the default time zone, so the weekday follows the moved clock
        // (Sunday 1 through Saturday 7).
        return new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
    }

    /** Opens the radio screen on the channel, as the bookstore and the discovery pages do. */
    private RadioFMActivity open() {
        Intent intent = new Intent(app, RadioFMActivity.class);
        intent.putExtra("CONTENT_ID_TAG", ContentServer.RADIO_CHANNEL);
        intent.putExtra("BOOKNAME_TAG", "Harbour Radio");
        // Kept in the field so tearDown can destroy the screen.
        screen = Robolectric.buildActivity(RadioFMActivity.class, intent).setup();
        return screen.get();
    }

    /** Opens the radio and waits until the live program plays. */
    private RadioFMActivity openAndPlay() {
        RadioFMActivity activity = open();
        // The service may not exist yet, so its presence is checked before isPlaying.
        runUntil(() -> radio() != null && radio().isPlaying());
        return activity;
    }

    /**
     * Runs the main looper and the started services until done holds, waiting on the main looper
     * for what the request queue posts to it (at most 400 waits of 50 ms).
     */
    private void runUntil(BooleanSupplier done) {
        // Runs work that is already due once before the condition is first checked.
        AppHost.idle(app);
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 400) {
                throw new AssertionError("not reached");
            }
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(50);
            AppHost.idle(app);
            // Lets a stream whose preparation has started finish preparing on this round.
            prepareStream();
        }
    }

    /**
     * A stream takes a moment to prepare: once the radio's preparing thread has given the player
     * its listener, that moment passes.
     */
    private void prepareStream() {
        // Time is advanced only once the shadow player has a prepared listener, since advancing
        // earlier would pass the preparing moment with no one to notify.
        if (radio() != null && radio().mediaPlayer != null
                && shadowOf(radio().mediaPlayer).getOnPreparedListener() != null) {
            // Exactly PREPARING milliseconds, the preparing time set in setUp.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(PREPARING));
            AppHost.idle(app);
        }
    }

    private static RadioFMService radio() {
        return RadioFMService.getInstance();
    }

    private static String title() {
        return radio().getCurrentProgram().getTitle();
    }

    /** Whether the radio's player was given the stream. */
    private static boolean plays(String stream) {
        // The address is wrapped the same way the shadow player stores it, so the comparison is
        // between DataSource values.
        return DataSource.toDataSource(stream).equals(shadowOf(radio().mediaPlayer).getDataSource());
    }

    private void click(View view) {
        view.performClick();
        // Clicks post work to the services, which is run before the caller checks the result.
        AppHost.idle(app);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theProgramsOfTodayAndTomorrowAreListedAndTheLiveOnePlays() {
        RadioFMActivity activity = openAndPlay();

        ListView list = programList(activity);
        // Two headers and 24 programs for each of the two days. Position 0 is today's header,
        // positions 1 to 24 are 00:00 to 23:00, so 10:00 is at 11 and tomorrow's header is at 25.
        assertEquals(2 + 48, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.radio_fm_today_programs), itemText(list, 0));
        assertEquals("10:00 " + ContentServer.radioProgram(today(), 10), itemText(list, 11));
        assertEquals(app.getString(R.string.radio_fm_tomorrow_rogarams), itemText(list, 25));

        assertEquals(ContentServer.radioProgram(today(), 10), title());
        assertEquals(ContentServer.radioProgram(today(), 10),
                ((TextView) activity.findViewById(R.id.fm_title_text)).getText().toString());
        RadioInfo live = radio().getCurrentProgram();
        // The live program plays its live address on the channel.
        assertTrue(live.getLiveUrl().startsWith("http://hls.qingting.fm/live/" + ContentServer.RADIO_CHANNEL + ".m3u8?"));
        assertTrue(plays(live.getLiveUrl()));
    }

    @Test
    public void previousPlaysTheProgramBeforeAndNextComesBackToTheLiveOne() {
        RadioFMActivity activity = openAndPlay();
        RadioInfo live = radio().getCurrentProgram();

        // Previous goes from the live 10:00 program to 09:00, which plays from its replay address.
        click(activity.findViewById(R.id.prev_image));
        runUntil(() -> radio().isPlaying());
        assertEquals(ContentServer.radioProgram(today(), 9), title());
        assertTrue(radio().getCurrentProgram().getReplayUrl().startsWith("http://hls.qingting.fm/cache/"));
        assertTrue(plays(radio().getCurrentProgram().getReplayUrl()));
        // Away from the live program there is a next one to step to.
        assertTrue(radio().hasNextPlay());

        click(activity.findViewById(R.id.next_image));
        runUntil(() -> radio().isPlaying());
        assertEquals(live.getTitle(), title());
        assertTrue(plays(live.getLiveUrl()));
        // Back at the live program, nothing comes after it.
        assertFalse(radio().hasNextPlay());
    }

    @Test
    public void aProgramTappedInTheListPlaysItsReplay() {
        RadioFMActivity activity = openAndPlay();
        ListView list = programList(activity);

        // Today's 08:00 programme, after the header and the programmes from 00:00.
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        AppHost.idle(app);
        runUntil(() -> radio().isPlaying());

        assertEquals(ContentServer.radioProgram(today(), 8), title());
        assertTrue(plays(radio().getCurrentProgram().getReplayUrl()));
    }

    @Test
    public void aStreamThePlayerRefusesEndsTheLoadingWithTheProgramError() {
        // The player takes no address, as with a malformed one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        open();
        String error = app.getString(R.string.radio_fm_content_error);
        // The loading ends with the error toast and not with playback.
        runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(radio().isPlaying());
        // The loading dialog opened for the stream is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anInfoOtherThanBufferingLeavesTheRadioPlaying() {
        openAndPlay();
        ShadowMediaPlayer player = shadowOf(radio().mediaPlayer);

        // This info is ignored: the radio keeps playing and no dialog opens.
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, 0);
        assertTrue(radio().isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Buffering stops the playing state and shows the loading dialog.
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(radio().isPlaying());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noProgramIsCurrentWhenNoneIsOnAirNow() {
        // At 10:30 the list holds only today's 08:00 program.
        RadioInfo morning = new RadioInfo();
        morning.setSchedule("");
        morning.setUpdateTime("08:00");
        morning.setProgram("09:00");
        // The category is "0" followed by today's weekday number, tying the entry to today.
        morning.setCategory("0" + today());

        // At the 10:30 clock both times set on the entry are already past, so no entry covers the
        // clock and null is returned.
        assertNull(ScheduleHelper.getInstance().findCurrentProgram(Arrays.asList(morning)));
    }

    @Test
    public void tomorrowsScheduleCodeCarriesTomorrowsDate() {
        // The last day of a month.
        GregorianCalendar now = new GregorianCalendar();
        // The days left until the month's last day.
        int left = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        // Moves forward to the month's last day when it is at most 15 days away, or otherwise back
        // to the last day of the previous month. On the 20th of a 31-day month this moves 11 days;
        // on the 5th it moves back 5. Either way the move stays within what the offset allows.
        moveDays(left <= 15 ? left : -now.get(Calendar.DAY_OF_MONTH));
        assertTomorrowsCode();

        // A Saturday, whose tomorrow starts the week.
        moveDays(7 - today());
        assertTomorrowsCode();
    }

    private static void assertTomorrowsCode() {
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date as yyMMdd followed by "0800", while tomorrow's weekday is passed as the
        // day.
        assertEquals(new SimpleDateFormat("yyMMdd").format(tomorrow.getTime()) + "0800",
                ScheduleHelper.getInstance().formatScheduleCode("08:00", false, tomorrow.get(Calendar.DAY_OF_WEEK)));
    }

    @Test
    public void theScheduleCodeGivesEachFieldTwoDigits() {
        // The 9th of a month or earlier, a program at 8:05 (H:mm as the lists give it).
        moveDays(Math.min(0, 9 - new GregorianCalendar().get(Calendar.DAY_OF_MONTH)));

        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()) + "0805",
                ScheduleHelper.getInstance().formatScheduleCode("8:05", false, today()));
    }

    @Test
    public void theSleepTimerStopsTheRadio() {
        RadioFMActivity activity = openAndPlay();

        click(activity.findViewById(R.id.timer_image));
        // The ten-minute choice in the timer popup.
        click(activity.playerView.timerPopup.getContentView().findViewById(R.id.timer10));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(9));
        // Nine minutes in, the timer has not yet run out.
        assertTrue(radio().isPlaying());

        // The timer's ticks come a few milliseconds late on the host.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        AppHost.idle(app);
        assertFalse(radio().isPlaying());
        // Both the service and its player have stopped.
        assertFalse(radio().mediaPlayer.isPlaying());
    }

    @Test
    public void theNotificationsPlayButtonStopsAndRestartsTheLiveProgram() {
        openAndPlay();
        // The notification with id 61 is the radio's bar; its content view is built into real
        // views so its button can be clicked.
        View bar = shadowOf(notifications()).getNotification(61).contentView.apply(app, new FrameLayout(app));

        click(bar.findViewById(R.id.status_bar_play));
        // The first click stops both the service and the player.
        assertFalse(radio().isPlaying());
        assertFalse(radio().mediaPlayer.isPlaying());

        click(bar.findViewById(R.id.status_bar_play));
        // The second click starts the live program again, which needs the stream prepared once
        // more.
        runUntil(() -> radio().isPlaying());
        assertTrue(radio().mediaPlayer.isPlaying());
    }

    @Test
    public void theLiveProgramFollowsTheClock() {
        RadioFMActivity activity = openAndPlay();

        // An hour later the clock reads 11:30.
        moveClock(60);
        // The service learns of the new time from the tick broadcast and switches to the 11:00
        // program.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.idle(app);

        assertEquals(ContentServer.radioProgram(today(), 11), title());
        assertEquals(ContentServer.radioProgram(today(), 11),
                ((TextView) activity.findViewById(R.id.fm_title_text)).getText().toString());
        // The switch keeps the radio playing.
        assertTrue(radio().isPlaying());
    }

    @Test
    public void stoppingTheRadioReleasesItsPlayer() {
        openAndPlay();
        // Kept before stopping, since the service's field is no longer reachable once the service
        // is gone.
        ShadowMediaPlayer player = shadowOf(radio().mediaPlayer);

        // The main screen stops the radio when the application is left.
        radio().stop();
        // The player reaches END once it has been released.
        runUntil(() -> player.getState() == ShadowMediaPlayer.State.END);

        // Stopping also clears the service's instance.
        assertTrue(RadioFMService.getInstance() == null);
    }

    @Test
    public void theMiniPlayerShowsTheChannelListenedToLastAndOpensIt() {
        openAndPlay();
        // The radio screen is gone before the mini player is built, so what it shows comes from
        // what was kept from the last listening.
        screen.pause().stop().destroy();

        // A plain activity to host the mini player and record the screen it starts.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MiniPlayerView mini = new MiniPlayerView(main);

        assertEquals(View.VISIBLE, mini.rootView.getVisibility());
        assertEquals("Harbour Radio", ((TextView) mini.findViewById(R.id.mini_player_title2)).getText().toString());
        mini.rootView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioFMActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ContentServer.RADIO_CHANNEL, opened.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("Harbour Radio", opened.getStringExtra("BOOKNAME_TAG"));
        // The opened screen is told it was started from the mini player.
        assertTrue(opened.getBooleanExtra("FromMini", false));
        // The mini player is released, ending the test with nothing left running.
        mini.release();
    }

    /** The list of the screen's first page (ProgramListView). */
    private static ListView programList(RadioFMActivity activity) {
        // The program list is found by searching the whole window for the ProgramListView, then
        // its list by id.
        return (ListView) find(activity.getWindow().getDecorView(), ProgramListView.class)
                .findViewById(R.id.fm_program_listview);
    }

    /**
     * Searches depth first in child order and returns the first view of the type, or null when
     * there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String itemText(ListView list, int position) {
        // With no view to reuse, the adapter builds a fresh row for the position, whether or not
        // the list has laid it out.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.fm_program_name)).getText().toString();
    }
}
