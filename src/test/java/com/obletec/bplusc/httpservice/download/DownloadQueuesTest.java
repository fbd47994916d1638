/*
 * Tests of the image and plugin download queues, driven through DownloadTask against a local
 * ContentServer that AppHost connects to the application for each test. An image request passes a
 * Replies handler, idles the main looper, and reads one reply Message: what is 1, arg2 is 0 when
 * the image was kept and -1 when it failed, and "image_path" names the file. A plugin download
 * passes no handler. Its end shows up as a broadcast that carries the plugin id and the path of
 * the zip to unpack.
 */
package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.StoragePaths;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download queues that DownloadTask reaches through MainService: images (HttpImageDownQueue)
 * and plugins (PluginQueue).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueuesTest {

    /**
     * Fetched twice in the first test: once through the queue, and once directly by get() to
     * compare the bytes.
     */
    private static final String COVER = "http://wap.reader.example/cover/" + ContentServer.FREE_BOOK + ".png";

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts before AppHost is installed, and tearDown undoes the two in reverse
        // order.
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() {
        AppHost.uninstall();
        server.stop();
    }

    /** Asks for an image as the covers and pages do (what 1, "image_path"). */
    private Message fetchImage(String url) throws InterruptedException {
        // Collects the Messages the task sends back, in order.
        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        new DownloadTask(app, replies, DownloadAction.DOWNLOAD_IMAGE_HTTP).sendRequest(bundle);
        // The reply is posted to the main looper, so it must be idled before next() can return it.
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();
        assertEquals(1, msg.what);
        return msg;
    }

    /**
     * Reads the whole response body in 4096-byte chunks until read returns -1, without checking
     * the HTTP status, then closes the stream.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void imageIsKeptOnlyWhenItCameWhole() throws Exception {
        Message whole = fetchImage(COVER);

        // The whole image came through, so the reply reports success.
        assertEquals(0, whole.arg2);
        File image = new File(whole.getData().getString("image_path"));
        // The kept file must hold exactly the bytes the server serves for the same address.
        assertArrayEquals(get(COVER), Files.readAllBytes(image.toPath()));

        // the same image broken off halfway
        Message cut = fetchImage("http://wap.reader.example/cut/cover/" + ContentServer.CHARGED_BOOK + ".png");

        // The broken-off download still names a path in its reply, but no file may remain there.
        assertFalse(new File(cut.getData().getString("image_path")).exists());
        // Only the first, whole image is left in the image folder.
        assertEquals(1, new File(StoragePaths.getImageDir()).list().length);
    }

    @Test
    public void imageAddressWithoutAHostIsAnsweredAsFailed() throws Exception {
        Message msg = fetchImage("cover.png");

        // An address with no scheme or host is still answered, with failure in arg2.
        assertEquals(-1, msg.arg2);
    }

    @Test
    public void imageAddressWithoutADotIsAnswered() throws Exception {
        // answered, as failed: the stand-in serves no such host
        Message msg = fetchImage("http://localhost:" + server.port() + "/cover/" + ContentServer.FREE_BOOK);

        assertEquals(-1, msg.arg2);
    }

    @Test
    public void imageTheServerDoesNotHaveIsAnsweredAsFailedAndNotKept() throws Exception {
        Message msg = fetchImage("http://images.example/cover/" + ContentServer.FREE_BOOK + ".png");

        assertEquals(-1, msg.arg2);
        // Either the image folder was never created or it is empty, so a failed download leaves
        // nothing behind.
        assertFalse(new File(StoragePaths.getImageDir()).exists()
                && new File(StoragePaths.getImageDir()).list().length > 0);
    }

    @Test
    public void finishedPluginIsHandedOnToBeUnpacked() throws Exception {
        // Gathers every unzip broadcast, so the test can check that exactly one was sent.
        final List<Intent> unzip = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unzip.add(intent);
            }
        }, new IntentFilter("PLUGIN_UNZIP_ACTIONcom.solraren.client"));
        // as the plugin screen starts a download (PluginInfo.startDownload)
        String url = "http://wap.reader.example/plugin/tts01.zip";
        BookInfo plugin = new BookInfo();
        plugin.bookId = String.valueOf(-"tts01".hashCode());
        plugin.downloadUrl = url;
        plugin.contentId = "tts01";
        plugin.name = "Voice: Lan";
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("download_id", "tts01");
        bundle.putString("file_suffix", "zip");
        bundle.putSerializable("downloadData", plugin);
        // No reply handler is passed; the result is seen only through the broadcast, once
        // AppHost.settle has let the queued work finish.
        new DownloadTask(app, null, DownloadAction.DOWNLOAD_PLUGIN).startRequest(bundle);
        AppHost.settle(app);

        assertEquals(1, unzip.size());
        // The broadcast names the plugin by the "download_id" given in the bundle.
        assertEquals("tts01", unzip.get(0).getStringExtra("PLUGIN_ID_TAG"));
        ZipFile zip = new ZipFile(unzip.get(0).getStringExtra("ZIP_PATH"));
        // The zip the broadcast points to is the downloaded archive, holding the plugin's file
        // under its id folder.
        assertTrue(zip.getEntry("tts01/voice.txt") != null);
        zip.close();
    }
}
