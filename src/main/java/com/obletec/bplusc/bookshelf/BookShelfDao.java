/*
 * Maps the download, fascicle, folder and bookmark stores into BookInfo lists for the bookshelf,
 * and writes shelf edits back to those stores. The download loaders (loadBookshelfItems,
 * loadRelatedItems, getBookInfo) copy each DownloadInfo field by field. They parse numeric strings
 * with a fallback of 0 and pick coverUrl from quality or md5. loadLocalBooks and getBooks do the
 * same for shelf and system bookmarks. Deleting a book removes the download row, then the fascicle
 * files and rows, then the type-dependent cache. The shared instance comes from
 * BookShelfDaoHolder, and the downloadState code picks finished downloads in lookups.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.FascicleStore;
import com.obletec.bplusc.book.FolderStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.tracklog.DownloadBookTrackLogTask;
import com.obletec.bplusc.bookshelf.tracklog.ShelfBookmarkTrackLogTask;
import com.obletec.bplusc.cache.CacheCleaner;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.daoframework.FascicleDao;
import com.obletec.bplusc.daoframework.FascicleInfo;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.BookTagProvider;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 执行书架的数据库操作
 */
public class BookShelfDao
{
    /**
     * Ordinal of DOWNLOAD_FINISH. Its string form is the status code passed to the
     * finished-download lookups, and it is also the fallback when a record's status text is not a
     * number.
     */
    private int downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();

    /**
     * Shared manager that getBookStatus and getBookFlag hand their BookInfo to.
     */
    private DownloadDataManager dataManager = DownloadDataManager.getInstance();

    /**
     * Package-private so BookShelfDaoHolder can build the shared instance; DatabaseHelper is
     * initialised here, before any store call this class makes.
     */
    BookShelfDao()
    {
        DatabaseHelper.init(DeviceInfo.getInstance());
    }

    /**
     * The holder's static field is built when the holder class is first initialised, which happens
     * on the first call here; the JVM runs that initialisation once even across threads.
     */
    public static BookShelfDao getInstance()
    {
        return BookShelfDaoHolder.INSTANCE;
    }

    /**
     * 重置数据
     */
    protected void reset()
    {
    }

    /**
     * 是否是专区、套餐Data
     *
     * @param type 类型
     * @return
     */
    public boolean isSpecialType(String type)
    {
        // A null type returns false, because the constant strings sit on the left of equals.
        return "1".equals(type) || "3".equals(type);
    }

    /**
     * 获取查询的下载列表
     * 
     * @param retType
     *            类型（未使用）
     * @return 本地书籍数据
     */
    public List loadBookshelfItems(int retType)
    {
        // retType is never read; the result depends only on what the store returns.
        List retList = new ArrayList();

        // 取得下载完成的图书列表
        List downloadPrivalList = DownloadStore.getInstance().loadNotSevenState();

        // A null store result yields an empty list and no track-log task.
        if (downloadPrivalList != null)
        {
            int count = downloadPrivalList.size();
            for (int i = 0; i < count; i++)
            {
                BookInfo bookItem = new BookInfo();
                bookItem.contentId = ((DownloadInfo) downloadPrivalList.get(i)).getFileName();
                // type is filled from the record's cover-url column, while coverUrl itself is
                // computed further down from quality or md5.
                bookItem.type = ((DownloadInfo) downloadPrivalList.get(i)).getCoverUrl();
                bookItem.bookName = ((DownloadInfo) downloadPrivalList.get(i)).getBookName();
                bookItem.contentType = ((DownloadInfo) downloadPrivalList.get(i)).getContentType();
                // Status is stored as text; a value that is not a number falls back to the
                // finished ordinal.
                bookItem.downloadState = StringUtil.toIntOrDefault(((DownloadInfo) downloadPrivalList.get(i)).getStatus(), downloadState);
                // Duplicates are dropped by contentId only for non-special types, and the first
                // record wins. Special types and records with an empty contentId are always kept.
                if (!isSpecialType(bookItem.type))
                {
                    boolean found = false;
                    if (!TextUtils.isEmpty(bookItem.contentId))
                    {
                        int retListSize = retList.size();
                        for (int j = 0; j < retListSize; j++)
                        {
                            // The scan keeps going after a match, since found only has to become
                            // true once; the check costs time growing with the square of the list
                            // size.
                            if (bookItem.contentId.equals(((BookInfo) retList.get(j)).contentId))
                            {
                                found = true;
                            }
                        }
                    }
                    if (found)
                    {
                        continue;
                    }
                }
                // A null id becomes 0, and removeBookRecord later uses this value as the row id in
                // its delete condition.
                bookItem.id =
                        ((DownloadInfo) downloadPrivalList.get(i)).getId() == null ? 0
                                : ((DownloadInfo) downloadPrivalList.get(i)).getId().intValue();
                bookItem.bookId = ((DownloadInfo) downloadPrivalList.get(i)).getBookId();
                try
                {
                    // nameValue holds the book name parsed as an int; a non-numeric or null name
                    // throws inside the try, prints the stack trace and leaves 0.
                    bookItem.nameValue =
                            Integer.valueOf(((DownloadInfo) downloadPrivalList.get(i))
                                    .getBookName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    bookItem.nameValue = 0;
                }
                // A null file size is read as 0.
                bookItem.fileSize =
                        ((DownloadInfo) downloadPrivalList.get(i)).getFileSize() == null ? 0 : ((DownloadInfo) downloadPrivalList.get(i)).getFileSize();
                bookItem.author = ((DownloadInfo) downloadPrivalList.get(i)).getAuthor();
                bookItem.authorInfo = bookItem.author;
                bookItem.progress = ((DownloadInfo) downloadPrivalList.get(i)).getProgress();
                bookItem.filePath = ((DownloadInfo) downloadPrivalList.get(i)).getFilePath();
                bookItem.chapterId = ((DownloadInfo) downloadPrivalList.get(i)).getChapterId();
                bookItem.lastUpdate =
                        ((DownloadInfo) downloadPrivalList.get(i)).getLastUpdate() == null ? 0
                                : ((DownloadInfo) downloadPrivalList.get(i)).getLastUpdate().intValue();
                bookItem.md5 = ((DownloadInfo) downloadPrivalList.get(i)).getMd5();
                try
                {
                    // urlValue is the url text parsed as an int, with the same fall back to 0 on
                    // any parse failure.
                    bookItem.urlValue =
                            Integer.valueOf(((DownloadInfo) downloadPrivalList.get(i)).getUrl());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    bookItem.urlValue = 0;
                }
                bookItem.description = ((DownloadInfo) downloadPrivalList.get(i)).getDescription();
                bookItem.quality = ((DownloadInfo) downloadPrivalList.get(i)).getQuality();
                bookItem.language = ((DownloadInfo) downloadPrivalList.get(i)).getLanguage();
                bookItem.totalSize =
                        ((DownloadInfo) downloadPrivalList.get(i)).getTotalSize() == null ? 0
                                : ((DownloadInfo) downloadPrivalList.get(i)).getTotalSize().intValue();
                bookItem.remark = ((DownloadInfo) downloadPrivalList.get(i)).getRemark();
                bookItem.tag = ((DownloadInfo) downloadPrivalList.get(i)).getTag();
                // A null or zero count leaves BookInfo's own default in place, unlike the other
                // loaders, which copy it (null as 0).
                if (((DownloadInfo) downloadPrivalList.get(i)).getCount() != null
                        && 0 != ((DownloadInfo) downloadPrivalList.get(i)).getCount())
                {
                    bookItem.count = ((DownloadInfo) downloadPrivalList.get(i)).getCount();
                }
                bookItem.sourceName = ((DownloadInfo) downloadPrivalList.get(i)).getSourceName();
                bookItem.sourceId = ((DownloadInfo) downloadPrivalList.get(i)).getSourceId();
                // visible and order become true only for the exact string "1"; any other value,
                // null included, gives false.
                bookItem.visible = "1".equals(((DownloadInfo) downloadPrivalList.get(i)).getVisible());
                bookItem.locked = ((DownloadInfo) downloadPrivalList.get(i)).getLocked();
                bookItem.subtitle = ((DownloadInfo) downloadPrivalList.get(i)).getSubtitle();
                bookItem.section = ((DownloadInfo) downloadPrivalList.get(i)).getSection();
                bookItem.order = "1".equals(((DownloadInfo) downloadPrivalList.get(i)).getOrder());
                bookItem.rating = ((DownloadInfo) downloadPrivalList.get(i)).getRating();
                bookItem.coverUrl =
                        ("".equals(bookItem.quality) || "null".equals(bookItem.quality)
                                || null == bookItem.quality || !bookItem.quality.contains("http://")) ? bookItem.md5
                                : bookItem.quality;
                bookItem.valid = true;
                retList.add(bookItem);
            }
            // The log task gets the whole store list, including records skipped as duplicates, and
            // is posted to an address built on AppConfig.baseUrl.
            new DownloadBookTrackLogTask(downloadPrivalList).execute(AppConfig.baseUrl
                    + (AppConfig.BOOK_SHLEF_URL + 12));
        }
        return retList;
    }

    /**
     * 获取查询的已下载图书专区和套餐列表
     * 
     * @param bookInfo
     *            专区或套餐
     * @param type
     *            类型
     * @return 链表
     */
    public List loadRelatedItems(BookInfo bookInfo, int type)
    {

        // The caller's type and contentId select the rows; how each maps to a column is decided
        // inside loadByPathAndState.
        String downloadType = bookInfo.type;
        String fileName = bookInfo.contentId;
        List retList = new ArrayList();
        // 按(已下载、图书id)查询列表
        List downloadPrivalList =
                DownloadStore.getInstance().loadByPathAndState(fileName, downloadType);
        // Unlike loadBookshelfItems, every row is kept, with no duplicate check and no track log.
        int count = downloadPrivalList.size();

        for (int i = 0; i < count; i++)
        {
            BookInfo bookItem = new BookInfo();
            bookItem.id =
                    ((DownloadInfo) downloadPrivalList.get(i)).getId() == null ? 0
                            : ((DownloadInfo) downloadPrivalList.get(i)).getId().intValue();
            bookItem.bookId = ((DownloadInfo) downloadPrivalList.get(i)).getBookId();
            try
            {
                bookItem.nameValue =
                        Integer.valueOf(((DownloadInfo) downloadPrivalList.get(i)).getBookName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                bookItem.nameValue = 0;
            }
            bookItem.fileSize =
                    ((DownloadInfo) downloadPrivalList.get(i)).getFileSize() == null ? 0 : ((DownloadInfo) downloadPrivalList.get(i)).getFileSize();
            bookItem.contentId = ((DownloadInfo) downloadPrivalList.get(i)).getFileName();
            bookItem.author = ((DownloadInfo) downloadPrivalList.get(i)).getAuthor();
            bookItem.authorInfo = bookItem.author;
            bookItem.progress = ((DownloadInfo) downloadPrivalList.get(i)).getProgress();
            bookItem.filePath = ((DownloadInfo) downloadPrivalList.get(i)).getFilePath();
            bookItem.chapterId = ((DownloadInfo) downloadPrivalList.get(i)).getChapterId();
            bookItem.lastUpdate =
                    ((DownloadInfo) downloadPrivalList.get(i)).getLastUpdate() == null ? 0
                            : ((DownloadInfo) downloadPrivalList.get(i)).getLastUpdate().intValue();
            bookItem.md5 = ((DownloadInfo) downloadPrivalList.get(i)).getMd5();
            try
            {
                bookItem.urlValue = Integer.valueOf(((DownloadInfo) downloadPrivalList.get(i)).getUrl());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                bookItem.urlValue = 0;
            }
            bookItem.type = ((DownloadInfo) downloadPrivalList.get(i)).getCoverUrl();
            bookItem.description = ((DownloadInfo) downloadPrivalList.get(i)).getDescription();
            bookItem.quality = ((DownloadInfo) downloadPrivalList.get(i)).getQuality();
            bookItem.language = ((DownloadInfo) downloadPrivalList.get(i)).getLanguage();
            bookItem.totalSize =
                    ((DownloadInfo) downloadPrivalList.get(i)).getTotalSize() == null ? 0
                            : ((DownloadInfo) downloadPrivalList.get(i)).getTotalSize().intValue();
            bookItem.remark = ((DownloadInfo) downloadPrivalList.get(i)).getRemark();
            bookItem.tag = ((DownloadInfo) downloadPrivalList.get(i)).getTag();
            // Copied as is; a null count becomes 0.
            bookItem.count = ((DownloadInfo) downloadPrivalList.get(i)).getCount() == null ? 0 : ((DownloadInfo) downloadPrivalList.get(i)).getCount();
            bookItem.sourceName = ((DownloadInfo) downloadPrivalList.get(i)).getSourceName();
            bookItem.sourceId = ((DownloadInfo) downloadPrivalList.get(i)).getSourceId();
            bookItem.visible = "1".equals(((DownloadInfo) downloadPrivalList.get(i)).getVisible());
            bookItem.locked = ((DownloadInfo) downloadPrivalList.get(i)).getLocked();
            bookItem.subtitle = ((DownloadInfo) downloadPrivalList.get(i)).getSubtitle();
            bookItem.order = "1".equals(((DownloadInfo) downloadPrivalList.get(i)).getOrder());
            bookItem.rating = ((DownloadInfo) downloadPrivalList.get(i)).getRating();
            bookItem.coverUrl =
                    ("".equals(bookItem.quality) || "null".equals(bookItem.quality)
                            || null == bookItem.quality || !bookItem.quality.contains("http://")) ? bookItem.md5
                            : bookItem.quality;
            bookItem.valid = true;
            retList.add(bookItem);
        }
        return retList;
    }

    /**
     * 更新下载完成图书列表
     * 
     * @param downloadId
     * @param filePath
     * @param contentDescription
     * @param language
     * @param totalSize
     * @param sourceId
     */
    public void updateDownloadRecord(int downloadId, String filePath,
            String contentDescription, String language, int totalSize, String sourceId)
    {
        // A null or empty filePath returns before any store call.
        if (TextUtils.isEmpty(filePath))
        {
            // 文件路径空
            return;
        }

        ContentValues values = new ContentValues();
        values.put(DownloadDao.Properties.TotalSize.columnName, totalSize); // 总大小：文件大小
        values.put(DownloadDao.Properties.Count.columnName, System.currentTimeMillis()); // 下载时间：当前时间
        values.put(DownloadDao.Properties.SourceId.columnName, sourceId); // 来源的id
        values.put(DownloadDao.Properties.Language.columnName, language);
        values.put(DownloadDao.Properties.Locked.columnName, 0); // visible 设置后显示

        DownloadInfo download = null;

        // downloadId is turned into a string and tested with isSpecialType, so only ids 1 and 3
        // take the path-and-code lookup; every other id also matches on contentDescription.
        if (isSpecialType(String.valueOf(downloadId)))
        {
            download =
                    DownloadStore.getInstance().findByPathAndCode(filePath, String.valueOf(downloadState));
        }
        else
        {

            download =
                    DownloadStore.getInstance().findByPathFieldCode(filePath, contentDescription, String.valueOf(downloadState));
        }

        // No matching finished record means nothing is written; otherwise the fields below
        // overwrite the stored ones and a single update saves them.
        if (download != null)
        {
            // 总大小：文件大小
            download.setTotalSize(Long.valueOf(totalSize));
            // 下载时间：当前时间
            download.setCount(Long.valueOf(System.currentTimeMillis()));
            download.setSourceId(sourceId);
            download.setDescription(contentDescription);
            download.setLanguage(language);
            download.setLocked("0"); // visible 设置后显示
            DownloadStore.getInstance().update(download);
        }
    }

    /**
     * 删除已下载图书列表
     * 
     * @param bookInfo
     *            download信息
     */
    public void deleteBook(BookInfo bookInfo)
    {
        // Order: the file and download row go first, then the fascicle files and rows keyed by
        // contentId, then the cache chosen by type.
        removeBookRecord(bookInfo, true);
        removeFascicles(bookInfo);
        deleteBookCache(bookInfo);
    }

    /**
     * 删除已下载图书列表
     * 
     * @param bookInfo
     *            download信息
     * @param deleteFile
     *            是否删除文件
     */
    public void deleteBook(BookInfo bookInfo, boolean deleteFile)
    {
        // This overload removes only the download row and, if asked, the file; fascicles and cache
        // are left in place.
        removeBookRecord(bookInfo, deleteFile);
    }

    /**
     * 删除下载记录，并按需删除下载文件
     * 
     * @param bookInfo
     * @param deleteFile
     */
    private void removeBookRecord(BookInfo bookInfo, boolean deleteFile)
    {
        // bookInfo.filePath is passed unchanged to HttpUtils.deleteFile.
        if(deleteFile){
            HttpUtils.deleteFile(bookInfo.filePath);
        }
        
        // The id is an int, so it goes into the condition unquoted; an id of 0, which the loaders
        // set for a null id, targets the row with id 0.
        String condition = DownloadDao.Properties.Id.columnName + "=" + bookInfo.id;
        DownloadStore.getInstance().deleteByCondition(condition);
    }

    /**
     * 删除 fascicle 表对应的记录
     */
    private void removeFascicles(BookInfo bookInfo)
    {
        // 删除段地址
        List urlList = new ArrayList();
        // A null list skips collection, so the URL list stays empty and only the row delete runs.
        List params = FascicleStore.getInstance().loadByKey(bookInfo.contentId);
        if (params != null)
        {
            int listSize = params.size();
            for (int i = 0; i < listSize; i++)
            {
                urlList.add(((FascicleInfo) params.get(i)).getFascicleUrl());
            }
        }
        int size = urlList.size();
        // Each fascicle URL is deleted before the rows go, since those rows are the only place the
        // paths are read from here.
        for (int i = 0; i < size; i++)
        {
            String fileUrl = (String) urlList.get(i);
            HttpUtils.deleteFile(fileUrl);
        }
        // 删除fascicle 记录
        String condition = FascicleDao.Properties.Key.columnName + "="
                + (bookInfo.contentId == null ? "NULL" : DatabaseUtils.sqlEscapeString(bookInfo.contentId));
        // contentId is quoted with sqlEscapeString; a null contentId becomes key=NULL, which SQL
        // never counts as true, so no row is deleted.
        FascicleStore.getInstance().deleteByCondition(condition);
    }

    /**
     * 删除已下载图书的缓存
     * 
     * @param bookInfo
     *            下载信息
     */
    private void deleteBookCache(BookInfo bookInfo)
    {
        String path = null;
        // Types 1 and 3 keep their cache under contentId, and types 2 and 6 under description. Any
        // other type clears no cache.
        switch (StringUtil.getTypeCode(bookInfo.type))
        {
            case 1:
            case 3:
            {
                path = bookInfo.contentId;
                break;
            }
            case 2:
            case 6:
            {
                path = bookInfo.description;
                break;
            }
            default:
                break;
        }
        // path also stays null when the chosen field is null, and then CacheCleaner is not called.
        if (path != null)
        {
            CacheCleaner.deleteCache(path);
        }
    }

    /**
     * 更新本地书籍的标签
     */
    public void updateBookStatuses()
    {
        // Each record from loadWithBlankField gets a tag looked up by its bookId, and all of them
        // are written back in one updateAll call.
        List downloadList = DownloadStore.getInstance().loadWithBlankField();

        List updateList = new ArrayList();
        int listSize = downloadList.size();
        for (int i = 0; i < listSize; i++)
        {
            DownloadInfo tempDownload = (DownloadInfo) downloadList.get(i);
            tempDownload.setTag(BookTagProvider.getInstance().getTag(tempDownload.getBookId()));

            updateList.add(tempDownload);
        }

        DownloadStore.getInstance().updateAll(updateList);
    }

    /**
     * 保存细粒度的换源选择
     * 
     * @param downloadStatus
     *            下载状态信息
     * @param description
     *            细粒度信息
     * @param language
     *            语种信息
     * @param size
     *            尺寸信息
     * @param sourceId
     *            来源的id
     * */
    public void updateBookInfo(String downloadStatus, String description, String language,
            String size, String sourceId)
    {

        // The record is found by the downloadStatus argument itself, the same value later written
        // to its status.
        DownloadInfo downloadInfo =
                DownloadStore.getInstance().findByIdentifier(downloadStatus);

        if (downloadInfo != null)
        {
            if (!StringUtil.isBlank(downloadStatus))
            {
                downloadInfo.setStatus(downloadStatus);
            }
            // description is copied even when empty, while language, size and sourceId are skipped
            // when blank.
            if (description != null)
            {
                downloadInfo.setDescription(description);
            }
            if (!StringUtil.isBlank(language))
            {
                downloadInfo.setLanguage(language);
            }
            // size must be a decimal long; other text makes Long.valueOf throw
            // NumberFormatException before anything is saved.
            if (!StringUtil.isBlank(size))
            {
                downloadInfo.setTotalSize(Long.valueOf(size));
            }
            if (!StringUtil.isBlank(sourceId))
            {
                downloadInfo.setSourceId(sourceId);
            }
            // Whenever a record was found, Count gets the current time in milliseconds.
            downloadInfo.setCount(Long.valueOf(System.currentTimeMillis()));
            DownloadStore.getInstance().update(downloadInfo);
        }

        // Runs whether or not a record was found. Example: both counters at 3 gives enterCount 4;
        // a second call then sees 3 against 4 and changes nothing until exitCount catches up.
        if (RecentlyReadMoreActivity.exitCount == RecentlyReadMoreActivity.enterCount)
        {
            // 保证只计数一次
            RecentlyReadMoreActivity.enterCount++;
        }
    }

    /**
     * 根据数据库结果计算已下载的书籍Map
     * 
     * @return 以路径为key的书籍map
     */
    public HashMap getIdMap()
    {

        // Keys are the status strings of the text-book records, each mapped to true; records
        // sharing a status collapse into one key, and HashMap accepts a null status as a null key.
        HashMap mSystemMap = new HashMap();
        List downloadList = DownloadStore.getInstance().loadTextBooks();

        int listSize = downloadList.size();
        for (int i = 0; i < listSize; i++)
        {
            mSystemMap.put(((DownloadInfo) downloadList.get(i)).getStatus(), true);
        }

        return mSystemMap;
    }

    /**
     * 返回对应书籍下载状态
     * 
     * @param bookInfo 书籍信息
     * @return
     */
    public int getBookStatus(BookInfo bookInfo)
    {

        // The returned int is whatever DownloadDataManager.updateTask gives for this book.
        return dataManager.updateTask(bookInfo);
    }

    /**
     * 返回对应书籍下载标志
     * 
     * @param bookInfo 书籍信息
     * @return
     */
    public int getBookFlag(BookInfo bookInfo)
    {

        // The returned int is whatever DownloadDataManager.updateTaskSize gives for this book.
        return dataManager.updateTaskSize(bookInfo);
    }

    public List loadLocalBooks()
    {
        // One BookInfo per recent shelf bookmark, in the order queryRecent returns them.
        List retlist = new ArrayList();

        List easyOpRecords = ShelfBookmarkManager.getInstance().queryRecent();
        int easyOpRecordsSize = easyOpRecords.size();
        BookInfo easyOpItem = null;
        for (int i = 0; i < easyOpRecordsSize; i++)
        {
            easyOpItem = new BookInfo();
            // id is fixed at 2 for every bookmark entry instead of being read from the record.
            easyOpItem.id = 2;
            easyOpItem.bookmarkId = ((ShelfBookmark) easyOpRecords.get(i)).getBookmarkId();
            easyOpItem.bookId = ((ShelfBookmark) easyOpRecords.get(i)).getBookId();
            easyOpItem.type = ((ShelfBookmark) easyOpRecords.get(i)).getType();
            easyOpItem.contentId = ((ShelfBookmark) easyOpRecords.get(i)).getContentId();
            easyOpItem.contentType = ((ShelfBookmark) easyOpRecords.get(i)).getContentType();
            easyOpItem.bookName = ((ShelfBookmark) easyOpRecords.get(i)).getBookName();
            easyOpItem.chapterId = ((ShelfBookmark) easyOpRecords.get(i)).getChapterId();
            easyOpItem.chapterName = ((ShelfBookmark) easyOpRecords.get(i)).getChapterName();

            easyOpItem.author = ((ShelfBookmark) easyOpRecords.get(i)).getAuthor();
            easyOpItem.description = ((ShelfBookmark) easyOpRecords.get(i)).getDescription();
            easyOpItem.totalSize =
                    ((ShelfBookmark) easyOpRecords.get(i)).getTotalSize() == null ? 0
                            : ((ShelfBookmark) easyOpRecords.get(i)).getTotalSize().intValue();
            easyOpItem.subtitle = ((ShelfBookmark) easyOpRecords.get(i)).getSubtitle();
            easyOpItem.language = ((ShelfBookmark) easyOpRecords.get(i)).getLanguage();
            easyOpItem.coverUrl = ((ShelfBookmark) easyOpRecords.get(i)).getCoverUrl();
            easyOpItem.bookmarkDetail = ((ShelfBookmark) easyOpRecords.get(i)).getBookmarkDetail();
            easyOpItem.sourceId = ((ShelfBookmark) easyOpRecords.get(i)).getSourceId();
            easyOpItem.locked = ((ShelfBookmark) easyOpRecords.get(i)).getLocked();
            easyOpItem.count = ((ShelfBookmark) easyOpRecords.get(i)).getCount() == null ? 0 : ((ShelfBookmark) easyOpRecords.get(i)).getCount();
            // progress mirrors count, so both hold the stored count, with null read as 0.
            easyOpItem.progress = easyOpItem.count;
            // The tag is fetched from BookTagProvider by bookId each time rather than read from
            // the bookmark.
            easyOpItem.tag = BookTagProvider.getInstance().getTag(((ShelfBookmark) easyOpRecords.get(i)).getBookId());
            easyOpItem.section = ((ShelfBookmark) easyOpRecords.get(i)).getSection();
            easyOpItem.extraInfo = ((ShelfBookmark) easyOpRecords.get(i)).getExtraInfo();
            easyOpItem.valid = true;
            easyOpItem.rating = ((ShelfBookmark) easyOpRecords.get(i)).getRating();
            easyOpItem.extraData = ((ShelfBookmark) easyOpRecords.get(i)).getExtraData();
            easyOpItem.extraValue = ((ShelfBookmark) easyOpRecords.get(i)).getExtraValue();
            retlist.add(easyOpItem);
        }

        // The track-log task gets the raw bookmark list once the loop has finished.
        new ShelfBookmarkTrackLogTask(easyOpRecords).execute(AppConfig.baseUrl
                + (AppConfig.BOOK_SHLEF_URL + 11));
        return retlist;
    }

    /**
     * 刷新指定的一本书的栏目信息
     * 
     * @param data
     */
    public void handleUpdateEvent(BookShelfItem data)
    {
        // Only the section value is written, to whichever store the shelfType branch picks.
        BookInfo bookInfo = data.bookInfo;
        // Type 2 updates the shelf bookmark keyed by contentId. Type 4 updates the one download
        // keyed by filePath. Any other type updates every download row sharing contentId.
        if (data.shelfType == 2)
        {
            String bookId = bookInfo.contentId;
            String section = bookInfo.section;
            // A missing bookmark is skipped without writing anything.
            ShelfBookmark shelfBookmark =
                    ShelfBookmarkManager.getInstance().findByKey(bookId);
            if (shelfBookmark != null)
            {
                shelfBookmark.setSection(section);
                ShelfBookmarkManager.getInstance().updateBookmark(shelfBookmark);
            }
        }
        else if (data.shelfType == 4)
        {
            // update file path
            String path = bookInfo.filePath;
            // update section
            String section = bookInfo.section;
            DownloadInfo downloadInfo =
                    DownloadStore.getInstance().findByIdentifier(path);
            if (downloadInfo != null)
            {
                downloadInfo.setSection(section);
                DownloadStore.getInstance().update(downloadInfo);
            }
        }
        else
        { // else update file name
            // update file path
            String bookId = bookInfo.contentId;
            // update section
            String section = bookInfo.section;
            // Each loaded row gets the section in memory, then one updateAll writes them together;
            // no matches leave nothing to change.
            List downloadInfoList = DownloadStore.getInstance().loadByPath(bookId);
            int size = downloadInfoList.size();
            for (int i = 0; i < size; i++)
            {
                DownloadInfo download = (DownloadInfo) downloadInfoList.get(i);
                download.setSection(section);
            }
            DownloadStore.getInstance().updateAll(downloadInfoList);
        }
    }

    public List getRecords()
    {
        // Returns the FolderStore records as they are, with no conversion to BookInfo.
        return FolderStore.getInstance().loadAll();
    }

    public void saveRecord(FolderInfo folderInfo)
    {
        FolderStore.getInstance().save(folderInfo);
    }

    public void deleteRecord(FolderInfo folderInfo)
    {
        // Hands the folder to FolderStore.update, so the record stays in the store with whatever
        // fields the caller changed.
        FolderStore.getInstance().update(folderInfo);
    }

    public void deleteRecord2(FolderInfo folderInfo)
    {
        // Same call as deleteRecord.
        FolderStore.getInstance().update(folderInfo);
    }

    public void deleteRecordById(String params){
        // Removes the folder row whose key equals params.
        FolderStore.getInstance().deleteByKey(params);
    }

    public List getBooks()
    {
        List retList = new ArrayList();

        // Each recent system bookmark becomes one BookInfo; a null totalSize or count becomes 0.
        List<SystemBookmark> records = SystemBookmarkManager.getInstance().queryRecent();

        for (SystemBookmark systemBookmark : records)
        {
            BookInfo bookInfo = new BookInfo();
            bookInfo.contentId = systemBookmark.getContentId();
            bookInfo.contentType = systemBookmark.getContentType();
            bookInfo.bookName = systemBookmark.getContentName();
            bookInfo.chapterId = systemBookmark.getChapterId();
            bookInfo.author = systemBookmark.getAuthor();
            bookInfo.type = systemBookmark.getType();
            bookInfo.coverUrl = systemBookmark.getCoverUrl();
            bookInfo.bookmarkDetail = systemBookmark.getBookmarkDetail();
            bookInfo.subtitle = systemBookmark.getSubtitle();
            bookInfo.description = systemBookmark.getDescription();
            bookInfo.language = systemBookmark.getLanguage();
            bookInfo.totalSize =
                    systemBookmark.getTotalSize() == null ? 0 : systemBookmark.getTotalSize().intValue();
            bookInfo.count = systemBookmark.getCount() == null ? 0 : systemBookmark.getCount();
            bookInfo.locked = systemBookmark.getLocked();
            bookInfo.sourceId = systemBookmark.getSourceId();
            bookInfo.section = systemBookmark.getSection();
            bookInfo.extraInfo = systemBookmark.getExtraInfo();
            retList.add(bookInfo);
        }

        return retList;
    }

    public String generateUniqueId()
    {
        // Draws ids until one is not already a FolderStore key, calling existsByKey once per draw.
        String folderId = createRandomId();
        while (FolderStore.getInstance().existsByKey(folderId))
        {
            folderId = createRandomId();
        }
        return folderId;
    }

    public String createRandomId()
    {
        StringBuilder sb = new StringBuilder();
        // The current time in milliseconds gives the leading digits, followed by five random
        // digits from 0 to 9. Example: a 13-digit time gives an 18-character id, under the
        // 20-character cap.
        sb.append(System.currentTimeMillis());
        for (int i = 0; i < 5; i++)
        {
            sb.append((int) (Math.random() * 10));
        }
        String retId = sb.toString();
        // An id longer than 20 characters keeps its first 20, which cuts trailing random digits
        // first.
        if (retId.length() > 20)
        {
            retId = retId.substring(0, 20);
        }
        return retId;
    }

    /**
     * 书架的新建分类或文件夹名称重复时，起新的文件名
     * 
     * @param name
     *            当前名称
     * @return 新名称
     */
    public String makeUniqueName(String name)
    {
        // i is the next number to try; it starts at 1, or at the name's own numeric suffix.
        int i = 1;
        String retName = name;
        String uniqueName = name;

        // 是否有后缀
        int startIndex = findDigitSuffixStart(uniqueName);
        // Example: "foo3" gives i = 3 and base "foo"; if "foo3" exists, the loop tries "foo3"
        // again, then "foo4", and returns the first absent name. Without a suffix, "foo" is
        // followed by "foo1", "foo2" and so on.
        if (startIndex != -1)
        {
            // A suffix too large for an int makes Integer.valueOf throw NumberFormatException.
            i = Integer.valueOf(uniqueName.substring(startIndex, uniqueName.length()));
            uniqueName = name.substring(0, startIndex);
        }

        // 取得新文件名
        while (FolderStore.getInstance().existsByCode(retName))
        {
            retName = uniqueName + i++;
        }
        return retName;
    }

    /**
     * 查询某个分类或者文件夹的记录是否存在
     */
    public boolean existsRecord(String name)
    {
        // The same existsByCode check that makeUniqueName loops on.
        return FolderStore.getInstance().existsByCode(name) ? true : false;
    }

    /**
     * 得到数字后缀的开始位置，如foo3返回3, foo返回-1
     */
    public int findDigitSuffixStart(String name)
    {
        // Scans back from the end while characters are digits and returns the index of the
        // leftmost digit in that run; a blank name returns -1.
        int startIndex = -1;
        if (!StringUtil.isBlank(name))
        {
            // i stops at 1, so the first character is never counted: "123" returns 1, and a
            // one-character name returns -1.
            for (int i = name.length() - 1; i > 0; i--)
            {
                char c = name.charAt(i);
                if (Character.isDigit(c))
                {
                    startIndex = i;
                }
                else
                {
                    break;
                }
            }
        }
        return startIndex;
    }

    public BookInfo getBookInfo(BookInfo bookInfo)
    {
        // Uses the same lookup split as updateDownloadRecord, keyed by bookInfo.type and
        // contentId; returns null when no finished record matches.
        DownloadInfo downloadInfo = null;

        if (isSpecialType(bookInfo.type))
        {
            // 套餐或者专区
            downloadInfo =
                    DownloadStore.getInstance().findByPathAndCode(bookInfo.contentId, String.valueOf(downloadState));
        }
        else
        {
            downloadInfo =
                    DownloadStore.getInstance().findByPathFieldCode(bookInfo.contentId, bookInfo.description, String.valueOf(downloadState));
        }

        BookInfo relatedBook = null;
        // 书籍信息
        if (downloadInfo != null)
        {
            // 获得下载信息后开始组装信息
            relatedBook = new BookInfo();
            relatedBook.id = downloadInfo.getId() == null ? 0 : downloadInfo.getId().intValue();
            relatedBook.bookId = downloadInfo.getBookId();
            try
            {
                // Parse failures leave 0, as in the list loaders.
                relatedBook.nameValue = Integer.valueOf(downloadInfo.getBookName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                relatedBook.nameValue = 0;
            }
            relatedBook.fileSize = downloadInfo.getFileSize() == null ? 0 : downloadInfo.getFileSize();
            relatedBook.contentId = downloadInfo.getFileName();
            relatedBook.author = downloadInfo.getAuthor();
            relatedBook.progress = downloadInfo.getProgress();
            relatedBook.filePath = downloadInfo.getFilePath();
            relatedBook.chapterId = downloadInfo.getChapterId();
            relatedBook.lastUpdate =
                    downloadInfo.getLastUpdate() == null ? 0 : downloadInfo.getLastUpdate().intValue();
            relatedBook.md5 = downloadInfo.getMd5();
            try
            {
                relatedBook.urlValue = Integer.valueOf(downloadInfo.getUrl());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                relatedBook.urlValue = 0;
            }
            relatedBook.type = downloadInfo.getCoverUrl();
            relatedBook.description = downloadInfo.getDescription();
            relatedBook.quality = downloadInfo.getQuality();
            relatedBook.language = downloadInfo.getLanguage();
            relatedBook.totalSize =
                    downloadInfo.getTotalSize() == null ? 0 : downloadInfo.getTotalSize().intValue();
            relatedBook.remark = downloadInfo.getRemark();
            relatedBook.tag = downloadInfo.getTag();
            relatedBook.count = downloadInfo.getCount() == null ? 0 : downloadInfo.getCount();
            relatedBook.sourceName = downloadInfo.getSourceName();
            relatedBook.sourceId = downloadInfo.getSourceId();
            relatedBook.visible = "1".equals(downloadInfo.getVisible());
            relatedBook.locked = downloadInfo.getLocked();
            relatedBook.subtitle = downloadInfo.getSubtitle();
            relatedBook.section = downloadInfo.getSection();
            relatedBook.order = "1".equals(downloadInfo.getOrder());
            relatedBook.rating = downloadInfo.getRating();
            // Same quality-or-md5 cover rule as the list loaders.
            relatedBook.coverUrl =
                    ("".equals(relatedBook.quality) || "null".equals(relatedBook.quality)
                            || null == relatedBook.quality || !relatedBook.quality.contains("http://")) ? relatedBook.md5
                            : relatedBook.quality;
        }
        return relatedBook;
    }

    /**
     * 保存本地书的阅读位置：按文件路径找到它的记录，章节位置存在描述中，章内偏移存在总大小中，
     * LocalBookReader打开时按此读回
     */
    public void updateLocalBookmark(String filePath, String chapterId, String chapterName,
            String offset, String progress)
    {
        // A path with no record returns without writing.
        DownloadInfo downloadInfo = DownloadStore.getInstance().findByPath(filePath);
        if (downloadInfo == null)
        {
            return;
        }
        downloadInfo.setDescription(chapterId);
        downloadInfo.setTotalSize(Long.valueOf(StringUtil.toLong(offset)));
        downloadInfo.setChapterName(chapterName);
        downloadInfo.setRemark(progress);
        // readTime is stored as a decimal string of milliseconds, whereas Count elsewhere holds a
        // Long.
        downloadInfo.setReadTime(String.valueOf(System.currentTimeMillis()));
        DownloadStore.getInstance().update(downloadInfo);
    }

    /**
     * 保存预置书的阅读位置，记在该书的书架书签上
     */
    public void updatePresetBookmark(int type, String contentId, String chapterId, String progress,
            int offset, String extra)
    {
        // contentId is the bookmark key; no bookmark means nothing is saved.
        ShelfBookmark bookmark = ShelfBookmarkManager.getInstance().findByKey(contentId);
        if (bookmark == null)
        {
            return;
        }
        // type is stored as its decimal string, and offset is widened to a Long.
        bookmark.setBookmarkType(String.valueOf(type));
        bookmark.setChapterId(chapterId);
        bookmark.setReadProgress(progress);
        bookmark.setReadPosition(Long.valueOf(offset));
        bookmark.setLocalExtra(extra);
        bookmark.setLastReadTime(Long.valueOf(System.currentTimeMillis()));
        ShelfBookmarkManager.getInstance().updateBookmark(bookmark);
    }

    public void clearAll()
    {
        // Every system bookmark is removed, but only the shelf bookmarks that deleteSpecial
        // selects.
        SystemBookmarkManager.getInstance().deleteAll();
        ShelfBookmarkManager.getInstance().deleteSpecial();
    }
}
