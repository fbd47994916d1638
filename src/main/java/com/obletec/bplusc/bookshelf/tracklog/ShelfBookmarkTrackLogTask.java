/*
 * Formats each ShelfBookmark in the constructor's list as a numbered run of column-name:value
 * pairs and sends the joined text as one report through ErrorReporter, on an AsyncTask worker
 * thread. RecBookTask starts it with freshly parsed recommendations and a single error-code
 * string. doInBackground converts the raw parameters to a String array for writeLog. The method
 * returns null in every case, and exceptions during formatting are logged without any report.
 */
package com.obletec.bplusc.bookshelf.tracklog;

import android.os.AsyncTask;

import com.obletec.bplusc.daoframework.ShelfBookmarkDao.Properties;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShelfBookmarkTrackLogTask extends AsyncTask {
	private final String logTag = "ShelfBookmarkTrackLogTask";
	/**
	 * The caller's list object, held by reference. RecBookTask goes on to insert the same list
	 * into the bookmark store after starting this task.
	 */
	List shelfBookmarks = null;
	
	public ShelfBookmarkTrackLogTask(List data) {
	    shelfBookmarks = data;
	}
	
    /**
     * params[0] is read outside the try, so at least one argument is required. A null list skips
     * reporting. An empty list still sends a report with an empty body, which happens when
     * RecBookTask breaks on its first entry.
     */
    protected Integer writeLog(String... params) {
        String requestUrl = params[0];
        List list = new ArrayList(); 
        try {
            if(null != shelfBookmarks) {
                list = shelfBookmarks;
                StringBuilder strBuilder = new StringBuilder();
                int iLength = list.size();
                ShelfBookmark shelfBookmark = null;
                for(int i=0; i<iLength; i++) {
                    // A non-ShelfBookmark element throws ClassCastException. It is caught below,
                    // so nothing is reported.
                    shelfBookmark = (ShelfBookmark) list.get(i);
                    // The final field has no trailing separator, so consecutive records run
                    // together at each ---i) marker, counted from 0.
                    strBuilder.append("---" + i + ")" + "shelf bookmark data: ");
                    // 书架套餐ID
                    strBuilder.append(Properties.ShelfPackageId.columnName + ":" + shelfBookmark.getShelfPackageId() + ", ");
                    // 书籍id
                    strBuilder.append(Properties.ContentId.columnName + ":" + shelfBookmark.getBookId() + ", ");
                    // 书籍名称 
                    strBuilder.append(Properties.ContentName.columnName + ":" + shelfBookmark.getBookName() + ", ");
                    // 书架类型标识
                    strBuilder.append(Properties.ShelfType.columnName + ":" + shelfBookmark.getShelfType() + ", ");
                    // 封面URL
                    strBuilder.append(Properties.CoverUrl.columnName + ":" + shelfBookmark.getCoverUrl() + ", ");
                    // 书签类型
                    strBuilder.append(Properties.BookmarkType.columnName + ":" + shelfBookmark.getBookmarkType() + ", ");
                    // 当前页数
                    strBuilder.append(Properties.CurrentPage.columnName + ":" + shelfBookmark.getCurrentPage() + ", ");
                    // 当前章节ID
                    strBuilder.append(Properties.ChapterId.columnName + ":" + shelfBookmark.getChapterId() + ", ");
                    // 当前章节名称
                    strBuilder.append(Properties.ChapterName.columnName + ":" + shelfBookmark.getChapterName() + ", ");
                    // 上次阅读资源名称
                    strBuilder.append(Properties.LastChapterName.columnName + ":" + shelfBookmark.getLastChapterName() + ", ");
                    // A+服务端阅读时间
                    strBuilder.append(Properties.ServerReadTime.columnName + ":" + shelfBookmark.getServerReadTime() + ", ");
                    // 最近一次阅读时间
                    strBuilder.append(Properties.LastReadTime.columnName + ":" + shelfBookmark.getLastReadTime() + ", ");
                    // 本地最近一次阅读日期
                    strBuilder.append(Properties.LocalReadDate.columnName + ":" + shelfBookmark.getLocalReadDate() + ", ");
                    // 作者名
                    strBuilder.append(Properties.Author.columnName + ":" + shelfBookmark.getAuthor() + ", ");
                    // 是否已删除
                    strBuilder.append(Properties.Deleted.columnName + ":" + shelfBookmark.getDeleted() + ", ");
                    // 状态
                    strBuilder.append(Properties.Status.columnName + ":" + shelfBookmark.getStatus() + ", ");
                    // 图书类型
                    strBuilder.append(Properties.ContentType.columnName + ":" + shelfBookmark.getBookType() + ", ");
                    // 是否为期刊 
                    strBuilder.append(Properties.IsMagazine.columnName + ":" + shelfBookmark.getIsMagazine());
                }
                // requestUrl is the first execute() argument, an error-code string in
                // RecBookTask's call, and is also logged as errorCode.
                ErrorReporter.getInstance().reportError(DeviceInfo.getContext(),
                                    new ErrorInfo("Service", requestUrl, null), null, strBuilder.toString());
                Logger.d(logTag, "errorCode:" + requestUrl);
                Logger.d(logTag, "log:" + strBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(logTag, "e" + e.getMessage());
        }
        
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copying into String[] throws ArrayStoreException for a non-String argument before
        // writeLog runs.
        return writeLog(java.util.Arrays.copyOf(params, params.length, String[].class));
    }
}
