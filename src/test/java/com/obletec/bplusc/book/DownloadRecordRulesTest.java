/*
 * Tests for the rules DownloadDataManager's download records rely on. Each test opens the test
 * database, stores BookInfo records through the manager, and reads them back with SQL conditions
 * built from DownloadDao column names, whose "?" placeholders take the caller's values in order. A
 * record's contentId is found again through the Path column, so every lookup by key goes through
 * that column. The remaining tests check that a stored state comes back unchanged and can be
 * overwritten, that an md5 survives an update, that a URL's suffix is read correctly, and that
 * DownloadStore.resetProgress clears a record.
 */
package com.obletec.bplusc.book;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.httpservice.crypto.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules the download records rest on: conditions with the caller's values, the stored
 * DownloadState ordinal, and resetting a record's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRecordRulesTest {

    /**
     * Fetched again in every set-up, right after the database is opened.
     */
    private DownloadDataManager downloads;

    @Before
    public void openDatabase() {
        // Several tests count the rows that match, such as exactly two unfinished records, so each
        // test must start from the database this call opens and not from rows left by another
        // test.
        TestDatabase.open();
        downloads = DownloadDataManager.getInstance();
    }

    /**
     * Stores the state as its ordinal, which is how the column holds it, and keeps the returned
     * row id in book.id (cast to int) so later reads and updates by id reach this row.
     */
    private BookInfo insert(String contentId, DownloadState state) {
        BookInfo book = new BookInfo();
        book.contentId = contentId;
        book.downloadState = state.ordinal();
        book.id = (int) downloads.insertTask(book);
        return book;
    }

    @Test
    public void conditionsFindKeysHoldingAQuoteOrADot() {
        // The apostrophe would end a quoted SQL literal if the key were written into the condition
        // text, so this only matches when the key travels as a bound argument.
        String key = "/sdcard/Books/Tom's Diary.txt";
        insert(key, DownloadState.DOWNLOAD_FINISH);
        // One placeholder, filled by the single value in the argument array that follows.
        String byKey = DownloadDao.Properties.Path.columnName + " = ? ";

        // FascicleDownloadView and LocalSearchResultFascicleActivity.
        List tasks = downloads.queryTasks(byKey, new String[] {key}, DownloadDao.Properties.SortOrder.columnName, false);
        assertEquals(1, tasks.size());
        // DownloadContentController, before a download starts.
        List withParts = downloads.queryTasksWithParts(byKey, new String[] {key}, null);
        // The lookup with parts must also return the key unchanged in contentId.
        assertEquals(1, withParts.size());
        assertEquals(key, ((BookInfo) withParts.get(0)).contentId);
    }

    @Test
    public void conditionsFindAKeyHoldingAQuestionMarkBeforeAnotherValue() {
        // The key's own "?" comes before the condition's second placeholder, so the status
        // argument must still pair with the second "?" of the condition and not with the one
        // inside the value.
        String key = "/sdcard/Books/Why?.txt";
        insert(key, DownloadState.DOWNLOAD_FINISH);
        String byKeyAndState = DownloadDao.Properties.Path.columnName + " = ? and "
                + DownloadDao.Properties.Status.columnName + " = ?";
        // The status is passed as the ordinal written as a string, to match how insert stored it.
        String[] args = {key, String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal())};

        List tasks = downloads.queryTasks(byKeyAndState, args, null, false);
        assertEquals(1, tasks.size());
        List withParts = downloads.queryTasksWithParts(byKeyAndState, args, null);
        assertEquals(1, withParts.size());
        assertEquals(key, ((BookInfo) withParts.get(0)).contentId);
    }

    @Test
    public void aRecordStoredAgainUnderItsKeyIsListedOnceWithItsParts() {
        // the first record (sorted first) with one part, then a second record under the same key marked "1"
        BookInfo first = new BookInfo();
        first.contentId = "701";
        first.ordered = true;
        DownloadChapterItem part = new DownloadChapterItem();
        part.fascicleId = "701";
        part.fascicleName = "Volume 1";
        first.fascicles.add(part);
        // Stores the record together with its single part.
        downloads.insertTaskWithParts(first);
        BookInfo again = new BookInfo();
        again.contentId = "701";
        again.coverUrl = "1";
        // A second row under the same key, stored without parts.
        downloads.insertTask(again);

        List<BookInfo> all = downloads.getAllTasks();
        // Both rows share one key, yet the list holds one entry, carrying the first record's
        // single part.
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).fascicles.size());
        List<BookInfo> byKey = downloads.queryTasksWithParts(DownloadDao.Properties.Path.columnName + " = ? ",
                new String[] {"701"}, null);
        assertEquals(1, byKey.size());
        assertEquals(1, byKey.get(0).fascicles.size());
    }

    @Test
    public void aRecordReadByIdAndSavedBackKeepsItsMd5() {
        BookInfo book = new BookInfo();
        book.contentId = "702";
        // The md5 is set only here. The update below starts from the object read by id, so the
        // value survives only if that read carried it.
        book.md5 = "9e107d9d372bb6826bd81d3542a419d6";
        book.id = (int) downloads.insertTask(book);

        BookInfo read = downloads.getTaskById(book.id);
        read.progress = 40;
        downloads.updateTask(read);

        assertEquals("9e107d9d372bb6826bd81d3542a419d6", downloads.getTaskByKey("702").md5);
    }

    @Test
    public void unfinishedDownloadsAreFoundInTheirStoredStatesAndPaused() {
        insert("801", DownloadState.DOWNLOAD_STARTING);
        insert("802", DownloadState.DOWNLOAD_WAIT);
        // The condition below leaves out only this finished record, so exactly 801 and 802 come
        // back.
        insert("803", DownloadState.DOWNLOAD_FINISH);

        // LocalMainActivity.pauseDownloads, sorted by the column it names.
        List<BookInfo> books = downloads.queryTasks(DownloadDao.Properties.Status.columnName + " <> 3 ", null,
                DownloadDao.Properties.AddTime.columnName, false);
        assertEquals(2, books.size());
        for (BookInfo book : books) {
            // Each record comes back in the state it was stored in before it is switched to paused
            // and saved.
            assertEquals("801".equals(book.contentId) ? DownloadState.DOWNLOAD_STARTING.ordinal()
                    : DownloadState.DOWNLOAD_WAIT.ordinal(), book.downloadState);
            book.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
            downloads.updateTask(book);
        }

        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), downloads.getTaskByKey("801").downloadState);
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), downloads.getTaskByKey("802").downloadState);
        // The finished record was never selected, so it keeps its state.
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), downloads.getTaskByKey("803").downloadState);
    }

    @Test
    public void aUrlsSuffixIsItsExtensionThoughItsHostHasDots() {
        // The host's dots come before the file name's, so only the text after the last dot,
        // "epub", is the suffix.
        assertEquals("epub", SqlUtil.getSuffix("http://books.example.com/400001.epub"));
    }

    @Test
    public void resetProgressClearsTheRecord() {
        // Every field is given a value that differs from what the reset leaves, so the assertions
        // below can only pass if the reset wrote them.
        BookInfo book = new BookInfo();
        book.contentId = "901";
        book.description = "read to page 40";
        book.language = "zh";
        book.totalSize = 2048;
        book.id = (int) downloads.insertTask(book);

        // The reset takes the row id as a string, not the content key.
        DownloadStore.getInstance().resetProgress(String.valueOf(book.id));
        BookInfo reset = downloads.getTaskById(book.id);
        assertEquals("", reset.description);
        assertEquals("", reset.language);
        // Text fields are cleared to empty strings and the size becomes -1.
        assertEquals(-1, reset.totalSize);
    }
}
