/*
 * Builds the recently-read list. The device's system bookmarks are merged with a server list, book
 * by book and matched by content id. Each result is mirrored to the shelf bookmarks and to the
 * download store's read time. The merged bookmarks are capped at 30, sorted newest first and
 * written back as the whole bookmark set. Download tasks are then appended up to 100 entries in
 * total and sorted again. getAllRecentList reads the same two sources without any merge or cap.
 */
package com.obletec.bplusc.recentlyread;

import android.text.TextUtils;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.bookshelf.tracklog.SystemBookmarkTrackLogTask;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @note 本地读书记录操作<br/>
 */
public class RecentlyReadManager
{

    /**
     * Orders entries by descending getReadTime. Every sort here ignores exceptions, which leaves
     * the list in whatever order it reached.
     */
    private Comparator comparator = new ReadTimeComparator(this);

    private DownloadDataManager store;

    private final String tag= "RecentlyReadSync";

    public RecentlyReadManager()
    {
        store = DownloadDataManager.getInstance();           // 初始化数据存取对象
    }

    /**
     * 同步书籍
     * 
     * @param receivedBookList 服务器端返回列表
     * @return 最终的同步列表
     */
    public synchronized List mergeRecentList(List receivedBookList)
    {
        // 最终list
        List bookList = new ArrayList();

        // 本地系统书籍
        List entries = SystemBookmarkManager.getInstance().queryRecent();

        //打印机器里面数据
        new SystemBookmarkTrackLogTask(entries).execute(
                AppConfig.servicePrefix
                        + (AppConfig.errorCodeBase + 5));

        // A null server list counts as empty, so every local book is kept.
        if (receivedBookList == null)
        {
            receivedBookList = new ArrayList();
        }

        // 取出本地书籍中的每一本与服务器返回的书籍
        int entriesCount = entries.size();
        // Local books drive the loop. The first server book with an equal content id is the match.
        // A local book with an empty content id is never matched and is kept as is.
        for (int i = 0; i < entriesCount; i++)
        {
            SystemBookmark localBookMark = (SystemBookmark) entries.get(i);
            String localContentShortId = localBookMark.getContentId();
            SystemBookmark remoteBookMark = null;
            if (!TextUtils.isEmpty(localContentShortId))
            {
                // 遍历服务器返回的书籍查找与本地书籍的相同书籍
                int receivedBookCount = receivedBookList.size();
                for (int j = 0; j < receivedBookCount; j++)
                {
                    // 找到系统返回列表中与该图书相同contentShortId的图书
                    SystemBookmark tempBookMark = (SystemBookmark) receivedBookList.get(j);
                    String remoteContentShortId = tempBookMark.getContentId();
                    if (localContentShortId.equals(remoteContentShortId))
                    {
                        remoteBookMark = tempBookMark;
                        break;
                    }
                }
            }

            // 本地列表中存在该图书，而服务器端没有返回该图书的处理。
            if (remoteBookMark == null)
            {
                bookList.add(localBookMark);
                touchBookRecord(localBookMark);
            }
            // 如果服务器端同时存在该图书，则根据何种方式覆盖。
            else 
            {
                // 如果服务器时间有一分钟以上的延时，则覆盖本地图书。
                long localReadTime = localBookMark.getReadTime();
                long remoteReadTime = remoteBookMark.getReadTime();
                // The server copy wins only if it is more than a minute newer. Example: local
                // 1,000,000 ms and remote 1,060,001 ms gives 60,001, so the remote copy is used. A
                // remote time of 1,060,000 ms keeps the local copy.
                if ((remoteReadTime - localReadTime) > 60000L)
                {
                    bookList.add(remoteBookMark);
                    updateBookRecord(remoteBookMark);
                }
                else
                {
                    // 如果本地没有该图书的封面、图标等信息，则使用服务器端的信息。
                    if (StringUtil.isBlank(localBookMark.getCoverUrl()))
                    {
                        localBookMark.setCoverUrl(remoteBookMark.getCoverUrl());
                    }

                    if (StringUtil.isBlank(localBookMark.getIconUrl()))
                    {
                        localBookMark.setIconUrl(remoteBookMark.getIconUrl());
                    }

                    // 如果本地没有标题，则使用服务器端的标题。
                    if (StringUtil.isBlank(localBookMark.getContentName()))
                    {
                        localBookMark.setContentName(remoteBookMark.getContentName());
                    }

                    // 使用服务器端的最后阅读时间
                    localBookMark.setLastReadTime(remoteBookMark.getLastReadTime());
                    bookList.add(localBookMark);
                    touchBookRecord(localBookMark);
                }

                // 从服务端返回的列表中删除本地已经操作过的图书。
                receivedBookList.remove(remoteBookMark);
            }
        }

        // 操作在服务器端剩余的列表。
        int remainingBookCount = receivedBookList.size();
        // Server-only books are added and their reading state is copied to shelf bookmarks.
        for (int i = 0; i < remainingBookCount; i++)
        {
            SystemBookmark remoteBookMark = (SystemBookmark) receivedBookList.get(i);
            bookList.add(remoteBookMark);
            updateBookRecord(remoteBookMark);
        }

        // 读书数量超过30，则做截取30个操作。
        if (bookList.size() > 30)
        {
            try 
            {
                // Selects the legacy merge sort for Collections.sort. The property is set again
                // before each later sort.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(bookList, comparator);
            }
            catch (Exception e)
            {
                // Exception 忽略
            }
            // If the sort threw, the first 30 are kept in insertion order: local books first, then
            // server-only books.
            bookList = bookList.subList(0, 30);
        }

        // 清空本地读书列表进行更新
        SystemBookmarkManager.getInstance().replaceAll(bookList);

        // 添加下载的书籍列表
        List downloadList = DownloadDataManager.getInstance().getTaskInfoList();
        int downloadListSize = downloadList.size();
        // Caps the total at 100. For example, 30 bookmarks leave 70 slots, so 80 download tasks
        // are cut to the first 70.
        int possibleListSize = 
                100 - bookList.size();
        if (downloadListSize > possibleListSize)
        {
            downloadList = downloadList.subList(0, possibleListSize);
        }
        bookList.addAll(downloadList);

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try 
        {
            Collections.sort(bookList, comparator);
        }
        catch (Exception e)
        {
            // Exception 忽略
        }

        //打印merge结果
        new SystemBookmarkTrackLogTask(bookList).execute(
                AppConfig.servicePrefix
                        + (AppConfig.errorCodeBase + 6));

        return bookList;
    }

    /**
     * 更新书架书签的阅读进度等信息
     * 
     * @param book 服务器返回的书籍信息
     */
    private void updateBookRecord(final SystemBookmark book)
    {
        // Server data wins: if a shelf bookmark exists, its chapter, position, progress and last
        // read time are all replaced and saved. The download store's read time is updated by
        // content id even when no shelf bookmark exists.
        ShelfBookmark contentInfo = ShelfBookmarkManager.getInstance().findByKey(book.getContentId());
        if (contentInfo != null)
        {
            contentInfo.setLastReadTime(book.getLastReadTime());
            contentInfo.setChapterId(book.getChapterId());
            contentInfo.setChapterName(book.getChapterName());
            contentInfo.setReadPosition(book.getReadPosition());
            contentInfo.setReadProgress(book.getReadProgress());
            
            ShelfBookmarkManager.getInstance().updateBookmark(contentInfo);
        }
        
        store.updateReadTime(StringUtil
                .formatTime(book.getLastReadTime()), book.getContentId());
    }

    /**
     * 更新书架书签的阅读时间
     * 
     * @param book 本地书籍信息
     */
    private void touchBookRecord(final SystemBookmark book)
    {
        // Only the last read time is copied to the shelf bookmark; the download store is updated
        // as in updateBookRecord.
        ShelfBookmark contentInfo = ShelfBookmarkManager.getInstance().findByKey(book.getContentId());
        if (null != contentInfo)
        {
            contentInfo.setLastReadTime(book.getLastReadTime());
            ShelfBookmarkManager.getInstance().updateBookmark(contentInfo);
        }
        
        store.updateReadTime(StringUtil
                .formatTime(book.getLastReadTime()), book.getContentId());
    }

    /**
     * 获取最近阅读列表
     * 
     * @return 最终最近阅读列表
     */
    public synchronized List getAllRecentList()
    {
        // Simply joins stored bookmarks and download tasks, with no merging, dedup or size cap,
        // then sorts newest first.
        List allRecent = new ArrayList();

        List bookmarks = SystemBookmarkManager.getInstance().queryRecent();
        List downloadList = DownloadDataManager.getInstance().getTaskInfoList();

        allRecent.addAll(bookmarks);
        allRecent.addAll(downloadList);

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try 
        {
            Collections.sort(allRecent, comparator);
        }
        catch (Exception e)
        {
            // Exception 忽略
        }

        return allRecent;
    }
}
