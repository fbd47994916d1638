/*
 * Exercises TTSManagement as LocalMainActivity opens it when started with tag_start_tts. The tests
 * download, unpack and switch on a voice, delete one with a long press, and pause and resume a
 * download an earlier run left behind. Each test starts the main screen and picks the
 * TTSManagement intent from those it started. It builds that screen, waits until pluginInfos is
 * set, then taps rows and watches the DownloadStatus in each row's PluginInfoData tag. Static
 * state is reset before and after every test, and storage paths are released around it.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.MainLooperWait;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.StoragePaths;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The reading voices screen, opened by the main screen: a voice from the content server's plugin
 * list is downloaded, unpacked and taken into use, and deleted again with a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSManagementTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage paths follow the current application, not the one an earlier main screen gave.
        StoragePaths.release(null);
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() throws Exception {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        StoragePaths.release(null);
        resetStatics();
    }

    /**
     * Clears statics that would otherwise hold screens from another test. activeInstance is
     * private, so it is nulled through reflection, and getDeclaredField throws if the field is
     * missing.
     */
    private static void resetStatics() throws Exception {
        CMActivity.activityList.clear();
        Field main = LocalMainActivity.class.getDeclaredField("activeInstance");
        main.setAccessible(true);
        // The null target addresses the static field.
        main.set(null, null);
        TTSManagement.itemViews = null;
    }

    /** The main screen, started to open the voices (tag_start_tts). */
    private LocalMainActivity startMainScreen() {
        Intent start = new Intent(app, LocalMainActivity.class).putExtra("tag_start_tts", true);
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class, start).setup().get();
        AppHost.idle(app);
        return main;
    }

    /** The voices screen that the main screen opens. */
    private TTSManagement openVoices(LocalMainActivity main) {
        // The main screen can start other activities first, so intents are drawn until one names
        // TTSManagement. If none is found, the null intent makes the loop throw rather than spin.
        Intent voices = shadowOf(main).getNextStartedActivity();
        while (!TTSManagement.class.getName().equals(voices.getComponent().getClassName())) {
            voices = shadowOf(main).getNextStartedActivity();
        }
        TTSManagement screen = Robolectric.buildActivity(TTSManagement.class, voices).setup().get();
        MainLooperWait.until(() -> screen.pluginInfos != null);
        return screen;
    }

    private TTSManagement open() {
        return openVoices(startMainScreen());
    }

    /**
     * Row 0 is the voice with id 0401 and row 1 the voice with id 0402, as the unpacked folder and
     * the broadcast below show.
     */
    private static RelativeLayout row(TTSManagement screen, int index) {
        return (RelativeLayout) ((ViewGroup) screen.findViewById(R.id.plugin_manage_layout)).getChildAt(index);
    }

    /**
     * The row's tag holds its PluginInfoData, and its status is the state the screen acts on.
     */
    private static DownloadStatus status(RelativeLayout row) {
        return ((PluginInfoData) row.getTag()).status;
    }

    private static String action(RelativeLayout row) {
        return ((TextView) row.findViewById(R.id.plugin_item_click)).getText().toString();
    }

    /** Taps a row a second after the last tap (taps within a second are ignored). */
    private void tap(TTSManagement screen, RelativeLayout row) {
        // Setting lastTimestamp to 0 makes every tap look far later than the previous one, so
        // back-to-back taps in a test aren't ignored.
        screen.lastTimestamp = 0;
        row.performClick();
        AppHost.idle(app);
    }

    @Test
    public void aVoiceIsDownloadedUnpackedAndTakenIntoUse() {
        TTSManagement screen = open();
        RelativeLayout female = row(screen, 0);
        // A voice not on the device yet offers download as its action.
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action(female));

        tap(screen, female);
        MainLooperWait.until(() -> status(female) == DownloadStatus.CAN_USE);

        assertEquals(app.getString(R.string.plug_in_manage_status_use), action(female));
        // The unpacked files are checked under TTS/0401 in the storage root.
        assertTrue(new File(StoragePaths.getRootPath() + "/Reader_solraren/TTS/0401/voice.txt").exists());
        // After the first voice PluginChecker must report plugin 10 installed, and after the
        // second voice plugin 11.
        assertTrue(PluginChecker.isPlugin10Installed());

        // A second tap on a CAN_USE row switches it to USING at once, with no wait, and the status
        // text reads installed.
        tap(screen, female);
        assertEquals(DownloadStatus.USING, status(female));
        assertEquals(app.getString(R.string.plug_in_manage_status_installed),
                ((TextView) female.findViewById(R.id.plugin_item_status)).getText().toString());

        // The other voice is a download of its own.
        RelativeLayout male = row(screen, 1);
        tap(screen, male);
        MainLooperWait.until(() -> status(male) == DownloadStatus.CAN_USE);
        assertTrue(PluginChecker.isPlugin11Installed());
    }

    @Test
    public void aLongPressDeletesAnInstalledVoiceAndTellsTheReaders() {
        TTSManagement screen = open();
        RelativeLayout male = row(screen, 1);
        tap(screen, male);
        MainLooperWait.until(() -> status(male) == DownloadStatus.CAN_USE);

        // The long press only asks; clicking the dialog's positive button performs the delete.
        male.performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.reader_dialog_positive).performClick();
        AppHost.idle(app);

        // After deletion the row is back to CAN_DOWNLOAD with the download action, and
        // PluginChecker no longer reports plugin 11.
        assertFalse(PluginChecker.isPlugin11Installed());
        assertEquals(DownloadStatus.CAN_DOWNLOAD, status(male));
        assertEquals(app.getString(R.string.plug_in_manage_status_download), action(male));
        // The readers hear of the change under the plugin's id.
        Intent told = null;
        // Every broadcast sent through the application is scanned, and the last one with this
        // action is kept. If none was sent, told stays null and the assertion below throws.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("PLUGIN_UNZIP_COMPLETEDcom.solraren.client".equals(sent.getAction())) {
                told = sent;
            }
        }
        assertEquals("0402", told.getStringExtra("PLUGIN_ID_TAG"));
    }

    @Test
    public void aDownloadLeftRunningIsPausedAndContinuedByTapping() {
        // The download record of an earlier run: 0401 still downloading, half of it here.
        Map<String, String> record = new HashMap<String, String>();
        record.put("status", "1");
        record.put("totalSize", "2048");
        record.put("downloadSize", "1024");
        record.put("url", "http://wap.reader.example/plugin/0401.zip");
        // The main screen is started before the record is saved and the voices screen is opened
        // after, so the voices screen builds its rows with the record in place.
        LocalMainActivity main = startMainScreen();
        // The app's folders, which the main screen prepares on the first start.
        FileUtils.prepare();
        // The record is saved under the plugin id 0401, which is the id of row 0.
        HttpUtils.saveConfig("0401", record);
        TTSManagement screen = openVoices(main);
        RelativeLayout female = row(screen, 0);
        assertEquals(DownloadStatus.DOWNLOADING, status(female));
        // Progress is shown with two decimals: 1024 / 2048 = 0.5, which appears as 50.00%.
        assertEquals("50.00%", ((TextView) female.findViewById(R.id.plugin_item_status)).getText().toString());

        // The first tap on a downloading row pauses it and offers continue; the second tap resumes
        // it, and the download then runs to CAN_USE.
        tap(screen, female);
        assertEquals(DownloadStatus.PAUSE, status(female));
        assertEquals(app.getString(R.string.plug_in_manage_status_continue), action(female));

        tap(screen, female);
        MainLooperWait.until(() -> status(female) == DownloadStatus.CAN_USE);
    }
}
