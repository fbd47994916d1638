/*
 * Tests FascicleActivity's per-volume download list against download records written straight into
 * the test database through DownloadDataManager, with a ContentServer started for each test.
 * Helpers store a record for a chapter of BOOK with a given DownloadState and open the activity
 * with a BookInfo in the "DownloadData" extra. Rows are read by asking the list adapter for a
 * fresh view at a position, so no layout pass is needed. The tests cover state text and buttons, a
 * broadcast update, pause and start clicks, start-all from the title bar, the catalog intent, a
 * volume fetched through DownloadContentController, and deletion through the long-press dialogs.
 */
package com.obletec.bplusc.fasciclemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.comic.ComicReader;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The volume list of a book downloaded in volumes (FascicleActivity, opened from the shelf): each
 * volume's state with its start or pause button, all volumes at once from the title bar, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FascicleActivityTest {

    /**
     * Every stored record and the opened book share this content id, so the list shows only these
     * volumes.
     */
    private static final String BOOK = ContentServer.LISTENING_BOOK;

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    private static void resetStatics() {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
        // The controller is a static singleton; clearing it keeps one test's controller from being
        // reused in the next.
        DownloadContentController.instance = null;
    }

    /** A volume's download record, as the download service stores it. */
    private static void stored(int chapter, DownloadState state) {
        BookInfo volume = new BookInfo();
        volume.contentId = BOOK;
        volume.bookName = "Night Rain, Read Aloud";
        volume.chapterId = ContentServer.chapterId(BOOK, chapter);
        // The state is stored as the enum's ordinal, so the meaning of stored records depends on
        // DownloadState's declaration order.
        volume.downloadState = state.ordinal();
        // Tests insert volumes in chapter order and expect list position 0 to be the first one
        // stored.
        DownloadDataManager.getInstance().insertTask(volume);
    }

    /** The screen as the shelf opens it for the book. */
    private FascicleActivity open() {
        BookInfo book = new BookInfo();
        book.contentId = BOOK;
        book.bookName = "Night Rain, Read Aloud";
        // This type differs from the "2" used for the chapter test below, whose volume opens in
        // ComicReader.
        book.contentType = "5";
        return Robolectric.buildActivity(FascicleActivity.class,
                new Intent(app, FascicleActivity.class).putExtra("DownloadData", book)).setup().get();
    }

    private static ListView list(FascicleActivity activity) {
        return (ListView) activity.findViewById(R.id.fascicle_list);
    }

    private static View row(FascicleActivity activity, int position) {
        ListView list = list(activity);
        // getView with a null convert view builds a new row from the adapter's current data, so it
        // reflects the adapter even before the ListView lays out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String state(FascicleActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.fascicle_item_state)).getText().toString();
    }

    private static int storedState(int position) {
        // Filters on the Path column with BOOK as the argument and sorts on SortOrder; position
        // indexes that sorted result.
        List volumes = DownloadDataManager.getInstance().queryTasks(DownloadDao.Properties.Path.columnName + " = ? ",
                new String[] {BOOK}, DownloadDao.Properties.SortOrder.columnName, false);
        return ((BookInfo) volumes.get(position)).downloadState;
    }

    @Test
    public void volumesShowTheirStateAndTheButtonThatFitsIt() {
        stored(1, DownloadState.DOWNLOAD_FINISH);
        stored(2, DownloadState.DOWNLOAD_PAUSE);
        stored(3, DownloadState.DOWNLOAD_STARTING);

        FascicleActivity activity = open();

        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.download_state_finish), state(activity, 0));
        // A finished volume has no action, so its button is gone; the paused one below keeps its
        // button so it can be started again.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.fascicle_item_action).getVisibility());
        assertEquals(activity.getString(R.string.download_state_pause), state(activity, 1));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.fascicle_item_action).getVisibility());
        assertEquals(activity.getString(R.string.download_state_starting), state(activity, 2));
    }

    @Test
    public void aVolumeTheDownloadServiceFetchedShowsItsNameAndOpensInItsReader() {
        // as the book reader's chapter list asks for a picture book's chapter (DownloadType 3)
        BookInfo chapter = new BookInfo();
        chapter.contentId = ContentServer.FREE_BOOK;
        chapter.chapterId = ContentServer.chapterId(ContentServer.FREE_BOOK, 2);
        chapter.chapterName = "Chapter 2";
        chapter.contentType = "2";
        ArrayList<BookInfo> datas = new ArrayList<BookInfo>();
        datas.add(chapter);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 3);
        // The range list names the same single chapter as datas.
        bundle.putSerializable("chapterIdRangeList", new ArrayList<String>(Arrays.asList(chapter.chapterId)));
        // Inline AsyncTasks let the controller's work complete during settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DownloadContentController.getInstance(app).startDownload(bundle);
        // The list below reads the record that the controller stored once this download finished.
        AppHost.settle(app);
        BookInfo book = new BookInfo();
        book.contentId = ContentServer.FREE_BOOK;
        book.bookName = "The Quiet Harbour";
        book.contentType = "2";
        FascicleActivity activity = Robolectric.buildActivity(FascicleActivity.class,
                new Intent(app, FascicleActivity.class).putExtra("DownloadData", book)).setup().get();

        assertEquals("Chapter 2", ((TextView) row(activity, 0).findViewById(R.id.fascicle_item_name)).getText().toString());
        assertEquals(activity.getString(R.string.download_state_finish), state(activity, 0));
        // performItemClick calls the list's item-click listener with this row as a tap would; a
        // content type "2" chapter opens ComicReader at its chapter id.
        list(activity).performItemClick(row(activity, 0), 0, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(chapter.chapterId, reader.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void volumeTheDownloadServiceFinishedShowsFinished() {
        stored(1, DownloadState.DOWNLOAD_STARTING);
        FascicleActivity activity = open();
        BookInfo done = new BookInfo();
        done.contentId = BOOK;
        done.chapterId = ContentServer.chapterId(BOOK, 1);
        done.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();

        // The action is CLIENT_DOWNLOAD_BROADCAST plus the package name, as the activity's
        // receiver expects; the extra carries the same content and chapter ids with the new state.
        app.sendBroadcast(new Intent("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client").putExtra("downloadData", done));
        // Idling delivers the broadcast to the activity's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.download_state_finish), state(activity, 0));
    }

    @Test
    public void pausingAVolumeShowsItPaused() {
        stored(1, DownloadState.DOWNLOAD_STARTING);
        FascicleActivity activity = open();

        // On a row that is downloading, the action button pauses the volume.
        row(activity, 0).findViewById(R.id.fascicle_item_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.download_state_pause), state(activity, 0));
    }

    @Test
    public void startingAPausedVolumeAsksForItsDownload() throws Exception {
        // Starting a download sends a request to the server, so an account is signed in first.
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        stored(1, DownloadState.DOWNLOAD_PAUSE);
        FascicleActivity activity = open();

        row(activity, 0).findViewById(R.id.fascicle_item_action).performClick();
        // Passes once the server has recorded a downloadContent request, idling until then.
        WebTestHost.idleUntil(() -> server.received().contains("downloadContent"));
    }

    @Test
    public void titleBarStartsAllPausedVolumesAtOnce() throws Exception {
        // the shelf that opens the list is up, with the app's download controller
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        stored(1, DownloadState.DOWNLOAD_PAUSE);
        stored(2, DownloadState.DOWNLOAD_FAIL);
        stored(3, DownloadState.DOWNLOAD_FINISH);
        FascicleActivity activity = open();

        // The title bar's handler is called directly; it starts the paused and the failed volume
        // but not the finished one, so exactly two downloadContent requests are expected.
        activity.onMenuClickListener();
        WebTestHost.idleUntil(() -> server.received().stream().filter("downloadContent"::equals).count() == 2);
    }

    @Test
    public void catalogOfABookWithoutAuthorOpensItsChapterList() {
        stored(1, DownloadState.DOWNLOAD_FINISH);
        // the shelf's book carries no author info
        FascicleActivity activity = open();

        // Called directly, as the title bar's catalog button would call it.
        activity.onCatalogClickListener();

        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookChapterList.class.getName(), chapters.getComponent().getClassName());
        assertEquals(BOOK, chapters.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("Night Rain, Read Aloud", chapters.getStringExtra("BOOK_NAME_TAG"));
        // With no author on the book, no authorName extra is added.
        assertFalse(chapters.hasExtra("authorName"));
    }

    @Test
    public void deletingAVolumeRemovesItAndTheLastOneClosesTheList() {
        stored(1, DownloadState.DOWNLOAD_FINISH);
        stored(2, DownloadState.DOWNLOAD_PAUSE);
        FascicleActivity activity = open();

        delete(activity, 0);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), storedState(0));
        // One volume is left, so the list stays open.
        assertTrue(!activity.isFinishing());

        delete(activity, 0);
        assertTrue(activity.isFinishing());
    }

    private static void delete(FascicleActivity activity, int position) {
        ListView list = list(activity);
        // Calls the long-press listener directly with a null view; the position selects the volume
        // and the id repeats it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // The long press opens an options dialog and delete opens a confirm dialog; each step
        // reads the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        // Idling lets the removal, and any finish it posts, run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
