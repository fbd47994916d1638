/*
 * Tests PluginManagement, the plugin list, and the two screens it opens. The voice row's status is
 * read again after a voice is installed on TTSManagement. The PDF row leads to PluginInfo, whose
 * download writes a file whose name the test derives from the plugin id. setUp and tearDown reset
 * StoragePaths, CMActivity.activityList and TTSManagement.itemViews, which are static and would
 * otherwise carry one test's screens into the next. The ContentServer is started before
 * AppHost.install and stopped only after AppHost.settle and uninstall.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.MainLooperWait;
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

import java.io.File;

/**
 * The plugin list: the font, PDF, voice and video rows; the voice row opens the voices screen and
 * shows a voice installed there; the PDF row opens its page, which downloads the package named
 * by the content server's plugin list.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagementTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage paths follow the current application, not the one an earlier main screen gave.
        StoragePaths.release(null);
        // This static list would otherwise still hold screens built in earlier tests.
        CMActivity.activityList.clear();
        // Clearing this static field keeps TTSManagement from reusing row views built in another
        // test.
        TTSManagement.itemViews = null;
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        StoragePaths.release(null);
        TTSManagement.itemViews = null;
    }

    /**
     * Rows are the direct children of plugin_manage_layout in display order; the tests use index 1
     * for the PDF row and 2 for the voice row.
     */
    private static RelativeLayout row(CMActivity screen, int index) {
        return (RelativeLayout) ((ViewGroup) screen.findViewById(R.id.plugin_manage_layout)).getChildAt(index);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.plugin_item_status)).getText().toString();
    }

    @Test
    public void theVoiceRowShowsAVoiceInstalledOnTheVoicesScreen() {
        PluginManagement plugins = Robolectric.buildActivity(PluginManagement.class).setup().get();
        assertEquals(4, ((ViewGroup) plugins.findViewById(R.id.plugin_manage_layout)).getChildCount());
        RelativeLayout voice = row(plugins, 2);
        // With no voice installed yet, the voice row reads uninstalled.
        assertEquals(app.getString(R.string.plug_in_manage_status_uninstalled), status(voice));

        voice.performClick();
        Intent opened = shadowOf(plugins).getNextStartedActivity();
        assertEquals(TTSManagement.class.getName(), opened.getComponent().getClassName());
        TTSManagement voices = Robolectric.buildActivity(TTSManagement.class, opened).setup().get();
        // The voices screen's rows are read only once pluginInfos is set.
        MainLooperWait.until(() -> voices.pluginInfos != null);
        RelativeLayout female = row(voices, 0);
        female.performClick();
        // AppHost.idle lets the click's queued work proceed; the wait then polls until the row's
        // tag reports CAN_USE.
        AppHost.idle(app);
        MainLooperWait.until(() -> ((PluginInfoData) female.getTag()).status == DownloadStatus.CAN_USE);

        // The voice row on the list screen, which the test never touched, now reads installed.
        assertEquals(app.getString(R.string.plug_in_manage_status_installed), status(voice));
    }

    @Test
    public void thePdfRowOpensItsPageWhichDownloadsThePackageFromTheList() {
        PluginManagement plugins = Robolectric.buildActivity(PluginManagement.class).setup().get();
        row(plugins, 1).performClick();
        Intent opened = shadowOf(plugins).getNextStartedActivity();
        assertEquals(PluginInfo.class.getName(), opened.getComponent().getClassName());
        // The PDF row passes its plugin id, 0203, under PLUGIN_ID_TAG.
        assertEquals("0203", opened.getStringExtra("PLUGIN_ID_TAG"));
        PluginInfo page = Robolectric.buildActivity(PluginInfo.class, opened).setup().get();
        // The page asks for the plugin list too (after the list screen did).
        MainLooperWait.until(() -> server.received().lastIndexOf("getPluginList") > server.received().indexOf("getPluginList"));
        AppHost.settle(app);

        page.findViewById(R.id.plugin_info_download).performClick();
        AppHost.idle(app);

        // Right after the click the page shows the waiting status, before the file is complete.
        assertEquals(app.getString(R.string.plug_in_manage_status_waiting),
                ((TextView) page.findViewById(R.id.plugin_info_status)).getText().toString());
        // The package from the list's address, stored under the plugin's download id.
        File apk = new File(StoragePaths.getRootPath() + "/Reader_solraren/Plugin/" + (-"0203".hashCode()) + ".apk");
        MainLooperWait.until(apk::exists);
    }
}
