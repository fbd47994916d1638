/*
 * Converts rows of the download table (DownloadInfo) and the part table (FascicleInfo) into
 * BookInfo, DownloadChapterItem, TaskSummary and SystemBookmark objects, and writes those objects
 * back. Readers find rows by file name, id or an SQL condition filled in by SqlUtil. They copy
 * each column across, turn null numbers into 0 and null flags into false, and pick effectiveUrl
 * from either quality or md5. Task rows and part rows are joined only by text: parts are read with
 * partDao.loadByKey on the task's content id. Every public instance method is synchronized on the
 * instance, so two calls on the same instance never interleave, and nested calls such as
 * insertTask into getSavedPath re-enter that lock.
 */
package com.obletec.bplusc.book;

import android.text.TextUtils;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.book.model.TaskSummary;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.daoframework.FascicleInfo;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.util.BookTagProvider;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the two store handles. Each call reads or writes through them and builds fresh
 * result objects, except the row-merging loops, which update an earlier BookInfo in place.
 */
public class DownloadDataManager {
    
    /**
     * Store of the main download rows, looked up by path, by id or by condition.
     */
    private DownloadStore taskDao;
    /**
     * Store of part rows, read by owning content id through loadByKey and by name through
     * findByCode.
     */
    private FascicleStore partDao;
    
    /**
     * The constructor is package-private, so code outside this package goes through getInstance.
     * Both stores come from their own getInstance when the object is built.
     */
    DownloadDataManager() {
        taskDao = DownloadStore.getInstance();
        partDao = FascicleStore.getInstance();
    }
    
    /**
     * Returns the one instance held by DatabaseHelperHolder.
     */
    public static DownloadDataManager getInstance() {
        return DatabaseHelperHolder.instance;
    }
    
    /**
     * 根据文件路径获取缓存下载数据
     * @param key 文件名
     */
    public synchronized BookInfo getTaskByKey(String key) {
        // A null field sends the lookup down the path-only branch of getTaskByKeyAndField.
        return this.getTaskByKeyAndField(key, null);
    }
    
    /**
     * 根据文件路径获取缓存下载数据
     * @param key 文件名
     * @param field 获取某字段信息
     */
    public synchronized BookInfo getTaskByKeyAndField(String key, String field) {
        BookInfo task = null;
        DownloadInfo taskData = null;
        
        // Both branches return null for a null or empty key before the store is touched. A
        // non-empty field narrows the lookup to findByPathAndField.
        if (!TextUtils.isEmpty(field)) {
            if (TextUtils.isEmpty(key))
                return task;
            taskData = taskDao.findByPathAndField(key, field);
        } else {
            if (TextUtils.isEmpty(key))
                return task;
            taskData = taskDao.findByPath(key);
        }
        
        // An exception thrown while copying is logged and swallowed. task then stays the partly
        // filled object already created rather than null, so callers can get a BookInfo with later
        // fields unset.
        try {
            if (taskData != null) {
                task = new BookInfo();
                // Null numeric columns become 0, and Long values such as the id are narrowed to
                // int.
                task.id = taskData.getId() == null ? 0 : taskData.getId().intValue();
                task.bookId = taskData.getBookId();
                try {
                    // bookName is stored as text.
                    task.bookName = taskData.getBookName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                task.fileSize = taskData.getFileSize() == null ? 0 : taskData.getFileSize();
                task.contentId = taskData.getFileName();
                task.author = taskData.getAuthor();
                task.progress = taskData.getProgress() == null ? 0 : taskData.getProgress();
                // The status column is text and is turned into the int downloadState by
                // StringUtil.toInt.
                task.downloadState = StringUtil.toInt(taskData.getStatus());
                task.chapterId = taskData.getChapterId();
                task.lastUpdate = taskData.getLastUpdate() == null ? 0 : taskData.getLastUpdate().intValue();
                task.md5 = taskData.getMd5();
                try {
                    task.url = taskData.getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                task.coverUrl = taskData.getCoverUrl();
                task.description = taskData.getDescription();
                task.quality = taskData.getQuality();
                task.language = taskData.getLanguage();
                task.totalSize = taskData.getTotalSize() == null ? 0 : taskData.getTotalSize().intValue();
                task.remark = taskData.getRemark();
                task.tag = taskData.getTag();
                task.sourceId = taskData.getSourceId();
                // visible and ordered are true only for the text "1", with case ignored. A null,
                // "0" or any other value gives false.
                task.visible = "1".equalsIgnoreCase(taskData.getVisible());
                task.locked = taskData.getLocked();
                task.subtitle = taskData.getSubtitle();
                task.section = taskData.getSection();
                task.ordered = "1".equalsIgnoreCase(taskData.getOrder());
                task.rating = taskData.getRating();
                if("".equals(task.quality) || "null".equals(task.quality) || task.quality == null || !task.quality.contains("http://"))
                	task.effectiveUrl = task.md5;
                else
                	task.effectiveUrl = task.quality;
                // Every BookInfo reader in this class sets fromDatabase to true.
                task.fromDatabase = true;
                task.sourceName = taskData.getSourceName();
                task.filePath = taskData.getFilePath();
                task.contentType = taskData.getContentType();
                task.chapterName = taskData.getChapterName();
                // Only this reader copies extraInfo. The list readers, getTaskWithParts and
                // getTaskById leave it unset.
                task.extraInfo = taskData.getExtraInfo();
            }
        } catch (Exception e) {
            Logger.error("downloaddao", e.toString());
        }
        return task;
    }
    
    /**
     * 根据SQL语句和SQL参数条件获取缓存下载数据
     * @param sql SQL条件
     * @param args sql中的参数值数组
     */
    public synchronized List queryTasks(String sql, String[] args, String order, boolean flag) {
        List taskdatas = new ArrayList();
        List tasks = new ArrayList();
        // args are merged into sql by SqlUtil.fillPlaceholders, so the store receives a finished
        // condition string.
        sql = SqlUtil.fillPlaceholders(sql, args);
        // A null order loads unsorted, the Description column sorts ascending and the Progress
        // column sorts descending. Any other column sorts ascending by that column.
        if(order == null){
            taskdatas = taskDao.loadByCondition(sql);
        } else if (DownloadDao.Properties.Description.columnName.equals(order)) {
            taskdatas = taskDao.loadByConditionAsc(sql);
        } else if (DownloadDao.Properties.Progress.columnName.equals(order)) {
            taskdatas = taskDao.loadByConditionDesc(sql);
        } else {
            taskdatas = taskDao.loadByConditionOrdered(sql, order);
        }
        
        // A null store result gives an empty list, never null. Each row becomes its own BookInfo:
        // unlike queryTasksWithParts, rows with the same file name are not merged and no parts are
        // loaded.
        if (taskdatas != null) {
            for (DownloadInfo info : (List<DownloadInfo>)taskdatas) {
                BookInfo task = new BookInfo();
                task.id = info.getId() == null ? 0 : info.getId().intValue();
                task.bookId = info.getBookId();
                try {
                    task.bookName = info.getBookName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                task.fileSize = info.getFileSize() == null ? 0 : info.getFileSize();
                task.contentId = info.getFileName();
                task.author = info.getAuthor();
                task.progress = info.getProgress() == null ? 0 : info.getProgress();
                task.downloadState = StringUtil.toInt(info.getStatus());
                task.chapterId = info.getChapterId();
                task.lastUpdate = info.getLastUpdate() == null ? 0 : info.getLastUpdate().intValue();
                task.md5 = info.getMd5();
                try {
                    task.url = info.getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                task.coverUrl = info.getCoverUrl();
                task.description = info.getDescription();
                task.quality = info.getQuality();
                task.language = info.getLanguage();
                task.totalSize = info.getTotalSize() == null ? 0 : info.getTotalSize().intValue();
                task.remark = info.getRemark();
                task.tag = info.getTag();
                task.sourceId = info.getSourceId();
                task.visible = "1".equalsIgnoreCase(info.getVisible());
                task.locked = info.getLocked();
                task.subtitle = info.getSubtitle();
                task.section = info.getSection();
                task.ordered = "1".equalsIgnoreCase(info.getOrder());
                task.rating = info.getRating();
                if("".equals(task.quality) || "null".equals(task.quality) || task.quality == null || !task.quality.contains("http://"))
                	task.effectiveUrl = task.md5;
                else
                	task.effectiveUrl = task.quality;
                task.fromDatabase = true;
                task.filePath = info.getFilePath();
                task.contentType = info.getContentType();
                task.chapterName = info.getChapterName();
                task.sourceName = info.getSourceName();
                // Tasks keep the order the store returned, which is the order chosen by the branch
                // above.
                tasks.add(task);
            }
        }
        
        return tasks;
    }
    
    /**
     * This delegates unchanged, so the key and field rules of getTaskByKeyAndField apply,
     * including a null result for an empty key.
     */
    public synchronized BookInfo findByContentAndChapter(String key, String field) {
        return getTaskByKeyAndField(key, field);
    }
    
    public synchronized List queryTasksWithParts(String sql, String[] args, String order) {
        List taskdatas = new ArrayList();
        List tasks = new ArrayList();
        sql = SqlUtil.fillPlaceholders(sql, args);
        // A non-empty order other than the Description column loads nothing, so the method returns
        // an empty list. Only a null or empty order loads unsorted rows.
        if (!TextUtils.isEmpty(order)) {
            if (DownloadDao.Properties.Description.columnName.equals(order)) {
                taskdatas = taskDao.loadByConditionAsc(sql);
            }
        } else {
            taskdatas = taskDao.loadByCondition(sql);
        }
        
        // Rows are merged by file name. A row whose coverUrl is "1" folds into the first earlier
        // task with the same contentId, so the returned list can be shorter than the list of rows.
        for (DownloadInfo info : (List<DownloadInfo>)taskdatas) {
            BookInfo task = null;
            // 复用同文件名且标记为1的已有记录
            for (BookInfo findTask : (List<BookInfo>)tasks) {
                // The match tests the current row's coverUrl, not that of the earlier task. On a
                // match, that earlier instance is overwritten with this row's fields. It is not
                // appended again, and its parts are not added a second time.
                if (findTask.contentId.equals(info.getFileName()) && "1".equals(info.getCoverUrl())) {
                    task = findTask;
                    break;
                }
            }
            // reused controls both later steps: a reused task gets no new parts and is not
            // appended again.
            boolean reused = task != null;
            
            if (task == null)
                task = new BookInfo();
            
            task.id = info.getId() == null ? 0 : info.getId().intValue();
            task.bookId = info.getBookId();
            try {
                task.bookName = info.getBookName();
            } catch (Exception e) {
                e.printStackTrace();
                // Reset to null because task may be an instance reused from an earlier row. Without
                // the reset, a failed read would leave that row's bookName in place.
                task.bookName = null;
            }
            
            task.fileSize = info.getFileSize() == null ? 0 : info.getFileSize();
            task.contentId = info.getFileName();
            task.author = info.getAuthor();
            task.progress = info.getProgress() == null ? 0 : info.getProgress();
            task.downloadState = StringUtil.toInt(info.getStatus());
            task.chapterId = info.getChapterId();
            task.lastUpdate = info.getLastUpdate() == null ? 0 : info.getLastUpdate().intValue();
            task.md5 = info.getMd5();
            try {
                task.url = info.getUrl();
            } catch (Exception e) {
                e.printStackTrace();
                task.url = null;
            }
            // Because the matching row must have coverUrl "1", a merged task always ends with
            // coverUrl "1".
            task.coverUrl = info.getCoverUrl();
            task.description = info.getDescription();
            task.quality = info.getQuality();
            task.language = info.getLanguage();
            task.totalSize = info.getTotalSize() == null ? 0 : info.getTotalSize().intValue();
            task.remark = info.getRemark();
            task.tag = info.getTag();
            task.sourceId = info.getSourceId();
            task.visible = "1".equalsIgnoreCase(info.getVisible());
            task.locked = info.getLocked();
            task.subtitle = info.getSubtitle();
            task.section = info.getSection();
            task.ordered = "1".equalsIgnoreCase(info.getOrder());
            task.rating = info.getRating();
            if("".equals(task.quality) || "null".equals(task.quality) || task.quality == null || !task.quality.contains("http://"))
            	task.effectiveUrl = task.md5;
            else
            	task.effectiveUrl = task.quality;
            task.fromDatabase = true;
            task.filePath = info.getFilePath();
            task.contentType = info.getContentType();
            task.chapterName = info.getChapterName();
            task.sourceName = info.getSourceName();
            
            //查询并填充子表数据
            List parts = partDao.loadByKey(task.contentId);
            for(FascicleInfo dbPart : (List<FascicleInfo>)parts) {
                DownloadChapterItem part = new DownloadChapterItem();
                part.fascicleName = dbPart.getFascicleName();
                part.fascicleId = dbPart.getFascicleId();
                part.fascicleType = dbPart.getFascicleType();
                part.fascicleUrl = dbPart.getFascicleUrl();
                part.fascicleCover = dbPart.getFascicleCover();
                // createTime is kept as text. updateTime is narrowed to int, with null read as 0.
                part.createTime = String.valueOf(dbPart.getCreateTime());
                part.updateTime = dbPart.getUpdateTime() == null ? 0 : dbPart.getUpdateTime().intValue();
                part.summary = TextUtils.isEmpty(dbPart.getSummary()) ? 0 : Integer.valueOf(dbPart.getSummary());
                part.tag = dbPart.getTag();
                // A part is attached only when both fascicleId and fascicleName are non-empty and
                // the task is not a reused one.
                if (!TextUtils.isEmpty(part.fascicleId) && !TextUtils.isEmpty(part.fascicleName) && task != null && !reused)
                    task.fascicles.add(part);
            }
            
            if (!reused)
                tasks.add(task);
        }
        return tasks;
    }
    
    /**
     * 获取全部缓存下载数据
     */
    public synchronized List getAllTasks() {
        List tasks = new ArrayList();
        // Every stored row is read in whatever order loadAll returns. That order decides which row
        // creates a merged task and which row overwrites it.
        List taskdatas = taskDao.loadAll();
        for (DownloadInfo info : (List<DownloadInfo>)taskdatas) {
            // Rows with an empty path are dropped. This also keeps findTask.contentId non-null
            // for the equals call at 284.
            if (TextUtils.isEmpty(info.getFileName()))
                continue;
            
            BookInfo task = null;
            // 复用同文件名且标记为1的已有记录
            for (BookInfo findTask : (List<BookInfo>)tasks) {
                // Same reuse rule as in queryTasksWithParts. The reused instance is not appended a
                // second time, and its chapterItems keep the parts already added for the
                // earlier row.
                if (findTask.contentId.equals(info.getFileName()) && "1".equals(info.getCoverUrl())) {
                    task = findTask;
                    break;
                }
            }
            // Example: row R1 (file "a", coverUrl "0") comes before row R2 (file "a", coverUrl
            // "1"). R1 creates task T with R1's parts. R2 matches T, overwrites T's fields and
            // adds nothing, so the list holds one T with R2's fields and R1's parts. In the
            // reverse order both rows become separate tasks, because R1's coverUrl is not "1".
            boolean reused = task != null;
            
            if (task == null)
                task = new BookInfo();
            task.id = info.getId() == null ? 0 : info.getId().intValue();
            task.bookId = info.getBookId();
            try {
                task.bookName = info.getBookName();
            } catch (Exception e) {
                e.printStackTrace();
                task.bookName = null;
            }
            
            task.fileSize = info.getFileSize() == null ? 0 : info.getFileSize();
            task.contentId = info.getFileName();
            task.author = info.getAuthor();
            task.progress = info.getProgress() == null ? 0 : info.getProgress();
            task.downloadState = StringUtil.toInt(info.getStatus());
            task.chapterId = info.getChapterId();
            task.lastUpdate = info.getLastUpdate() == null ? 0 : info.getLastUpdate().intValue();
            task.md5 = info.getMd5();
            try {
                task.url = info.getUrl();
            } catch (Exception e) {
                e.printStackTrace();
                task.url = null;
            }
            task.coverUrl = info.getCoverUrl();
            task.description = info.getDescription();
            task.quality = info.getQuality();
            task.language = info.getLanguage();
            task.totalSize = info.getTotalSize() == null ? 0 : info.getTotalSize().intValue();
            task.remark = info.getRemark();
            task.tag = info.getTag();
            task.sourceId = info.getSourceId();
            task.visible = "1".equalsIgnoreCase(info.getVisible());
            task.locked = info.getLocked();
            task.subtitle = info.getSubtitle();
            task.section = info.getSection();
            task.ordered = "1".equalsIgnoreCase(info.getOrder());
            task.rating = info.getRating();
            if("".equals(task.quality) || "null".equals(task.quality) || task.quality == null || !task.quality.contains("http://"))
            	task.effectiveUrl = task.md5;
            else
            	task.effectiveUrl = task.quality;
            task.fromDatabase = true;
            task.filePath = info.getFilePath();
            task.contentType = info.getContentType();
            task.chapterName = info.getChapterName();
            // Among the BookInfo readers, only this one and getTaskById copy count.
            task.count = info.getCount() == null ? 0 : info.getCount();
            task.sourceName = info.getSourceName();
            
            //查询并填充子表数据
            List parts = partDao.loadByKey(task.contentId);
            for(FascicleInfo dbPart : (List<FascicleInfo>)parts) {
                DownloadChapterItem part = new DownloadChapterItem();
                part.fascicleName = dbPart.getFascicleName();
                part.fascicleId = dbPart.getFascicleId();
                part.fascicleType = dbPart.getFascicleType();
                part.fascicleUrl = dbPart.getFascicleUrl();
                part.fascicleCover = dbPart.getFascicleCover();
                part.createTime = String.valueOf(dbPart.getCreateTime());
                part.updateTime = dbPart.getUpdateTime() == null ? 0 : dbPart.getUpdateTime().intValue();
                part.summary = TextUtils.isEmpty(dbPart.getSummary()) ? 0 : Integer.valueOf(dbPart.getSummary());
                part.tag = dbPart.getTag();
                if (!TextUtils.isEmpty(part.fascicleId) && !TextUtils.isEmpty(part.fascicleName) && task != null && !reused)
                    task.fascicles.add(part);
            }
            
            if (!reused)
                tasks.add(task);
        }
        return tasks;
    }
    
    public synchronized ArrayList getTaskSummaries() {
        ArrayList tasks = new ArrayList();
        // Each row becomes a lightweight TaskSummary with recordType 1. The part summaries from
        // getPartSummaries never set recordType.
        List taskdatas = taskDao.loadWithPathOrdered();
        if (taskdatas.size() > 0) {
            for (DownloadInfo data : (List<DownloadInfo>)taskdatas) {
                TaskSummary summary = new TaskSummary();
                summary.id = data.getId() == null ? 0 : data.getId().intValue();
                summary.fileName = data.getFileName();
                summary.description = data.getDescription();
                summary.count = String.valueOf(data.getCount());
                summary.visible = "1".equalsIgnoreCase(data.getVisible());
                
                if(TextUtils.isEmpty(summary.count)) {
                	summary.count = "0";
                }
                
                try {
                    // bookName is parsed as an int here. A non-numeric or null value throws, is
                    // printed, and leaves summary.bookName as the object was built, while the
                    // summary is still added.
                    summary.bookName = Integer.valueOf(data.getBookName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                summary.recordType = 1;
                tasks.add(summary);
            }
        }
        return tasks;
    }
    
    public synchronized ArrayList getPartSummaries() {
        ArrayList parts = new ArrayList();
        List partdatas = partDao.loadAll();
        if (partdatas != null && partdatas.size() > 0) {
            for (FascicleInfo data : (List<FascicleInfo>)partdatas) {
                TaskSummary summary = new TaskSummary();
                // fileName holds the part's fascicleId, which updateTaskWithParts sets to the
                // owning task's content id.
                summary.fileName = data.getFascicleId();
                summary.fascicleName = data.getFascicleName();
                // Only fileName and fascicleName are set. recordType and every other field keep
                // what TaskSummary starts with.
                parts.add(summary);
            }
        }
        return parts;
    }
    
    /**
     * 根据文件路径获取下载数据，包括子表数据
     * @param key 文件名
     */
    public synchronized BookInfo getTaskWithParts(String key) {
        BookInfo task = null;
        // Returns null for a null or empty key and when no task row matches. Parts are loaded
        // before the task check, so when the row is missing they are read and then dropped.
        if (StringUtil.isNullOrEmpty(key))
            return task;
        
        DownloadInfo taskdata = taskDao.findByPath(key);
        List partData = partDao.loadByKey(key);
        if (taskdata != null) {
            task = new BookInfo();
            task.id = taskdata.getId() == null ? 0 : taskdata.getId().intValue();
            task.bookId = taskdata.getBookId();
            try {
                task.bookName = taskdata.getBookName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            task.fileSize = taskdata.getFileSize() == null ? 0 : taskdata.getFileSize();
            task.contentId = taskdata.getFileName();
            task.author = taskdata.getAuthor();
            task.progress = taskdata.getProgress() == null ? 0 : taskdata.getProgress();
            task.downloadState = StringUtil.toInt(taskdata.getStatus());
            task.chapterId = taskdata.getChapterId();
            task.lastUpdate = taskdata.getLastUpdate() == null ? 0 : taskdata.getLastUpdate().intValue();
            task.md5 = taskdata.getMd5();
            try {
                task.url = taskdata.getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.coverUrl = taskdata.getCoverUrl();
            task.description = taskdata.getDescription();
            task.quality = taskdata.getQuality();
            task.language = taskdata.getLanguage();
            task.totalSize = taskdata.getTotalSize() == null ? 0 : taskdata.getTotalSize().intValue();
            task.remark = taskdata.getRemark();
            task.tag = taskdata.getTag();
            task.sourceId = taskdata.getSourceId();
            task.visible = "1".equalsIgnoreCase(taskdata.getVisible());
            task.locked = taskdata.getLocked();
            task.subtitle = taskdata.getSubtitle();
            task.section = taskdata.getSection();            
            task.ordered = "1".equalsIgnoreCase(taskdata.getOrder());
            task.rating = taskdata.getRating();
            if("".equals(task.quality) || "null".equals(task.quality) || task.quality == null || !task.quality.contains("http://"))
            	task.effectiveUrl = task.md5;
            else
            	task.effectiveUrl = task.quality;
            task.fromDatabase = true;
            task.filePath = taskdata.getFilePath();
            task.contentType = taskdata.getContentType();
            task.chapterName = taskdata.getChapterName();
            
            // Unlike the list readers, this copies each part's own row id and has no reuse rule.
            // Parts with an empty fascicleId or fascicleName are still skipped. Neither sourceName
            // nor count is set on the task.
            for(FascicleInfo dbPart : (List<FascicleInfo>)partData) {
                DownloadChapterItem part = new DownloadChapterItem();
                part.id = dbPart.getId();
                part.fascicleName = dbPart.getFascicleName();
                part.fascicleId = dbPart.getFascicleId();
                part.fascicleType = dbPart.getFascicleType();
                part.fascicleUrl = dbPart.getFascicleUrl();
                part.fascicleCover = dbPart.getFascicleCover();
                part.createTime = String.valueOf(dbPart.getCreateTime());
                part.updateTime = dbPart.getUpdateTime() == null ? 0 : dbPart.getUpdateTime().intValue();
                part.summary = TextUtils.isEmpty(dbPart.getSummary()) ? 0 : Integer.valueOf(dbPart.getSummary());
                part.tag = dbPart.getTag();                
                if (!TextUtils.isEmpty(part.fascicleId) && !TextUtils.isEmpty(part.fascicleName) && task != null)
                    task.fascicles.add(part);
            }
        }
        return task;
    }
    
    public synchronized String getSavedPath(String key) {
        // Returns "" for a null or empty key or when no row matches. Otherwise it returns the
        // stored section, which may itself be null. insertTask and insertTaskWithParts call this
        // to fill an empty section.
        String path = "";
        if (StringUtil.isNullOrEmpty(key))
            return path;
        
        DownloadInfo taskdata = taskDao.findByPath(key);
        if (taskdata != null) {
            path = taskdata.getSection();
        }
        
        return path;
    }
    
    public synchronized String getTaskAttribute(String content, String attribute) {
        // There is no empty-key check: the arguments go straight to findByPathAndField. Only the
        // remark column of the match is returned, or null when nothing matches.
        DownloadInfo info = taskDao.findByPathAndField(content, attribute);
        return info != null ? info.getRemark() : null;
    }
    
    public synchronized BookInfo getTaskById(int id) {
        BookInfo task = null;
        // The int id is widened to Long for the lookup. The result is null when no row has that
        // id.
        DownloadInfo taskdata = taskDao.findById(Long.valueOf(id));
        if (taskdata != null) {
            task = new BookInfo();
            task.id = taskdata.getId() == null ? 0 : taskdata.getId().intValue();
            task.bookId = taskdata.getBookId();
            try {
                task.bookName = taskdata.getBookName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            task.fileSize = taskdata.getFileSize() == null ? 0 : taskdata.getFileSize();
            task.contentId = taskdata.getFileName();
            task.author = taskdata.getAuthor();
            task.progress = taskdata.getProgress() == null ? 0 : taskdata.getProgress();
            task.downloadState = StringUtil.toInt(taskdata.getStatus());
            task.chapterId = taskdata.getChapterId();
            task.lastUpdate = taskdata.getLastUpdate() == null ? 0 : taskdata.getLastUpdate().intValue();
            // effectiveUrl is taken straight from md5 here, without the quality check the other
            // readers apply.
            task.effectiveUrl = taskdata.getMd5();
            task.md5 = taskdata.getMd5();
            try {
                task.url = taskdata.getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.coverUrl = taskdata.getCoverUrl();
            task.description = taskdata.getDescription();
            // format is read only by this method, though insertTask, insertTaskWithParts,
            // updateTask and updateTaskWithParts all write it.
            task.format = taskdata.getFormat();
            task.quality = taskdata.getQuality();
            task.language = taskdata.getLanguage();
            task.totalSize = taskdata.getTotalSize() == null ? 0 : taskdata.getTotalSize().intValue();
            task.remark = taskdata.getRemark();
            task.tag = taskdata.getTag();
            task.count = taskdata.getCount() == null ? 0 : taskdata.getCount();
            task.sourceName = taskdata.getSourceName();
            task.sourceId = taskdata.getSourceId();
            task.visible = "1".equalsIgnoreCase(taskdata.getVisible());
            task.locked = taskdata.getLocked();
            task.subtitle = taskdata.getSubtitle();
            task.section = taskdata.getSection();         
            task.ordered = "1".equalsIgnoreCase(taskdata.getOrder());
            task.rating = taskdata.getRating();
            task.fromDatabase = true;
            task.filePath = taskdata.getFilePath();
            task.contentType = taskdata.getContentType();
            task.chapterName = taskdata.getChapterName();
        }
        
        return task;
    }
    
    public synchronized List getTaskInfoList() {
        List tasks = new ArrayList();
        // Eleven columns of each row from loadPendingSized are copied into a SystemBookmark. The
        // id goes through String.valueOf, so a null id becomes the text "null".
        List taskdatas = taskDao.loadPendingSized();
        
        // A null store result gives an empty list.
        if (taskdatas != null) {
            int len = taskdatas.size();
            for (int i = 0; i < len; i++) {
                SystemBookmark task = new SystemBookmark();
                task.setId(String.valueOf(((DownloadInfo)taskdatas.get(i)).getId()));
                task.setAuthor(((DownloadInfo)taskdatas.get(i)).getAuthor());
                task.setMd5(((DownloadInfo)taskdatas.get(i)).getMd5());
                task.setStatus(((DownloadInfo)taskdatas.get(i)).getStatus());
                task.setCoverUrl(((DownloadInfo)taskdatas.get(i)).getCoverUrl());
                task.setDescription(((DownloadInfo)taskdatas.get(i)).getDescription());
                task.setLanguage(((DownloadInfo)taskdatas.get(i)).getLanguage());
                task.setTotalSize(((DownloadInfo)taskdatas.get(i)).getTotalSize());
                task.setCount(((DownloadInfo)taskdatas.get(i)).getCount());
                task.setSourceId(((DownloadInfo)taskdatas.get(i)).getSourceId());
                task.setLocked(((DownloadInfo)taskdatas.get(i)).getLocked());
                tasks.add(task);
            }
        }
        return tasks;
    }
    
    public synchronized List getPartsByKey(String key) {
        List parts = null;
        // A null key returns null rather than an empty list, while an empty key still queries the
        // store.
        if (key == null)
            return parts;
        parts = new ArrayList();
        List partdatas = partDao.loadByKey(key);
        int len = partdatas.size();
        // Every part row is returned: unlike the other part readers, there is no fascicleId or
        // fascicleName filter, and part.id is not set. A non-numeric summary throws
        // NumberFormatException out of the method.
        for(int i=0; i<len; i++) {
            DownloadChapterItem part = new DownloadChapterItem();
            part.fascicleId = ((FascicleInfo)partdatas.get(i)).getFascicleId();
            part.fascicleName = ((FascicleInfo)partdatas.get(i)).getFascicleName();
            part.fascicleType = ((FascicleInfo)partdatas.get(i)).getFascicleType();
            part.fascicleUrl = ((FascicleInfo)partdatas.get(i)).getFascicleUrl();
            part.fascicleCover = ((FascicleInfo)partdatas.get(i)).getFascicleCover();
            part.createTime = String.valueOf(((FascicleInfo)partdatas.get(i)).getCreateTime());
            part.updateTime = ((FascicleInfo)partdatas.get(i)).getUpdateTime() == null ? 0 : ((FascicleInfo)partdatas.get(
                i)).getUpdateTime().intValue();
            part.summary = TextUtils.isEmpty(((FascicleInfo)partdatas.get(i)).getSummary()) ? 0 : Integer.valueOf(
                ((FascicleInfo)partdatas.get(i)).getSummary());
            part.tag = ((FascicleInfo)partdatas.get(i)).getTag();
            
            parts.add(part);
        }
        
        return parts;
    }
    
    /**
     * 插入一条下载数据，不带子表数据
     */
    public synchronized long insertTask(BookInfo task) {
        // Returns -1 for a null task. Otherwise a new row is built from the task and saved.
        if (task == null)
            return -1;
        
        DownloadInfo taskdata = new DownloadInfo();
        taskdata.setBookId(task.bookId);
        // String.valueOf stores a null bookName, and a null url below, as the text "null". Readers
        // then return that text as is.
        taskdata.setBookName(String.valueOf(task.bookName));
        // A zero fileSize is skipped, so the size stays unset.
        if (0 != task.fileSize)
			try {
				taskdata.setFileSize(Long.valueOf(task.fileSize));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        if (!TextUtils.isEmpty(task.extraInfo))
            taskdata.setExtraInfo(task.extraInfo);
        taskdata.setProgress(Long.valueOf(task.progress));
        // A zero count is replaced by the current time in milliseconds. insertTaskWithParts
        // instead leaves count unset when it is zero.
        if (task.count == 0)
            taskdata.setCount(System.currentTimeMillis());
        else
            taskdata.setCount(task.count);
        taskdata.setFileName(task.contentId);
        taskdata.setAuthor(task.author);
        taskdata.setFilePath(task.filePath);
        taskdata.setContentType(task.contentType);
        taskdata.setChapterName(task.chapterName);

        // Empty chapterId, quality and extraInfo are not written. On the update paths this
        // keeps the stored value, while fields such as md5 and author are overwritten even with
        // null.
        taskdata.setStatus(String.valueOf(task.downloadState));
        if (!TextUtils.isEmpty(task.chapterId))
            taskdata.setChapterId(task.chapterId);
        taskdata.setLastUpdate(Long.valueOf(task.lastUpdate));
        taskdata.setMd5(task.md5);
        taskdata.setUrl(String.valueOf(task.url));
        taskdata.setCoverUrl(task.coverUrl);
        taskdata.setDescription(task.description);
        taskdata.setFormat(task.format);
        if (!TextUtils.isEmpty(task.quality))
            taskdata.setQuality(task.quality);
        taskdata.setLanguage(task.language);
        taskdata.setTotalSize(Long.valueOf(task.totalSize));
        taskdata.setRemark(task.remark);
        // The tag is looked up from BookTagProvider by bookId. No writer in this class stores
        // task.tag itself.
        taskdata.setTag(BookTagProvider.getInstance().getTag(task.bookId));
        taskdata.setSourceName(task.sourceName);
        taskdata.setSubtitle(task.subtitle);
        // locked and rating are stored as text. ordered and visible are stored as "1" or "0", the
        // same texts the readers test for.
        taskdata.setLocked(String.valueOf(task.locked));
        if (task.ordered)
        	taskdata.setOrder("1");
        else
        	taskdata.setOrder("0");
        taskdata.setRating(String.valueOf(task.rating));
        if (task.visible)
            taskdata.setVisible("1");
        else
            taskdata.setVisible("0");
        // An empty section falls back to the section already stored for this content id, or "" if
        // there is none. getSavedPath is synchronized on this same object, and Java monitors are
        // reentrant, so the nested call does not block.
        if(StringUtil.isNullOrEmpty(task.section))
            taskdata.setSection(getSavedPath(task.contentId));
        else
            taskdata.setSection(task.section);

        // The store's save result is narrowed to int and then widened back to long, so values
        // outside int range wrap.
        return Long.valueOf(taskDao.save(taskdata)).intValue();
    }
    
    /**
     * 插入一条下载数据，同时插入子表数据
     */
    public synchronized int insertTaskWithParts(BookInfo task) {
        // The field mapping matches insertTask except for count, where zero leaves the column
        // unset. Returns -1 for a null task.
        if (task == null)
            return -1;
        
        DownloadInfo taskdata = new DownloadInfo();
        taskdata.setBookId(task.bookId);
        taskdata.setBookName(String.valueOf(task.bookName));
        if (0 != task.fileSize)
			try {
				taskdata.setFileSize(Long.valueOf(task.fileSize));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        if (!TextUtils.isEmpty(task.extraInfo))
            taskdata.setExtraInfo(task.extraInfo);
        taskdata.setProgress(Long.valueOf(task.progress));
        if (0 != task.count)
            taskdata.setCount(task.count);
        taskdata.setFileName(task.contentId);
        taskdata.setAuthor(task.author);
        taskdata.setFilePath(task.filePath);
        taskdata.setContentType(task.contentType);
        taskdata.setChapterName(task.chapterName);
        taskdata.setStatus(String.valueOf(task.downloadState));
        if (!TextUtils.isEmpty(task.chapterId))
            taskdata.setChapterId(task.chapterId);
        taskdata.setLastUpdate(Long.valueOf(task.lastUpdate));
        taskdata.setMd5(task.md5);
        taskdata.setUrl(String.valueOf(task.url));
        taskdata.setCoverUrl(task.coverUrl);
        taskdata.setDescription(task.description);
        taskdata.setFormat(task.format);
        if (!TextUtils.isEmpty(task.quality))
            taskdata.setQuality(task.quality);
        taskdata.setLanguage(task.language);
        taskdata.setTotalSize(Long.valueOf(task.totalSize));
        taskdata.setRemark(task.remark);
        taskdata.setTag(BookTagProvider.getInstance().getTag(task.bookId));
        taskdata.setSourceName(task.sourceName);
        taskdata.setSubtitle(task.subtitle);
        taskdata.setLocked(String.valueOf(task.locked));
        if(StringUtil.isNullOrEmpty(task.section))
            taskdata.setSection(getSavedPath(task.contentId));
        else
            taskdata.setSection(task.section);        
        if(task.ordered)
        	taskdata.setOrder("1");
        else
        	taskdata.setOrder("0");
        taskdata.setRating(String.valueOf(task.rating));
        if (task.visible)
            taskdata.setVisible("1");
        else
            taskdata.setVisible("0");

        // The task row is saved first, then all its parts in one saveAll call. Parts carry no link
        // to the new row's id, only the fascicleId each item already holds.
        long result = taskDao.save(taskdata);
        List<FascicleInfo> parts = new ArrayList<FascicleInfo>();
        FascicleInfo part;
        // fascicles is iterated directly, so it must not be null. An empty list still reaches
        // saveAll.
        for(DownloadChapterItem dcItem : task.fascicles) {
            part = new FascicleInfo();
            part.setFascicleId(dcItem.fascicleId);
            part.setFascicleName(dcItem.fascicleName);
            part.setFascicleType(dcItem.fascicleType);
            part.setFascicleUrl(dcItem.fascicleUrl);
            part.setFascicleCover(dcItem.fascicleCover);
            // An empty createTime leaves the column unset. A non-numeric one is printed and
            // skipped, and the part is still saved.
            if (!StringUtil.isNullOrEmpty(dcItem.createTime))
				try {
					part.setCreateTime(Long.valueOf(dcItem.createTime));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            
            part.setUpdateTime(Long.valueOf(dcItem.updateTime));
            part.setSummary(String.valueOf(dcItem.summary));
            part.setTag(dcItem.tag);
            
            parts.add(part);
        }
        
        partDao.saveAll(parts);
        return Long.valueOf(result).intValue();
    }
    
    /**
     * 插入一条子数据
     */
    public synchronized long insertPart(DownloadChapterItem part) {
        // Returns -1 for a null part. Unlike insertTaskWithParts, a non-numeric createTime is not
        // caught here, so Long.valueOf throws NumberFormatException to the caller.
        if (part == null)
            return -1;
        
        FascicleInfo data = new FascicleInfo();
        data.setFascicleId(part.fascicleId);
        data.setFascicleName(part.fascicleName);
        data.setFascicleType(part.fascicleType);
        data.setFascicleUrl(part.fascicleUrl);
        data.setFascicleCover(part.fascicleCover);
        if (!StringUtil.isNullOrEmpty(part.createTime))
            data.setCreateTime(Long.valueOf(part.createTime));
        data.setUpdateTime(Long.valueOf(part.updateTime));
        data.setSummary(String.valueOf(part.summary));
        data.setTag(part.tag);
        
        long result = partDao.save(data);
        return Long.valueOf(result).intValue();
    }
    
    /**
     * 更新一条下载数据，不带子表数据
     * @param data 下载数据
     */
    public synchronized int updateTask(BookInfo data) {
        if (data == null)
            return -1;
        // The existing row is loaded by id and overwritten. The method returns -1 when data is
        // null or no row has that id, and 0 after update whatever the store does. section is never
        // written here, so its stored value stays.
        DownloadInfo taskdata = taskDao.findById(Long.valueOf(data.id));
        if(taskdata == null)
        {
        	return -1;
        }
        taskdata.setBookId(data.bookId);
        taskdata.setBookName(String.valueOf(data.bookName));
        if (0 != data.fileSize)
			try {
				taskdata.setFileSize(Long.valueOf(data.fileSize));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        if (!TextUtils.isEmpty(data.extraInfo))
            taskdata.setExtraInfo(data.extraInfo);
        taskdata.setProgress(Long.valueOf(data.progress));
        if (0 != data.count)
            taskdata.setCount(data.count);
        taskdata.setFileName(data.contentId);
        taskdata.setAuthor(data.author);
        taskdata.setFilePath(data.filePath);
        taskdata.setContentType(data.contentType);
        taskdata.setChapterName(data.chapterName);
        taskdata.setStatus(String.valueOf(data.downloadState));
        if (!TextUtils.isEmpty(data.chapterId))
            taskdata.setChapterId(data.chapterId);
        taskdata.setLastUpdate(Long.valueOf(data.lastUpdate));
        taskdata.setMd5(data.md5);
        taskdata.setUrl(String.valueOf(data.url));
        taskdata.setCoverUrl(data.coverUrl);
        taskdata.setDescription(data.description);
        taskdata.setFormat(data.format);
        if (!TextUtils.isEmpty(data.quality))
            taskdata.setQuality(data.quality);
        taskdata.setLanguage(data.language);
        taskdata.setTotalSize(Long.valueOf(data.totalSize));
        taskdata.setRemark(data.remark);
        taskdata.setTag(BookTagProvider.getInstance().getTag(data.bookId));
        taskdata.setSourceName(data.sourceName);
        taskdata.setSubtitle(data.subtitle);
        taskdata.setLocked(String.valueOf(data.locked));
        if (data.ordered)
        	taskdata.setOrder("1");
        else
        	taskdata.setOrder("0");
        taskdata.setRating(String.valueOf(data.rating));
        if (data.visible)
            taskdata.setVisible("1");
        else
            taskdata.setVisible("0");
        
        taskDao.update(taskdata);

        return 0;
    }
    
    public synchronized int updateTaskSize(BookInfo data) {
        if (data == null)
            return -1;
        // Only bookName is changed; the rest of the loaded row is saved back as it was. Returns -1
        // for a null argument or a missing row, otherwise the save result narrowed to int.
        DownloadInfo taskdata = taskDao.findById(Long.valueOf(data.id));

        if (taskdata == null)
            return -1;
        taskdata.setBookName(String.valueOf(data.bookName));
        
        return Long.valueOf(taskDao.save(taskdata)).intValue();
    }
    
    /**
     * 更新下载数据的阅读时间
     * @param readTime 阅读时间
     * @param key 文件名
     */
    public synchronized void updateReadTime(String readTime, String key) {
        // Every row whose path matches key gets the same readTime, and all are written in one
        // updateAll. With no match, an empty list reaches updateAll.
        List taskdatas = taskDao.loadByPath(key);
        int len = taskdatas.size();
        for (int i = 0; i < len; i++) {
            ((DownloadInfo)taskdatas.get(i)).setReadTime(readTime);
        }
        
        taskDao.updateAll(taskdatas);
    }
    
    public synchronized void setTaskFlagByKey(int flag, String key) {
        // locked is set to the text of flag on every row matching key, and the rows are then
        // written together.
        List taskdatas = taskDao.loadByPath(key);
        int len = taskdatas.size();
        for (int i = 0; i < len; i++) {
            ((DownloadInfo)taskdatas.get(i)).setLocked(String.valueOf(flag));
        }
        
        taskDao.updateAll(taskdatas);
    }
    
    /**
     * 更新一条下载数据，包括子表数据
     * @param task 下载数据
     */
    public synchronized void updateTaskWithParts(BookInfo task) {
        if (task == null)
            return;
        // Nothing is written when no row has this id. section is not written here, so its stored
        // value stays.
        DownloadInfo taskdata = taskDao.findById(Long.valueOf(task.id));    
        
        if(taskdata != null) {
            // The id written back is the same one the row was just found by, so it is unchanged.
            taskdata.setId(Long.valueOf(task.id));
            taskdata.setBookId(task.bookId);
            taskdata.setBookName(String.valueOf(task.bookName));
            if (0 != task.fileSize)
				try {
					taskdata.setFileSize(Long.valueOf(task.fileSize));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            if (!TextUtils.isEmpty(task.extraInfo))
                taskdata.setExtraInfo(task.extraInfo);
            taskdata.setProgress(Long.valueOf(task.progress));
            if (0 != task.count)
                taskdata.setCount(task.count);
            taskdata.setFileName(task.contentId);
            taskdata.setAuthor(task.author);
            taskdata.setFilePath(task.filePath);
            taskdata.setContentType(task.contentType);
            taskdata.setChapterName(task.chapterName);
            taskdata.setStatus(String.valueOf(task.downloadState));
            if (!TextUtils.isEmpty(task.chapterId))
                taskdata.setChapterId(task.chapterId);
            taskdata.setLastUpdate(Long.valueOf(task.lastUpdate));
            taskdata.setMd5(task.md5);
            taskdata.setUrl(String.valueOf(task.url));
            taskdata.setCoverUrl(task.coverUrl);
            taskdata.setDescription(task.description);
            taskdata.setFormat(task.format);
            if (!TextUtils.isEmpty(task.quality))
                taskdata.setQuality(task.quality);
            taskdata.setLanguage(task.language);
            taskdata.setTotalSize(Long.valueOf(task.totalSize));
            taskdata.setRemark(task.remark);
            taskdata.setTag(BookTagProvider.getInstance().getTag(task.bookId));
            taskdata.setSourceName(task.sourceName);
            taskdata.setSubtitle(task.subtitle);
            taskdata.setLocked(String.valueOf(task.locked));
        	if (task.ordered)
        		taskdata.setOrder("1");
        	else
        		taskdata.setOrder("0");
            taskdata.setRating(String.valueOf(task.rating));
            if (task.visible)
                taskdata.setVisible("1");
            else
                taskdata.setVisible("0");
            
            taskDao.update(taskdata);
            
            List<FascicleInfo> parts = new ArrayList<FascicleInfo>();
            FascicleInfo part;
            // Only items whose fascicleCover equals task.chapterId, ignoring case, are saved, and
            // an empty chapterId saves none. Example: with chapterId "c7" and items whose covers
            // are "C7", "c8" and "", only the "C7" item is kept.
            for(DownloadChapterItem dcItem : task.fascicles) {
                if (TextUtils.isEmpty(dcItem.fascicleCover) || TextUtils.isEmpty(task.chapterId))
                    continue;
                if (!dcItem.fascicleCover.equalsIgnoreCase(task.chapterId)) {
                    continue;
                }
                part = new FascicleInfo();
                // An existing part with the same fascicleName, found through findByCode, gives its
                // id to the new part. With no match the id stays unset.
                FascicleInfo databaseChapter = partDao.findByCode(dcItem.fascicleName);
                if (databaseChapter != null) {
                    part.setId(databaseChapter.getId());
                }
                // fascicleId is forced to the task's content id, the same value passed to
                // partDao.loadByKey when parts are read back. Insert paths copy fascicleId from
                // the item instead.
                part.setFascicleId(task.contentId);
                part.setFascicleName(dcItem.fascicleName);
                part.setFascicleType(dcItem.fascicleType);
                part.setFascicleUrl(dcItem.fascicleUrl);
                part.setFascicleCover(dcItem.fascicleCover);
                if (!StringUtil.isNullOrEmpty(dcItem.createTime))
					try {
						part.setCreateTime(Long.valueOf(dcItem.createTime));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
                part.setUpdateTime(Long.valueOf(dcItem.updateTime));
                part.setSummary(String.valueOf(dcItem.summary));
                part.setTag(dcItem.tag);
                
                parts.add(part);
            }
            // All kept parts are written together after the task row has been updated. If no item
            // passes the filter, an empty list is passed.
            partDao.saveAll(parts);
        }
    }
}
