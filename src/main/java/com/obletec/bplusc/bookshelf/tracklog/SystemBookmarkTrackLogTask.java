/*
 * Reports a list of SystemBookmark objects. On an AsyncTask worker thread, writeLog turns each
 * bookmark into a numbered run of column-name:value pairs and passes the joined text to
 * ErrorReporter along with the first execute() argument. The list comes from the constructor and
 * is read only when the task runs. Any exception during formatting is logged and swallowed, and
 * the result is always null.
 */
package com.obletec.bplusc.bookshelf.tracklog;

import android.os.AsyncTask;

import com.obletec.bplusc.daoframework.SystemBookmarkDao.Properties;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SystemBookmarkTrackLogTask extends AsyncTask {
	private final String logTag = "SystemBookmarkTrackLogTask";
	/**
	 * Held by reference, so the report reflects the bookmarks as they are when the worker thread
	 * reads them.
	 */
	List systemBookmarks = null;
	
	public SystemBookmarkTrackLogTask(List data) {
	    systemBookmarks = data;
	}
	
    /**
     * params[0] is read before the try, so an empty argument list throws out of the task. A null
     * list sends no report, and an empty list sends a report with empty text.
     */
    protected Integer writeLog(String... params) {
        String requestUrl = params[0];
        List list = new ArrayList(); 
        try {
            if(null != systemBookmarks) {
                list = systemBookmarks;
                StringBuilder strBuilder = new StringBuilder();
                int iLength = list.size();
                SystemBookmark sysBookmark = null;
                for(int i=0; i<iLength; i++) {
                    // A wrong element type throws ClassCastException. The catch turns it into a
                    // log entry, and no report is sent.
                    sysBookmark = (SystemBookmark) list.get(i);
                    // Records are numbered from 0. The final field has no trailing separator, so
                    // each ---i) marker directly follows the previous record's last value.
                    strBuilder.append("---" + i + ")" + "system bookmark data: ");
                    // 书籍id
                    strBuilder.append(Properties.ContentId.columnName + ":" + sysBookmark.getBookId() + ", ");
                    // 资源ID
                    strBuilder.append(Properties.ContentId.columnName + ":" + sysBookmark.getContentId() + ", ");
                    // 封面URL
                    strBuilder.append(Properties.CoverUrl.columnName + ":" + sysBookmark.getCoverUrl() + ", ");
                    // 作者
                    strBuilder.append(Properties.Author.columnName + ":" + sysBookmark.getAuthor() + ", ");
                    // 灵动阅读ID
                    strBuilder.append(Properties.SmartReadId.columnName + ":" + sysBookmark.getSmartReadId() + ", ");
                    // 资源名称
                    strBuilder.append(Properties.ContentName.columnName + ":" + sysBookmark.getContentName() + ", ");
                    // 当前页数
                    strBuilder.append(Properties.CurrentPage.columnName + ":" + sysBookmark.getCurrentPage() + ", ");
                    // 当前资源ID
                    strBuilder.append(Properties.CurrentContentId.columnName + ":" + sysBookmark.getCurrentContentId() + ", ");
                    // 本地最近一次阅读日期
                    strBuilder.append(Properties.LocalReadDate.columnName + ":" + sysBookmark.getLocalReadDate() + ", ");
                    // 上次阅读资源名称
                    strBuilder.append(Properties.LastContentName.columnName + ":" + sysBookmark.getLastContentName() + ", ");
                    // 标注数
                    strBuilder.append(Properties.NoteCount.columnName + ":" + sysBookmark.getNoteCount() + ", ");
                    // 书签ID
                    strBuilder.append(Properties.BookmarkId.columnName + ":" + sysBookmark.getBookmarkId() + ", ");
                    // 最近一次阅读时间
                    strBuilder.append(Properties.LastReadTime.columnName + ":" + sysBookmark.getLastReadTime() + ", ");
                    // 书名
                    strBuilder.append(Properties.ContentName.columnName + ":" + sysBookmark.getBookName() + ", ");
                    // 阅读进度
                    strBuilder.append(Properties.ReadProgress.columnName + ":" + sysBookmark.getReadProgress() + ", ");
                    // 套餐ID
                    strBuilder.append(Properties.PackageId.columnName + ":" + sysBookmark.getPackageId());
                }
                // One report covers the whole list, and it is only sent if every element was
                // formatted.
                ErrorReporter.getInstance().reportError(DeviceInfo.getContext(),
                                    new ErrorInfo("Service", requestUrl, null), null, strBuilder.toString());
                Logger.d(logTag, "errorCode:" + requestUrl);
                Logger.d(logTag, "log:" + strBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(logTag, "e:" + e.getMessage());
        }
        
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException for a non-String argument,
        // outside writeLog's catch.
        return writeLog(java.util.Arrays.copyOf(params, params.length, String[].class));
    }
}
