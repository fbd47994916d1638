/*
 * Writes reader.db in the shape that older schema versions had, then checks that
 * TestDatabase.open() upgrades it without losing rows. oldDatabase() releases the app's handle,
 * deletes the file, opens it raw and sets the old user version. The test then creates the old
 * table, inserts rows and closes its raw handle before the upgrade reopens the file. The results
 * are read through the current stores, the same way the app reads them.
 */
package com.obletec.bplusc.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.ShelfBookmarkDao;
import com.obletec.bplusc.httpservice.crypto.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * reader.db written by an older version, opened by the app's UpgradingOpenHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgraderTest {

    /** Version 14-17 download table: one row per chapter or volume, read by position. */
    private static final String OLD_DOWNLOAD_TABLE = "CREATE TABLE download (_id INTEGER PRIMARY KEY,"
            + " CONTENT_NAME TEXT, CONTENT_TYPE TEXT, CHAPTER_ID TEXT, AUTHOR TEXT, CONTENT_ID TEXT,"
            + " COVER_PATH TEXT, FILE_SIZE INTEGER, CHAPTER_NAME TEXT, CHAPTER_URL TEXT,"
            + " CHAPTER_NUM INTEGER, FILE_PATH TEXT, DOWNLOAD_TYPE TEXT, CATALOG_ID TEXT,"
            + " CHARGE_MODE INTEGER, PROGRESS INTEGER, DOWNLOAD_URL TEXT, DESCRIPTION TEXT,"
            + " STATUS TEXT, BOOK_TYPE TEXT, EXTEND_INFO TEXT, FASCICLE_ID TEXT, FASCICLE_NAME TEXT,"
            + " UPDATE_TIME INTEGER, SAVE_PATH TEXT, READ_PROGRESS TEXT)";

    private static SQLiteDatabase oldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        // The holder opens reader.db as soon as it loads: close it and start from an empty file.
        DaoManager.release();
        context.deleteDatabase("reader.db");
        // The databases directory is created so that opening the File below finds its parent
        // directory after deleteDatabase.
        context.getDatabasePath("reader.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("reader.db"), null);
        // The user version written here is the number that an SQLiteOpenHelper compares with its
        // own to decide which upgrade steps to run.
        db.setVersion(version);
        return db;
    }

    private static void insertOldDownload(SQLiteDatabase db, String contentId, String chapterId,
            String fascicleId, String fascicleName, int state) {
        // Only the columns the upgrade checks are filled. CONTENT_TYPE is fixed to '1', the name
        // is "Book " + contentId and the path is /sdcard/Books/ + contentId. The state is written
        // as the text of its ordinal, because STATUS is a TEXT column.
        db.execSQL("INSERT INTO download (CONTENT_NAME, CONTENT_TYPE, CHAPTER_ID, CONTENT_ID,"
                + " FILE_PATH, STATUS, FASCICLE_ID, FASCICLE_NAME) VALUES (?, '1', ?, ?, ?, ?, ?, ?)",
                new Object[] {"Book " + contentId, chapterId, contentId, "/sdcard/Books/" + contentId,
                        String.valueOf(state), fascicleId, fascicleName});
    }

    @Test
    public void downloadsOfVersion15KeepTheirRowsInTheNewTables() {
        SQLiteDatabase db = oldDatabase(15);
        db.execSQL(OLD_DOWNLOAD_TABLE);
        // A serial book in two volumes and a plain book.
        insertOldDownload(db, "B1", "c1", "B1", "Volume 1", DownloadState.DOWNLOAD_FINISH.ordinal());
        insertOldDownload(db, "B1", "c2", "B1", "Volume 2", DownloadState.DOWNLOAD_FINISH.ordinal());
        // B2 has null volume columns, so it stays a plain book with its single chapter c7.
        insertOldDownload(db, "B2", "c7", null, null, DownloadState.DOWNLOAD_PAUSE.ordinal());
        // The raw handle is closed before the open helper opens the same file for the upgrade.
        db.close();

        TestDatabase.open();

        DownloadDataManager downloads = DownloadDataManager.getInstance();
        BookInfo serial = downloads.getTaskWithParts("B1");
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), serial.downloadState);
        List<String> volumes = new ArrayList<String>();
        for (DownloadChapterItem volume : serial.fascicles) {
            volumes.add(volume.fascicleName);
        }
        assertEquals("[Volume 1, Volume 2]", volumes.toString());
        BookInfo plain = downloads.getTaskByKey("B2");
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), plain.downloadState);
        assertEquals("c7", plain.chapterId);
        // Three old rows are expected to become 2 stored downloads: one for B1 carrying both
        // volumes and one for B2.
        assertEquals(2, DownloadStore.getInstance().count());
    }

    @Test
    public void shelfBookmarksOfVersion27GainTheNewColumnsAndKeepTheirRows() {
        SQLiteDatabase db = oldDatabase(27);
        // Version 27's table is today's without the two columns that 28 added.
        ShelfBookmarkDao.createTable(db, false);
        // Dropping ROAD_MAP and MSG_TYPE from today's table gives the version 27 layout that the
        // upgrade to 28 must extend.
        db.execSQL("ALTER TABLE shelfbookmark DROP COLUMN ROAD_MAP");
        db.execSQL("ALTER TABLE shelfbookmark DROP COLUMN MSG_TYPE");
        db.execSQL("INSERT INTO shelfbookmark (CONTENT_ID, CONTENT_NAME) VALUES ('S1', 'Shelf book')");
        db.close();

        TestDatabase.open();

        ShelfBookmark bookmark = ShelfBookmarkManager.getInstance().findByKey("S1");
        assertNotNull(bookmark);
        assertEquals("Shelf book", bookmark.getContentName());
        // The row was inserted while MSG_TYPE did not exist, so "0" is the value the upgrade gives
        // the column for existing rows.
        assertEquals("0", bookmark.getMsgType());
    }
}
