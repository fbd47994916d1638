/*
 * Opens the shelf's main screen, signs in, builds a ShareDialog for the free book and clicks its
 * recommend button, then checks the SMS-share intent that the click starts. setUp starts the
 * content server, installs AppHost and the test database, and makes AsyncTask work run inline.
 * tearDown settles pending work, signs out, clears LocalMainActivity's static activeInstance and
 * stops the server, so no state carries into the next test.
 */
package com.obletec.bplusc.fcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.obletec.bplusc.web.WebTestHost;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The share dialog of a book asks FCodeClient for the book's F-code at its fixed address, which
 * the proxy setting takes to the content-server stand-in; the code goes into the text shared.
 */
@RunWith(RobolectricTestRunner.class)
public class FCodeShareTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Started first and stopped last in tearDown, so the server is up for the whole of each
        // test.
        server = new ContentServer().start();
        WebTestHost.signOut();
        AppHost.install(RuntimeEnvironment.getApplication());
        TestDatabase.open();
        // FCodeTask's request runs at once on the calling thread, its result on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        WebTestHost.settle(RuntimeEnvironment.getApplication());
        WebTestHost.signOut();
        // Cleared by reflection through setStatic; otherwise the activity built in this test would
        // stay reachable as activeInstance in the next one.
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        AppHost.uninstall();
        server.stop();
    }

    @Test
    public void shareDialogSharesTheBooksFCode() {
        Activity activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        // The test stops here unless signIn returns 1.
        assertEquals(1, WebTestHost.signIn(RuntimeEnvironment.getApplication()));
        // as the shelf's BookDetailDialog opens it for a book
        ShareDialog dialog = new ShareDialog(activity, null, null, null, "1", ContentServer.FREE_BOOK,
                ContentServer.chapterId(ContentServer.FREE_BOOK, 1), "Chapter 1", "The Quiet Harbour",
                "Lin Shu", null, "1", null, null);
        dialog.show();
        // Idling the main looper delivers the F-code task's result, which is posted there, so the
        // code is in the dialog before the click.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.findViewById(R.id.recomm_to_friend).performClick();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareSMSActivity.class.getName(), sms.getComponent().getClassName());
        // The expected code is "FC" followed by the book id, so a book id "x" gives "FCx".
        assertEquals("FC" + ContentServer.FREE_BOOK, sms.getStringExtra(ReaderIntentKeys.KEY_FCODE));
        assertEquals(activity.getString(R.string.share_my_fcode_content, "FC" + ContentServer.FREE_BOOK),
                sms.getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT));
        // shared as the book's product, on the F-code channel
        assertEquals("6" + ContentServer.FREE_BOOK.substring(1), sms.getStringExtra("contentID"));
        assertEquals("8", sms.getStringExtra(ReaderIntentKeys.KEY_SHARE_CHANNEL));
    }
}
