/*
 * Robolectric tests of the shelf's bottom menu. Each test seeds bookmarks, download records or
 * files, starts the main activity on the shelf, picks a menu item by its action code through
 * menu(), and then checks preferences, visible shelf titles, started intents or the requests the
 * content server received. menu() is also used by MainScreenTest. It relies on every grid item's
 * tag being an Object array whose first element is the Integer action. ShelfTest's helpers seed
 * the data and read views, and the per-test Launcher supplies the app, the fake server and
 * settle().
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.bookshelf.ShelfTest.download;
import static com.obletec.bplusc.bookshelf.ShelfTest.file;
import static com.obletec.bplusc.bookshelf.ShelfTest.shelfBook;
import static com.obletec.bplusc.bookshelf.ShelfTest.tap;
import static com.obletec.bplusc.bookshelf.ShelfTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.FolderStore;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.settings.EyeProtectionSettingPage;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfMenuTest {
    /**
     * Built anew before every test and stopped after it; it carries the app, the server and
     * settle() for every step.
     */
    Launcher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new Launcher();
    }

    @After
    public void tearDown() throws Exception {
        launcher.stop();
    }

    /** Opens the bottom menu with the title bar's menu button and taps the item with this action. */
    static void menu(Launcher launcher, LocalMainActivity main, int action) {
        // The menu is opened anew on every call, so one test can call this helper several times.
        // The grid is looked up only after settle, once its items exist.
        main.getBookShelfView().findViewById(R.id.titlebar_button_menu).performClick();
        launcher.settle();
        GridView grid = (GridView) main.getBookShelfView().findViewById(R.id.menu_conent_girdview);
        // Only the grid's current child views are searched, and each is matched on the Integer in
        // slot 0 of its tag array. Integer.valueOf(...).equals compares values, not boxed
        // references, so large codes match too.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (Integer.valueOf(action).equals(((Object[]) item.getTag())[0])) {
                // The child index is passed both as the position and as the id.
                grid.performItemClick(item, i, i);
                launcher.settle();
                return;
            }
        }
        // A code with no item fails the test with that code in the message, rather than tapping
        // nothing.
        throw new AssertionError("no menu item " + action);
    }

    @Test
    public void arrangeModeSelectsBooksToMoveIntoAFolderOrDeleteAndIsLeftAgain() throws Exception {
        // Two bookmarks and one finished download backed by a real text file; only the two
        // bookmarks are selected below, so the download stays outside the folder.
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        shelfBook(ContentServer.LISTENING_BOOK, "Night Rain, Read Aloud");
        download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1", file(launcher.app.getFilesDir(), "400001.txt"));
        LocalMainActivity main = launcher.startOnShelf();
        View shelf = main.getBookShelfView();

        menu(launcher, main, 83);
        assertTrue(AppConfig.isArrangeMode());
        assertFalse(shelf.findViewById(R.id._title_bar_bookshelf).isShown());
        // In arrange mode a tap selects a book instead of opening it. The title is the format
        // string filled with the selection count, here 2.
        tap(main, "The Salt Road");
        tap(main, "Night Rain, Read Aloud");
        assertEquals(main.getString(R.string.arranger_bookshelf_title, 2),
                ((TextView) shelf.findViewById(R.id.arranger_bookshelf_title)).getText().toString());
        // Classify opens a dialog whose positive button puts the selected books into a new folder
        // and leaves arrange mode. The folder's name is read back from FolderStore rather than
        // assumed. The shelf then lists the folder before the remaining book.
        shelf.findViewById(R.id.arranger_bookshelf_classify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        launcher.settle();
        String folder = ((FolderInfo) FolderStore.getInstance().loadAll().get(0)).getName();
        assertFalse(AppConfig.isArrangeMode());
        assertEquals(Arrays.asList(folder, "The Quiet Harbour"), texts(shelf, R.id.book_name));

        // Arrange mode is entered again to select and delete the last loose book. Finish is then
        // needed to leave the mode and bring the title bar back, leaving only the folder.
        menu(launcher, main, 83);
        tap(main, "The Quiet Harbour");
        shelf.findViewById(R.id.arranger_bookshelf_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        launcher.settle();
        shelf.findViewById(R.id.arranger_bookshelf_finish).performClick();
        launcher.settle();
        assertFalse(AppConfig.isArrangeMode());
        assertTrue(shelf.findViewById(R.id._title_bar_bookshelf).isShown());
        assertEquals(Arrays.asList(folder), texts(shelf, R.id.book_name));
    }

    @Test
    public void menuTurnsOnNightModeAndEyeProtectionAndShowsTheShelfAsAList() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        // The list view is fetched once, before the mode switches, and is checked again at the
        // end.
        ListView list = (ListView) main.getBookShelfView().findViewById(R.id.local_listview);

        // Each call reopens the menu. The preference and toast expected after each item are
        // checked right away, before the next item is tapped.
        menu(launcher, main, 46);
        assertTrue(AppConfig.isNightMode());
        menu(launcher, main, 89);
        assertTrue(AppConfig.isEyeProtectionOn());
        assertEquals(main.getString(R.string.eye_protection_open), ShadowToast.getTextOfLatestToast());
        // With grid mode off, the list view's adapter is a HeaderViewListAdapter, the wrapper
        // ListView uses when it has headers or footers. The wrapped adapter must be this package's
        // ListAdapter, because android.widget.ListAdapter is not imported here.
        menu(launcher, main, 90);
        assertFalse(AppConfig.isGridMode());
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ListAdapter);
        assertEquals(Arrays.asList("The Salt Road"), texts(main.getBookShelfView(), R.id.book_name));
    }

    @Test
    public void aLongPressOnEyeProtectionOpensItsSettings() throws Exception {
        LocalMainActivity main = launcher.startOnShelf();
        // The menu is opened by hand here because the item gets a long press, which menu() does
        // not offer.
        main.getBookShelfView().findViewById(R.id.titlebar_button_menu).performClick();
        launcher.settle();
        GridView grid = (GridView) main.getBookShelfView().findViewById(R.id.menu_conent_girdview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Integer.valueOf(89).equals(((Object[]) grid.getChildAt(i).getTag())[0])) {
                // The long-click listener is called directly for every item tagged 89. If no item
                // matches, no settings intent is started and the loop below runs into null.
                grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
            }
        }
        // Other started intents are skipped up to the settings page. If none comes,
        // getNextStartedActivity returns null and the loop ends with a NullPointerException.
        Intent settings = shadowOf(main).getNextStartedActivity();
        while (!EyeProtectionSettingPage.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(main).getNextStartedActivity();
        }
        // The page is built from the captured intent. Its switch turns on the same AppConfig
        // preference the menu reads.
        EyeProtectionSettingPage page = Robolectric.buildActivity(EyeProtectionSettingPage.class, settings).setup().get();
        page.findViewById(R.id.eye_protection_switch).performClick();
        assertTrue(AppConfig.isEyeProtectionOn());
    }

    @Test
    public void menuRefreshShowsABookSavedSinceTheShelfWasShown() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        // This book is saved after the shelf was built, so it is absent until the refresh.
        // Afterwards it is listed first, ahead of the earlier bookmark.
        shelfBook(ContentServer.FREE_BOOK, "The Quiet Harbour");
        assertEquals(Arrays.asList("The Salt Road"), texts(main.getBookShelfView(), R.id.book_name));

        menu(launcher, main, 0);
        assertEquals(Arrays.asList("The Quiet Harbour", "The Salt Road"), texts(main.getBookShelfView(), R.id.book_name));
    }

    @Test
    public void menuImportsTheBookFilesOnTheStorage() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        // A text file is placed in a books directory under the storage root for the import to
        // find.
        File books = new File(StoragePaths.getRootPath(), "books");
        books.mkdirs();
        file(books, "Harbour Notes.txt");

        menu(launcher, main, 39);
        // The import completes later, so settle is given a condition that holds once the title
        // appears. The title is the file name without its extension.
        launcher.settle(() -> texts(main.getBookShelfView(), R.id.book_name).contains("Harbour Notes"));
        assertEquals(Arrays.asList("The Salt Road", "Harbour Notes"), texts(main.getBookShelfView(), R.id.book_name));
    }

    @Test
    public void anImportedPdfOpensInThePdfReaderAtItsFirstPage() throws Exception {
        LocalMainActivity main = launcher.startOnShelf();
        File pdf = new File(StoragePaths.getRootPath(), "books/Harbour Charts.pdf");
        pdf.getParentFile().mkdirs();
        // A two-page document is written with PDFBox and closed before the import, so the whole
        // file is on disk when it is scanned.
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.addPage(new PDPage());
        doc.save(pdf);
        doc.close();

        menu(launcher, main, 39);
        launcher.settle(() -> texts(main.getBookShelfView(), R.id.book_name).contains("Harbour Charts"));
        tap(main, "Harbour Charts");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFMainActivity.class.getName(), open.getComponent().getClassName());
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class, open).setup().get();
        // The reader fills its gallery later. Once the gallery is non-empty, it holds both pages
        // with the first one selected.
        launcher.settle(() -> reader.gallery.getCount() > 0);
        assertEquals(2, reader.gallery.getCount());
        assertEquals(0, reader.gallery.getSelectedItemPosition());
    }

    @Test
    public void menuChecksForAnUpdateAndItsPackageIsFetched() throws Exception {
        // The server offers an update before start. The URL in the upgrade intent ends with a
        // package name built from that version.
        launcher.server.offerUpdate("9.9", false);
        LocalMainActivity main = launcher.startOnShelf();

        menu(launcher, main, 85);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeDialog.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getStringExtra("update_url").endsWith("reader-9.9.apk"));

        // the reader accepts: the download service fetches the package
        UpgradeDialog dialog = Robolectric.buildActivity(UpgradeDialog.class, upgrade).setup().get();
        dialog.findViewById(R.id.upgrade_confirm_button).performClick();
        launcher.settle();
        File apk = new File(StoragePaths.getRootPath() + "/Reader_solraren/Books/"
                + HttpUtils.hashOf(upgrade.getStringExtra("update_url")) + ".apk");
        launcher.settle(() -> apk.length() > 0);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void menuDownloadsAllPausedBooks() throws Exception {
        // A finished download record is rewritten with the paused state's ordinal. The store keeps
        // the status as a string, so the ordinal is stored as text.
        DownloadInfo paused = download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1", null);
        paused.setStatus(String.valueOf(DownloadState.DOWNLOAD_PAUSE.ordinal()));
        DownloadStore.getInstance().update(paused);
        LocalMainActivity main = launcher.startOnShelf();
        // The sign-in comes after start. Until the menu item is tapped, the server has received no
        // downloadContent request.
        launcher.signInAsTourist();

        assertFalse(launcher.server.received().contains("downloadContent"));
        menu(launcher, main, 86);
        launcher.settle();
        assertTrue(launcher.server.received().contains("downloadContent"));
    }

    @Test
    public void cloudSyncBringsWhatTheAccountReadElsewhereIntoRecentlyRead() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        launcher.signInAsTourist();
        // the same account reads on another device: its reader saves the reading position
        AppHost.Replies replies = new AppHost.Replies();
        Bundle position = new Bundle();
        position.putString("contentID", ContentServer.FREE_BOOK);
        position.putString("chapterID", ContentServer.chapterId(ContentServer.FREE_BOOK, 2));
        position.putInt("position", 120);
        position.putInt("isResponse", 0);
        new AddBookmarkPresenter(launcher.app, replies).sendRequest(position);
        assertEquals(0, replies.next().arg1);

        // After the sync, the last request the server received is getNewBookmark. The recently
        // read block then shows the remote book and its chapter, while the shelf's own bookmark is
        // untouched.
        menu(launcher, main, 82);
        launcher.settle();
        View shelf = main.getBookShelfView();
        List<String> received = launcher.server.received();
        assertEquals("getNewBookmark", received.get(received.size() - 1));
        assertEquals(Arrays.asList("The Quiet Harbour"), texts(shelf, R.id.recently_read_block_content_name));
        assertEquals(Arrays.asList("Chapter 2"), texts(shelf, R.id.recently_read_block_chapter_name));
    }

    @Test
    public void aPaidAccountsMonthlyEntryLeadsToItsMonthlyPage() throws Exception {
        LocalMainActivity main = launcher.startOnShelf();
        launcher.signInAsTourist();
        // The account is marked paid on the server after sign-in, so only the sync below can bring
        // the monthly entry to the shelf.
        launcher.server.markPaid(LoginPreferences.getTouristAccount());

        // cloud sync also fetches the account's monthly list; its entry comes first on the shelf
        menu(launcher, main, 82);
        launcher.settle();
        assertEquals("Monthly", texts(main.getBookShelfView(), R.id.book_name).get(0));

        tap(main, "Monthly");
        // Tapping the monthly entry opens a CommonWebPage whose URL ends with the charged book as
        // its bid parameter.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("bid=" + ContentServer.CHARGED_BOOK));
    }
}
