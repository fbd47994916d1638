/*
 * Builds one text record for each DownloadInfo in the list given to the constructor and sends all
 * records as a single report through ErrorReporter. The first execute() argument serves as the
 * report's identifier. AsyncTask runs doInBackground on a worker thread, which converts the raw
 * parameters to a String array and passes them to writeLog. Each record pairs the download table's
 * column names with the object's current values. The result is always null, and failures are only
 * logged.
 */
package com.obletec.bplusc.bookshelf.tracklog;

import android.os.AsyncTask;

import com.obletec.bplusc.daoframework.DownloadDao.Properties;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Because this is a raw AsyncTask, execute() accepts any Objects, but doInBackground requires
 * every argument to be a String.
 */
public class DownloadBookTrackLogTask extends AsyncTask {
	private String logTag = "DownloadBookTrackLogTask";
	/**
	 * Holds the caller's list by reference, so the report shows its contents at the moment the
	 * worker thread reads it.
	 */
	List downloadBooks = null;
	
	public DownloadBookTrackLogTask(List downloadBooks) {
	    this.downloadBooks = downloadBooks;
	}
	
    /**
     * params[0] is read before the try block, so running with no arguments throws out of the task.
     * A null list sends nothing, while an empty list still sends a report with an empty body.
     */
    protected Integer writeLog(String... params) {
        String requestUrl = params[0];
        List list = new ArrayList(); 
        try {
            if(null != downloadBooks) {
                list = downloadBooks;
                StringBuilder strBuilder = new StringBuilder();
                int iLength = list.size();
                DownloadInfo downInfo = null;
                for(int i=0; i<iLength; i++) {
                    // An element of another type throws ClassCastException. The catch below
                    // swallows it, and no report is sent for the whole list.
                    downInfo = (DownloadInfo) list.get(i);
                    // Records are numbered from 0. The last field has no trailing separator, so
                    // each ---i) marker directly follows the previous record's final value.
                    strBuilder.append("---" + i + ")" + "download book data: ");
                    // 书籍id
                    strBuilder.append(Properties.BookId.columnName + ":" + downInfo.getBookId() + ", ");
                    // 书籍名称 
                    strBuilder.append(Properties.BookName.columnName + ":" + downInfo.getBookName() + ", ");
                    // 文件大小
                    strBuilder.append(Properties.FileSize.columnName + ":" + downInfo.getFileSize() + ", ");
                    // 文件路径
                    strBuilder.append(Properties.FilePath.columnName + ":" + downInfo.getFilePath() + ", ");
                    // 文件名称
                    strBuilder.append(Properties.Path.columnName + ":" + downInfo.getFileName() + ", ");
                    // 作者
                    strBuilder.append(Properties.Author.columnName + ":" + downInfo.getAuthor() + ", ");
                    // 下载进度
                    strBuilder.append(Properties.Progress.columnName + ":" + downInfo.getProgress() + ", ");
                    // 下载状态
                    strBuilder.append(Properties.Status.columnName + ":" + downInfo.getStatus() + ", ");
                    // 章节
                    strBuilder.append(Properties.ChapterId.columnName + ":" + downInfo.getChapterId() + ", ");
                    // 下载时间
                    strBuilder.append(Properties.LastUpdate.columnName + ":" + downInfo.getLastUpdate() + ", ");
                    // MD5
                    strBuilder.append(Properties.Md5.columnName + ":" + downInfo.getMd5() + ", ");
                    // 下载地址
                    strBuilder.append(Properties.Url.columnName + ":" + downInfo.getUrl() + ", ");
                    // 封面地址
                    strBuilder.append(Properties.CoverUrl.columnName + ":" + downInfo.getCoverUrl() + ", ");
                    // 描述
                    strBuilder.append(Properties.Description.columnName + ":" + downInfo.getDescription() + ", ");
                    // 格式
                    strBuilder.append(Properties.Format.columnName + ":" + downInfo.getFormat() + ", ");
                    // 质量
                    strBuilder.append(Properties.Quality.columnName + ":" + downInfo.getQuality() + ", ");
                    // 语言
                    strBuilder.append(Properties.Language.columnName + ":" + downInfo.getLanguage() + ", ");
                    // 总长
                    strBuilder.append(Properties.TotalSize.columnName + ":" + downInfo.getTotalSize() + ", ");
                    // 备注信息
                    strBuilder.append(Properties.Remark.columnName + ":" + downInfo.getRemark() + ", ");
                    // 标签
                    strBuilder.append(Properties.Tag.columnName + ":" + downInfo.getTag() + ", ");
                    // 计数
                    strBuilder.append(Properties.Count.columnName + ":" + downInfo.getCount() + ", ");
                    // 资源名称
                    strBuilder.append(Properties.SourceName.columnName + ":" + downInfo.getSourceName() + ", ");
                    // 资源ID
                    strBuilder.append(Properties.SourceId.columnName + ":" + downInfo.getSourceId() + ", ");
                    // 可见性
                    strBuilder.append(Properties.Visible.columnName + ":" + downInfo.getVisible() + ", ");
                    // 锁定
                    strBuilder.append(Properties.Locked.columnName + ":" + downInfo.getLocked() + ", ");
                    // 副标题
                    strBuilder.append(Properties.Subtitle.columnName + ":" + downInfo.getSubtitle() + ", ");
                    // 段落
                    strBuilder.append(Properties.Section.columnName + ":" + downInfo.getSection() + ", ");
                    // 顺序
                    strBuilder.append(Properties.Order.columnName + ":" + downInfo.getOrder() + ", ");
                    // 评分
                    strBuilder.append(Properties.Rating.columnName + ":" + downInfo.getRating());
                }
                // The built text goes as the detail argument. The first execute() argument goes
                // into the ErrorInfo and is also logged under errorCode.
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
        // Arrays.copyOf into String[] throws ArrayStoreException for any non-String argument. This
        // happens before writeLog's try block, so that catch never sees it.
        return writeLog(java.util.Arrays.copyOf(params, params.length, String[].class));
    }
}
