/*
 * Robolectric tests of the shelf itself, together with the static helpers the other shelf tests
 * import. The helpers write state straight into the stores before the launcher starts the main
 * activity: shelf bookmarks, download records, folders and files under the app's files directory.
 * Other helpers read the screen back by walking the view tree. texts gathers visible non-empty
 * TextViews with an id in depth-first order, item finds the shown BookItemLayout with a given
 * title, and find returns the first view of a class. The tests tap or long-press items, then check
 * started intents, dialogs, popups and the download manager's task states.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.FolderStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.bookshelf.folder.FolderClassifyDialog;
import com.obletec.bplusc.fasciclemanagement.FascicleActivity;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentControllerTest;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.ReaderScreen;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.web.WebTestHost;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Built anew before every test and stopped after it.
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

    /**
     * Inserts a shelf bookmark of content type "1" that points at the book's first chapter. Its
     * update time is the current clock, so a book saved later carries a later time.
     */
    static void shelfBook(String contentId, String name) {
        ShelfBookmark mark = new ShelfBookmark();
        mark.setContentId(contentId);
        mark.setContentName(name);
        mark.setContentType("1");
        mark.setChapterId(ContentServer.chapterId(contentId, 1));
        mark.setUpdateTime(System.currentTimeMillis());
        ShelfBookmarkManager.getInstance().insertBookmark(mark);
    }

    /** A downloaded book as the download records keep it. */
    static DownloadInfo download(String contentId, String name, String contentType, String path) {
        // The record is stored as finished, at progress 100, with the content id as its file name.
        // The path may be null, as for the paused book in ShelfMenuTest. It may also name a file
        // that was never written, which the tests about a missing file rely on.
        DownloadInfo info = new DownloadInfo();
        info.setFileName(contentId);
        info.setBookName(name);
        info.setAuthor("Harbour Press");
        info.setContentType(contentType);
        info.setFilePath(path);
        info.setProgress(100L);
        info.setStatus(String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal()));
        info.setAddTime(System.currentTimeMillis());
        DownloadStore.getInstance().save(info);
        return info;
    }

    /** A local file as the shelf's import records it. */
    static void localFile(String path) {
        // The status is set to the path itself, not to a state ordinal. The book name is the file
        // name up to its last dot, so "notes.txt" becomes "notes". A name without a dot makes
        // substring throw, because lastIndexOf returns -1.
        File file = new File(path);
        DownloadInfo info = new DownloadInfo();
        info.setStatus(path);
        info.setPath(path);
        info.setFilePath(path);
        info.setFileName(file.getName());
        info.setBookName(file.getName().substring(0, file.getName().lastIndexOf('.')));
        info.setContentType("txt");
        info.setFileSize(file.length());
        info.setProgress(0L);
        info.setAddTime(System.currentTimeMillis());
        DownloadStore.getInstance().save(info);
    }

    /**
     * Writes a short UTF-8 text starting with "Chapter 1" and returns its path. An existing file
     * is overwritten, and try-with-resources closes the stream even if the write fails.
     */
    static String file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Chapter 1\nThe harbour was quiet.\n".getBytes("UTF-8"));
        }
        return file.getPath();
    }

    /** Taps the shelf item (book or folder) with this name. */
    static void tap(LocalMainActivity main, String name) {
        // item looks only at shown views, so a book inside a closed popup or a hidden tab is not
        // found, and the assertion message names the missing title.
        BookItemLayout item = item(main.getBookShelfView(), name);
        assertNotNull(name, item);
        item.performClick();
    }

    /**
     * Depth-first search in child order. A shown BookItemLayout matches when one of its visible
     * book_name texts equals name exactly; a substring is not enough. The first match in view
     * order is returned, and null if there is none.
     */
    static BookItemLayout item(View view, String name) {
        if (view instanceof BookItemLayout && view.isShown()) {
            if (texts(view, R.id.book_name).contains(name)) {
                return (BookItemLayout) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookItemLayout found = item(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Titles come back in view-tree order, which the list-equality assertions take as display
     * order.
     */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        collect(root, id, found);
        return found;
    }

    /**
     * A view is counted only if its id matches and it is a shown TextView with non-empty text.
     * Children are still visited after a match. Passing View.NO_ID collects every shown id-less
     * text, which the folder dialog check uses.
     */
    private static void collect(View view, int id, List<String> found) {
        if (view.getId() == id && view instanceof TextView && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void shelfShowsTheBooksOfTheDatabaseUnderTheRecentlyReadBlock() {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        // A system bookmark with a last-read time feeds the recently read block but is not a shelf
        // bookmark, so only the charged book appears among the book names.
        SystemBookmark read = new SystemBookmark();
        read.setContentId(ContentServer.FREE_BOOK);
        read.setContentName("The Quiet Harbour");
        read.setContentType("1");
        read.setChapterName("Chapter 2");
        read.setUpdateTime(System.currentTimeMillis());
        read.setLastReadTime(System.currentTimeMillis());
        SystemBookmarkManager.getInstance().insertBookmark(read);

        LocalMainActivity main = launcher.startOnShelf();

        View shelf = main.getBookShelfView();
        assertEquals(Arrays.asList("The Quiet Harbour"), texts(shelf, R.id.recently_read_block_content_name));
        assertEquals(Arrays.asList("The Salt Road"), texts(shelf, R.id.book_name));
    }

    @Test
    public void tappingABookOpensItInTheReaderForItsKind() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        File dir = launcher.app.getFilesDir();
        // a downloaded package, kept unzipped beside its zip name
        new File(dir, "400001").mkdirs();
        // The record names a zip file that is never written. The reader is expected to get the
        // directory path without ".zip".
        download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1", new File(dir, "400001.zip").getPath());
        // Content type "2" with a real file opens the volume list instead of a reader.
        download("500001", "Harbour Comics", "2", file(dir, "500001.zip"));
        // An imported text file shows on the shelf as "notes" and opens in LocalBookReader with
        // its full path.
        localFile(file(dir, "notes.txt"));
        LocalMainActivity main = launcher.startOnShelf();

        // Each tap is read back with its own getNextStartedActivity, so the intents come out in
        // the order of the taps.
        tap(main, "The Salt Road");
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), online.getComponent().getClassName());
        assertEquals(ContentServer.CHARGED_BOOK, online.getStringExtra("CONTENT_ID_TAG"));

        tap(main, "The Quiet Harbour");
        Intent downloaded = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), downloaded.getComponent().getClassName());
        assertEquals(new File(dir, "400001").getPath(), downloaded.getStringExtra("PATH"));

        tap(main, "notes");
        Intent local = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), local.getComponent().getClassName());
        assertEquals(new File(dir, "notes.txt").getPath(), local.getStringExtra(LocalBookReader.filePathKey));

        tap(main, "Harbour Comics");
        Intent volumes = shadowOf(main).getNextStartedActivity();
        assertEquals(FascicleActivity.class.getName(), volumes.getComponent().getClassName());
        assertEquals("500001", ((BookInfo) volumes.getSerializableExtra("DownloadData")).contentId);
        // the volume list's catalogue opens the book's chapter list
        FascicleActivity list = Robolectric.buildActivity(FascicleActivity.class, volumes).setup().get();
        list.findViewById(R.id.titlebar_button_catalog).performClick();
        Intent chapters = shadowOf(list).getNextStartedActivity();
        assertEquals(BookChapterList.class.getName(), chapters.getComponent().getClassName());
        assertEquals("500001", chapters.getStringExtra("CONTENT_ID_TAG"));
    }

    @Test
    public void aBookOpensAgainWhereItsReaderWasLeft() throws Exception {
        LocalMainActivity main = launcher.startSignedIn();
        // The reader screen is tied to the launcher's server, so the text it shows comes from
        // there.
        ReaderScreen reader = ReaderScreen.with(launcher.server);

        // The book is opened from the shelf's intent and moved forward twice to chapter 1,
        // paragraph 3, then left. Opening it again from the shelf must show the same text, so the
        // shelf passes on the position that was reached.
        tap(main, "The Salt Road");
        reader.open(shadowOf(main).getNextStartedActivity());
        reader.forward();
        reader.forward();
        assertTrue(reader.shownText(), reader.shownText().contains("chapter 1, paragraph 3"));
        reader.leave();

        tap(main, "The Salt Road");
        reader.open(shadowOf(main).getNextStartedActivity());
        assertTrue(reader.shownText(), reader.shownText().contains("chapter 1, paragraph 3"));
    }

    @Test
    public void aFreeBookTheDownloadServiceFetchedIsOnTheShelfAndOpensInItsReader() throws Exception {
        LocalMainActivity main = launcher.startOnShelf();
        // The download service fetches the free book. After settle the book is on the shelf, and
        // its reader's first page summary starts with "Chapter 1".
        DownloadContentControllerTest.startBookDownload(main, ContentServer.FREE_BOOK, "The Quiet Harbour", "0");
        launcher.settle();

        tap(main, "The Quiet Harbour");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), opened.getComponent().getClassName());
        LocalBookReader reader = Robolectric.buildActivity(LocalBookReader.class, opened).setup().get();
        launcher.settle();
        ContentDisplayView page = find(reader.getWindow().getDecorView(), ContentDisplayView.class);
        assertTrue(page.getPageSummary().startsWith("Chapter 1"));
    }

    /**
     * Returns the root itself when it is of the type, otherwise the first match depth-first, or
     * null if there is none. Unlike item, it ignores visibility.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Downloaded again, the book keeps its name on the shelf; a tap pauses it, another goes on. */
    @Test
    public void tappingABookWhoseFileIsGoneOffersItsDownloadToASignedInReader() throws Exception {
        // The record names a zip file that does not exist, so every tap offers to download the
        // book again.
        download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1",
                new File(launcher.app.getFilesDir(), "400001.zip").getPath());
        LocalMainActivity main = launcher.startOnShelf();

        // Without a sign-in, confirming the offer shows only the can-not-download toast.
        tap(main, "The Quiet Harbour");
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        assertEquals(main.getString(R.string.can_not_download), ShadowToast.getTextOfLatestToast());

        launcher.signInAsTourist();
        // The server holds downloads, so the task can be caught while it runs. The dispatcher is
        // settled between steps, so each tap acts on the state the previous step left. The tap
        // made during the held download pauses the task, and after the release it stays paused.
        launcher.server.holdDownloads();
        tap(main, "The Quiet Harbour");
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        AppHost.settle(launcher.app, "DOWNLOAD_DISPATCHER");
        launcher.server.awaitHeldDownload();
        AppHost.settle(launcher.app, "DOWNLOAD_DISPATCHER");
        tap(main, "The Quiet Harbour");
        AppHost.settle(launcher.app, "DOWNLOAD_DISPATCHER");
        launcher.server.releaseDownloads();
        launcher.settle();
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(),
                DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK).downloadState);

        // Another tap resumes the task. idleUntil repeats AppHost.idle until the task reports
        // finished. The file at the task's path then holds the book up to chapter 3, paragraph 3.
        tap(main, "The Quiet Harbour");
        WebTestHost.idleUntil(() -> {
            AppHost.idle(launcher.app);
            return DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK).downloadState
                    == DownloadState.DOWNLOAD_FINISH.ordinal();
        });
        BookInfo book = DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), book.downloadState);
        assertTrue(new String(Files.readAllBytes(new File(book.filePath).toPath()), "UTF-8").contains("chapter 3, paragraph 3"));
    }

    @Test
    public void longPressShowsTheBookDetailsToShareMoveIntoAFolderOrDelete() throws Exception {
        // the recommended books that the start puts on the empty shelf
        LocalMainActivity main = launcher.startOnShelf();

        // The shelf starts with no seeded books, and the recommended books put on it at start-up
        // supply these titles. The details dialog shows the long-pressed title, and its share row
        // opens a ShareDialog, which is dismissed before the next step.
        Dialog details = longPress(main, "The Salt Road");
        assertEquals("The Salt Road", ((TextView) details.findViewById(R.id.bookname)).getText().toString());
        details.findViewById(R.id.share_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // the first folder: its name is offered, the book moves into it
        longPress(main, "The Salt Road").findViewById(R.id.folder_layout).performClick();
        // With no folder yet, moving a book opens FolderClassifyDialog. Confirming creates the
        // folder, whose name is read from the store, and the shelf lists the folder first.
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof FolderClassifyDialog);
        create.findViewById(R.id.reader_dialog_positive).performClick();
        launcher.settle();
        String folder = ((FolderInfo) FolderStore.getInstance().loadAll().get(0)).getName();
        assertEquals(Arrays.asList(folder, "The Quiet Harbour", "Lanterns on the Pier"),
                texts(main.getBookShelfView(), R.id.book_name));

        // Delete, once confirmed, removes the entry from the shelf. The shelf bookmark is then
        // checked as gone under the WHOLE_BOOK key.
        longPress(main, "Lanterns on the Pier").findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        launcher.settle();
        assertEquals(Arrays.asList(folder, "The Quiet Harbour"), texts(main.getBookShelfView(), R.id.book_name));
        assertFalse(ShelfBookmarkManager.getInstance().existsByKey(ContentServer.WHOLE_BOOK));
    }

    @Test
    public void searchFindsTheShelfBooksByNameAndOpensOne() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        shelfBook(ContentServer.FREE_BOOK, "The Quiet Harbour");
        LocalMainActivity main = launcher.startOnShelf();

        // The search button opens a LocalSearchBarPopup. The query "SALT" finds "The Salt Road",
        // so matching ignores case.
        main.getBookShelfView().findViewById(R.id.titlebar_button_search).performClick();
        launcher.settle();
        LocalSearchBarPopup search = (LocalSearchBarPopup) shadowOf(launcher.app).getLatestPopupWindow();
        assertTrue(search.isShowing());
        View page = search.getContentView();
        ((EditText) page.findViewById(R.id.search_text)).setText("SALT");
        launcher.settle();
        assertEquals(Arrays.asList("The Salt Road"), texts(page, R.id.book_name));

        GridView results = (GridView) page.findViewById(R.id.offline_gridview);
        // Tapping the first result opens the online reader for the charged book.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.CHARGED_BOOK, reader.getStringExtra("CONTENT_ID_TAG"));

        ((EditText) page.findViewById(R.id.search_text)).setText("ocean");
        // A query matching no title shows the not_search view.
        launcher.settle();
        assertTrue(page.findViewById(R.id.not_search).isShown());
    }

    static Dialog longPress(LocalMainActivity main, String name) {
        // If item finds nothing it returns null, and performLongClick then throws rather than
        // failing an assertion. The latest dialog must be a shown BookDetailDialog.
        item(main.getBookShelfView(), name).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BookDetailDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A shelf folder holding this downloaded book. */
    static void folder(String key, String name, DownloadInfo book) {
        // The book is linked to the folder by the folder's name, through its section field, not by
        // key. update expects a record that is already saved, as download leaves it.
        FolderInfo folder = new FolderInfo();
        folder.setKey(key);
        folder.setName(name);
        FolderStore.getInstance().save(folder);
        book.setSection(name);
        DownloadStore.getInstance().update(book);
    }

    @Test
    public void tappingAFolderOpensItsBooksAndALongPressTakesOneBackOut() throws Exception {
        // Each folder holds one download, so the shelf shows only the two folders, in the order
        // they were made.
        folder("f1", "Holiday", download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1",
                file(launcher.app.getFilesDir(), "400001.zip")));
        folder("f2", "Work", download("500001", "Harbour Comics", "2", file(launcher.app.getFilesDir(), "500001.zip")));
        LocalMainActivity main = launcher.startOnShelf();
        assertEquals(Arrays.asList("Holiday", "Work"), texts(main.getBookShelfView(), R.id.book_name));

        // Tapping a folder opens a LocalFolderPopupWindow that lists only that folder's book.
        tap(main, "Holiday");
        launcher.settle();
        LocalFolderPopupWindow popup = (LocalFolderPopupWindow) shadowOf(launcher.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("The Quiet Harbour"), texts(popup.getContentView(), R.id.book_name));

        // its own folder is left out of the list; taken out of it, the book stands on the shelf
        item(popup.getContentView(), "The Quiet Harbour").performLongClick();
        // The details of the book inside the popup open the folder choice list. It holds its
        // title, the other folder, create and move-out, but not the book's own folder. Passing
        // View.NO_ID reads these id-less rows in order.
        ShadowDialog.getLatestDialog().findViewById(R.id.folder_layout).performClick();
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList(main.getString(R.string.folder_select_title), "Work",
                main.getString(R.string.folder_create), main.getString(R.string.folder_move_out)),
                texts(list, View.NO_ID));
        // The move-out row is found by its text. Clicking it puts the book back on the shelf after
        // the remaining folder.
        ArrayList<View> out = new ArrayList<View>();
        list.findViewsWithText(out, main.getString(R.string.folder_move_out), View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        launcher.settle();
        assertEquals(Arrays.asList("Work", "The Quiet Harbour"), texts(main.getBookShelfView(), R.id.book_name));
    }

    /** Inside a folder too: the new record keeps the book's name, type and folder, and it opens. */
    @Test
    public void aBookWhoseFileIsGoneDownloadsAgainIntoItsFolderWithItsName() throws Exception {
        // The book in the folder names a zip that does not exist, so opening it offers a new
        // download.
        folder("f1", "Travel", download(ContentServer.FREE_BOOK, "The Quiet Harbour", "1",
                new File(launcher.app.getFilesDir(), "400001.zip").getPath()));
        LocalMainActivity main = launcher.startSignedIn();

        tap(main, "Travel");
        launcher.settle();
        LocalFolderPopupWindow popup = (LocalFolderPopupWindow) shadowOf(launcher.app).getLatestPopupWindow();
        // Confirming the offer starts the download. The wait checks for null because the new task
        // may not exist yet when idling begins.
        item(popup.getContentView(), "The Quiet Harbour").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        WebTestHost.idleUntil(() -> {
            AppHost.idle(launcher.app);
            BookInfo task = DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK);
            return task != null && task.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal();
        });
        launcher.settle();
        BookInfo book = DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK);
        // The new record keeps the book's name, its content type "1" and the section of its
        // folder.
        assertEquals(Arrays.asList("The Quiet Harbour", "1", "Travel"),
                Arrays.asList(book.bookName, book.contentType, book.section));
        // The shelf still lists only the folder, since the book stays inside it.
        assertEquals(Arrays.asList("Travel"), texts(main.getBookShelfView(), R.id.book_name));
        // The popup's content view is still used to find the book, which now opens in
        // LocalBookReader.
        item(popup.getContentView(), "The Quiet Harbour").performClick();
        assertEquals(LocalBookReader.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
