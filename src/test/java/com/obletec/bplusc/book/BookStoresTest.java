package com.obletec.bplusc.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookmarkMerger;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.daoframework.ImageInfo;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * The book records' jobs, through the stores in the order the download service, the bookshelf, the
 * readers and the bookmark sync call them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoresTest {

    private DownloadDataManager downloads;

    @Before
    public void openDatabase() {
        TestDatabase.open();
        downloads = DownloadDataManager.getInstance();
    }

    @Test
    public void downloadRecordIsSavedSetToFinishAndFoundByContentId() {
        // DownloadRequestCallback, DOWNLOAD_START: a book not stored yet is inserted.
        BookInfo book = new BookInfo();
        book.contentId = "600123";
        book.contentType = "1";
        assertNull(downloads.findByContentAndChapter(book.contentId, null));
        book.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
        book.id = (int) downloads.insertTask(book);

        // DownloadServiceCallback, once RequestDispatcher has the file: the stored row takes the
        // finished state.
        book.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        BookInfo stored = downloads.findByContentAndChapter(book.contentId, book.chapterId);
        book.id = stored.id;
        downloads.updateTask(book);

        // The reader and the bookshelf look the book up by its content id.
        BookInfo found = downloads.getTaskByKey("600123");
        assertEquals("600123", found.contentId);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), found.downloadState);
    }

    @Test
    public void bookWithItsVolumesIsStoredAndListed() {
        BookInfo book = new BookInfo();
        book.contentId = "700001";
        for (String name : new String[] {"Volume 1", "Volume 2"}) {
            DownloadChapterItem volume = new DownloadChapterItem();
            volume.fascicleId = book.contentId;
            volume.fascicleName = name;
            volume.fascicleUrl = "http://books.example/700001/" + name.charAt(7) + ".zip";
            book.fascicles.add(volume);
        }
        // DownloadRequestCallback, DOWNLOAD_START_FASCICLE, for a book not stored yet.
        downloads.insertTaskWithParts(book);

        // The service merges new volumes into this list; the bookshelf lists them by content id.
        BookInfo listed = downloads.getTaskWithParts("700001");
        assertEquals(Arrays.asList("Volume 1", "Volume 2"), names(listed.fascicles));
        assertEquals(Arrays.asList("Volume 1", "Volume 2"), names(downloads.getPartsByKey("700001")));
    }

    @Test
    public void shelfAndSystemBookmarksAreReplacedByTheMergedLists() {
        SystemBookmarkManager.getInstance().insertBookmark(systemBookmark("A", "Chapter 1", 1000000L));
        SystemBookmarkManager.getInstance().insertBookmark(systemBookmark("B", "Chapter 4", 1000000L));
        ShelfBookmarkManager.getInstance().insertBookmark(shelfBookmark("A", "Chapter 1", 1000000L));

        // The server has A read two minutes later and C, which this phone has not seen.
        BookmarkMerger merger = new BookmarkMerger();
        merger.mergeBooks(new ArrayList(Arrays.asList(systemBookmark("A", "Chapter 9", 1120000L),
                systemBookmark("C", "Chapter 2", 1000000L))));
        merger.mergeBookmarks(new ArrayList(Arrays.asList(shelfBookmark("C", "Chapter 2", 1000000L))));

        TreeMap<String, String> history = new TreeMap<String, String>();
        for (Object o : SystemBookmarkManager.getInstance().queryRecent()) {
            history.put(((SystemBookmark) o).getContentId(), ((SystemBookmark) o).getChapterName());
        }
        assertEquals("{A=Chapter 9, B=Chapter 4, C=Chapter 2}", history.toString());
        TreeMap<String, String> shelf = new TreeMap<String, String>();
        for (Object o : ShelfBookmarkManager.getInstance().queryRecent()) {
            shelf.put(((ShelfBookmark) o).getContentId(), ((ShelfBookmark) o).getChapterName());
        }
        assertEquals("{A=Chapter 1, C=Chapter 2}", shelf.toString());
    }

    @Test
    public void shelfBookmarkWithoutTagHandsItsDetailsToTheFinishedDownload() {
        DownloadInfo record = new DownloadInfo();
        record.setPath("800001");
        record.setStatus(String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal()));
        DownloadStore.getInstance().save(record);
        ShelfBookmark bookmark = shelfBookmark("800001", "Chapter 3", 1000000L);
        bookmark.setContentType("1");
        bookmark.setSourceId("S7");
        bookmark.setMark("1");
        ShelfBookmarkManager.getInstance().insertBookmark(bookmark);

        // BookmarkSyncThread: the shelf bookmark gives way to the download record.
        new BookmarkMerger().syncAll();

        assertNull(ShelfBookmarkManager.getInstance().findByKey("800001"));
        // a new session reads the stored row, not the entity the merge changed
        TestDatabase.open();
        DownloadInfo synced = DownloadStore.getInstance().findByPath("800001");
        assertEquals("S7", synced.getSourceId());
        assertEquals("1", synced.getLocked());
    }

    @Test
    public void folderIsAddedUnderAFreeNameAndRemoved() {
        // FolderClassifyDialog proposes a free name and saves the folder; FolderOptionDialog
        // removes it.
        BookShelfDao shelf = BookShelfDao.getInstance();
        String name = shelf.makeUniqueName("Novels");
        assertFalse(shelf.existsRecord(name));
        shelf.saveRecord(new FolderInfo(shelf.generateUniqueId(), name));

        assertTrue(shelf.existsRecord("Novels"));
        assertEquals("Novels1", shelf.makeUniqueName("Novels"));
        FolderInfo folder = (FolderInfo) shelf.getRecords().get(0);
        assertEquals("Novels", folder.getName());

        shelf.deleteRecordById(folder.getKey());
        assertTrue(shelf.getRecords().isEmpty());
    }

    @Test
    public void welcomeImagesAreSavedAndRead() {
        // LoginPagePresenter replaces the stored images with the ones the server names.
        List images = new ArrayList();
        for (String id : new String[] {"11", "12"}) {
            ImageInfo image = new ImageInfo();
            image.setImageId(id);
            image.setImage("http://images.example/welcome" + id + ".png");
            image.setImageLink("http://books.example/" + id);
            images.add(image);
        }
        WelcomeInfoManager.getInstance().deleteAll();
        WelcomeInfoManager.getInstance().insertAll(images);

        // LocalMainActivity and WelcomePageView read them back.
        List read = WelcomeInfoManager.getInstance().queryAll();
        assertEquals(2, read.size());
        ImageInfo first = (ImageInfo) read.get(0);
        assertEquals("http://images.example/welcome11.png", first.getImageUrl());
        assertEquals("http://books.example/11", first.getLinkUrl());
    }

    private static List<String> names(List volumes) {
        List<String> names = new ArrayList<String>();
        for (Object o : volumes) {
            names.add(((DownloadChapterItem) o).fascicleName);
        }
        return names;
    }

    private static SystemBookmark systemBookmark(String contentId, String chapter, long time) {
        SystemBookmark bookmark = new SystemBookmark(contentId);
        bookmark.setChapterName(chapter);
        // the read time, as the server's reply sets it (SystemAndUserBookmarkParser)
        bookmark.setTime(time);
        return bookmark;
    }

    private static ShelfBookmark shelfBookmark(String contentId, String chapter, long time) {
        ShelfBookmark bookmark = new ShelfBookmark(contentId);
        bookmark.setChapterName(chapter);
        bookmark.setUpdateTime(time);
        return bookmark;
    }
}
