/*
 * Applies version-specific changes to the app's SQLite database during an upgrade. upgrade
 * compares the old and new version numbers and runs each matching step in a fixed order: reset the
 * download status, rebuild the download table, convert bookmark update times to numbers, then add
 * missing shelfbookmark columns. The rebuild reads every download row into BookInfo objects, drops
 * and recreates the table, then writes the rows back split across the download and fascicle
 * tables. The checks are independent, so one call can run several steps; an upgrade from 14 resets
 * the status first and then rebuilds from the reset rows.
 */
package com.obletec.bplusc.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.bookshelf.BookTimeParser;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.daoframework.FascicleDao;
import com.obletec.bplusc.daoframework.ShelfBookmarkDao;
import com.obletec.bplusc.daoframework.SystemBookmarkDao;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseUpgrader {
    /**
     * Log tag shared by upgrade and addShelfBookmarkColumns.
     */
    private final String tag = "RuleEngine4Special";

    /**
     * Each condition is a separate if, not else-if, so every matching step runs. For example,
     * old=14 runs both the reset and the rebuild. The bookmark time conversion depends only on the
     * new version, so it runs whenever the target is 26, whatever the starting version.
     */
    public void upgrade(SQLiteDatabase dbParam, int oldVersionFromJson, int newVersionFromJson) {
        if(12 == oldVersionFromJson || 14 == oldVersionFromJson) {
            resetDownloadState(dbParam);
        }
        // 表更新，需要更新数据
        if (14 == oldVersionFromJson || 15 == oldVersionFromJson || 17 == oldVersionFromJson) {
            rebuildDownloadTable(dbParam);
        }
        // 特殊设置判断
        if (15 == oldVersionFromJson ) {
            // This case only sets a static flag on AppConfig and makes no database change.
            AppConfig.isUpgradeFromOldVersion = true;
        }
        if(26 == newVersionFromJson) {
            convertSystemBookmarkTimes(dbParam);
            convertShelfBookmarkTimes(dbParam);
        }
        if (27 == oldVersionFromJson){
            addShelfBookmarkColumns(dbParam);
        }
        Logger.d(tag, "oldVersionFromJson: " + oldVersionFromJson + ", newVersionFromJson: " + newVersionFromJson);

    }

    /**
     * 重设下载状态
     */
    private void resetDownloadState(SQLiteDatabase db) {
        // There is no where clause, so every row in download gets its status column set to -1,
        // written as the quoted literal '-1'.
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append("download")
                .append(" set ").append(DownloadDao.Properties.Status.columnName).append("='")
                .append(-1L).append("'");
        db.execSQL(sb.toString());
    }

    /**
     * 升级时重建Download表，先将老数据读取到list中，重建表，再将list中数据插入到fascicle，download表中
     *
     * @param db
     */
    private void rebuildDownloadTable(SQLiteDatabase db) {
        // The rows must be read before the drop. Between the drop and the insert, they exist only
        // in this in-memory list.
        List<BookInfo> oldInfoList = readDownloadRecords(db);
        // 重建download表
        DownloadDao.dropTable(db, true);
        DownloadDao.createTable(db, false);
        insertDownloadRecords(db, oldInfoList);
    }

    /**
     * Columns are read by fixed position rather than by name, so this depends on the old table's
     * column order. Positions 4 and 15 are never read. Each row becomes one BookInfo, and the
     * cursor is closed after the loop.
     */
    private List<BookInfo> readDownloadRecords(SQLiteDatabase db) {
        List<BookInfo> list = new ArrayList<BookInfo>();
        Cursor cursor = db.rawQuery("select * from download", null);
        while (cursor.moveToNext()) {
            BookInfo bi = new BookInfo();
            bi.id = cursor.getInt(0);
            bi.bookName = cursor.getString(1);
            bi.contentType = cursor.getString(2);
            bi.chapterId = cursor.getString(3);
            bi.contentId = cursor.getString(5);
            bi.coverPath = cursor.getString(6);
            bi.fileSize = cursor.getLong(7);
            bi.chapterName = cursor.getString(8);
            bi.chapterUrl = cursor.getString(9);
            bi.chapterNum = cursor.getInt(10);
            bi.filePath = cursor.getString(11);
            bi.downloadType = cursor.getString(12);
            bi.catalogId = cursor.getString(13);
            bi.chargeMode = cursor.getInt(14);
            bi.downloadUrl = cursor.getString(16);
            bi.description = cursor.getString(17);
            bi.downloadState = cursor.getInt(18);
            bi.bookType = cursor.getString(19);
            bi.extendInfo = cursor.getString(20);
            // Every BookInfo built here gets exactly one fascicle entry, whose id may be null.
            // insertDownloadRecords reads entry 0 and uses a null id to pick its insert path.
            DownloadChapterItem item = new DownloadChapterItem();
            item.fascicleId = cursor.getString(21);
            item.fascicleName = cursor.getString(22);
            bi.fascicles.add(item);
            bi.updateTime = cursor.getLong(23);
            bi.savePath = cursor.getString(24);
            bi.readProgress = cursor.getString(25);
            if (null == bi.downloadUrl || "".equals(bi.downloadUrl) || "null".equals(bi.downloadUrl)
                    || null == bi.downloadUrl || !bi.downloadUrl.contains("http://")) {
                bi.realPath = bi.filePath;
            } else {
                bi.realPath = bi.filePath;
            }
            // Every record read during migration is marked upgraded.
            bi.upgraded = true;
            list.add(bi);
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * 升级Download表时，将数据分别存储到download与fascicle两张表中
     *
     * @param db
     * @param list
     */
    private void insertDownloadRecords(SQLiteDatabase db, List<BookInfo> list) {
        // One ContentValues is reused for every insert. It is cleared before each one so that
        // columns from the previous row are not carried into the next.
        ContentValues values = new ContentValues();
        // Keys are the contentIds already written to download. Only the presence of a key matters,
        // not its value. HashMap accepts a null key, so all rows with a null contentId share one
        // entry.
        Map<String, Object> map = new HashMap<String, Object>();
        for(BookInfo bi : list) {
            // Index 0 is always present, because readDownloadRecords adds one item per record.
            DownloadChapterItem item = bi.fascicles.get(0);
            // A row with a fascicle id always gives one fascicle row, and gives a download row
            // only for the first occurrence of its contentId. For example, three old rows for
            // content A with fascicle ids give three fascicle rows and one download row, built
            // from the first of them.
            if (null != item.fascicleId) {
                values.clear();
                values.put(FascicleDao.Properties.ContentId.columnName, bi.contentId);
                values.put(FascicleDao.Properties.Key.columnName, item.fascicleId);
                values.put(FascicleDao.Properties.FascicleName.columnName, item.fascicleName);
                values.put(FascicleDao.Properties.ChapterName.columnName, bi.chapterName);
                values.put(FascicleDao.Properties.ChapterUrl.columnName, bi.chapterUrl);
                values.put(FascicleDao.Properties.ChapterId.columnName, bi.chapterId);
                values.put(FascicleDao.Properties.ChapterNum.columnName, bi.chapterNum);
                values.put(FascicleDao.Properties.ContentType.columnName, bi.contentType);
                values.put(FascicleDao.Properties.SavePath.columnName, bi.savePath);
                db.insert("fascicle", null, values);
                if ((String)map.get(bi.contentId) == null) {
                    map.put(bi.contentId, "aa");
                    values.clear();
                    values.put(DownloadDao.Properties.BookName.columnName, bi.bookName);
                    // readDownloadRecords never sets createTime or author, so these columns get
                    // whatever a new BookInfo starts with.
                    values.put(DownloadDao.Properties.CreateTime.columnName, bi.createTime);
                    values.put(DownloadDao.Properties.FileSize.columnName, bi.fileSize);
                    // The download row stores contentId in its Path column, the same value the
                    // fascicle rows store in ContentId.
                    values.put(DownloadDao.Properties.Path.columnName, bi.contentId);
                    values.put(DownloadDao.Properties.CoverPath.columnName, bi.coverPath);

                    values.put(DownloadDao.Properties.FilePath.columnName, bi.filePath);
                    values.put(DownloadDao.Properties.DownloadType.columnName, bi.downloadType);
                    values.put(DownloadDao.Properties.CatalogId.columnName, bi.catalogId);
                    values.put(DownloadDao.Properties.ChargeMode.columnName, bi.chargeMode);
                    values.put(DownloadDao.Properties.Author.columnName, bi.author);
                    values.put(DownloadDao.Properties.DownloadUrl.columnName, bi.downloadUrl);
                    values.put(DownloadDao.Properties.Description.columnName, bi.description);
                    values.put(DownloadDao.Properties.Status.columnName, bi.downloadState);
                    values.put(DownloadDao.Properties.BookType.columnName, bi.bookType);
                    values.put(DownloadDao.Properties.ExtendInfo.columnName, bi.extendInfo);
                    values.put(DownloadDao.Properties.UpdateTime.columnName, bi.updateTime);
                    values.put(DownloadDao.Properties.ContentType.columnName, bi.contentType);
                    // Every migrated download row, on either path, is written with RecordVersion
                    // 1.
                    values.put(DownloadDao.Properties.RecordVersion.columnName, 1);
                    db.insert("download", null, values);
                }
            } else {
                // Without a fascicle id there is no de-duplication: each old row gives its own
                // download row. The chapter fields and savePath are stored on the download row
                // itself instead of in fascicle.
                values.clear();
                values.put(DownloadDao.Properties.BookName.columnName, bi.bookName);
                values.put(DownloadDao.Properties.ContentType.columnName, bi.contentType);
                values.put(DownloadDao.Properties.ChapterId.columnName, bi.chapterId);
                values.put(DownloadDao.Properties.CreateTime.columnName, bi.createTime);
                values.put(DownloadDao.Properties.FileSize.columnName, bi.fileSize);
                values.put(DownloadDao.Properties.Path.columnName, bi.contentId);
                values.put(DownloadDao.Properties.CoverPath.columnName, bi.coverPath);
                values.put(DownloadDao.Properties.ChapterName.columnName, bi.chapterName);
                values.put(DownloadDao.Properties.ChapterUrl.columnName, bi.chapterUrl);
                values.put(DownloadDao.Properties.ChapterNum.columnName, bi.chapterNum);
                values.put(DownloadDao.Properties.FilePath.columnName, bi.filePath);
                values.put(DownloadDao.Properties.DownloadType.columnName, bi.downloadType);
                values.put(DownloadDao.Properties.CatalogId.columnName, bi.catalogId);
                values.put(DownloadDao.Properties.ChargeMode.columnName, bi.chargeMode);
                values.put(DownloadDao.Properties.Author.columnName, bi.author);
                values.put(DownloadDao.Properties.DownloadUrl.columnName, bi.downloadUrl);
                values.put(DownloadDao.Properties.Description.columnName, bi.description);
                values.put(DownloadDao.Properties.Status.columnName, bi.downloadState);
                values.put(DownloadDao.Properties.BookType.columnName, bi.bookType);
                values.put(DownloadDao.Properties.ExtendInfo.columnName, bi.extendInfo);
                values.put(DownloadDao.Properties.UpdateTime.columnName, bi.updateTime);
                values.put(DownloadDao.Properties.SavePath.columnName, bi.savePath);
                values.put(DownloadDao.Properties.RecordVersion.columnName, 1);
                db.insert("download", null, values);
            }
        }
    }

    // 将老的字符型时间转化为Long型时间
    private void convertSystemBookmarkTimes(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String keyStr = SystemBookmarkDao.Properties.ContentId.columnName;
            String field = SystemBookmarkDao.Properties.UpdateTime.columnName;
            String queryStr = String.format("select %s,%s from %s", keyStr, field, "systembookmark");
            cursor = db.rawQuery(queryStr, null);
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String str = cursor.getString(1);
                long num = BookTimeParser.parseTime(str);
                StringBuilder sb = new StringBuilder();
                sb.append("update ").append("systembookmark")
                        .append(" set ").append(field).append("=?")
                        .append(" where ").append(keyStr).append("=?");
                // Both values are bound as strings. String.valueOf turns a null key into the text
                // "null", so a row whose contentId is null is not matched and keeps its old value.
                db.execSQL(sb.toString(), new Object[]{String.valueOf(num), String.valueOf(key)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
    }

    // 将老的字符型时间转化为Long型时间
    private void convertShelfBookmarkTimes(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String keyStr = ShelfBookmarkDao.Properties.ContentId.columnName;
            String field = ShelfBookmarkDao.Properties.UpdateTime.columnName;
            String queryStr = String.format("select %s,%s from %s", keyStr, field, "shelfbookmark");
            cursor = db.rawQuery(queryStr, null);
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String str = cursor.getString(1);
                long num = BookTimeParser.parseTime(str);
                StringBuilder sb = new StringBuilder();
                sb.append("update ").append("shelfbookmark")
                        .append(" set ").append(field).append("=?")
                        .append(" where ").append(keyStr).append("=?");
                db.execSQL(sb.toString(), new Object[]{String.valueOf(num), String.valueOf(key)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
    }

    // shelfbookmark表缺少的两列在此补上
    private void addShelfBookmarkColumns(SQLiteDatabase db) {
        String originalSql = null;
        boolean upColumnExist = false;
        boolean lowColumnExist = false;

        String roadmapKey = ShelfBookmarkDao.Properties.RoadMap.columnName;
        String roadmapKeyName = ShelfBookmarkDao.Properties.RoadMap.name;
        upColumnExist = columnExists(db, "shelfbookmark", roadmapKey);
        lowColumnExist = columnExists(db, "shelfbookmark", roadmapKeyName);
        // Empty branch: when either spelling already exists, the column is left alone.
        if (upColumnExist == true || lowColumnExist == true) {

        } else {
            originalSql = SqlUtil.buildAddColumnSql("shelfbookmark",
                    roadmapKey, SqlUtil.TEXT_TYPE, "");
            db.execSQL(originalSql);
            Logger.d(tag, "sql: " + originalSql);
        }

        String msgTypeKey = ShelfBookmarkDao.Properties.MsgType.columnName;
        String msgTypeKeyName = ShelfBookmarkDao.Properties.MsgType.name;
        upColumnExist = columnExists(db, "shelfbookmark", msgTypeKey);
        lowColumnExist = columnExists(db, "shelfbookmark", msgTypeKeyName);
        if (upColumnExist == true || lowColumnExist == true) {

        } else {
            originalSql = SqlUtil.buildAddColumnSql("shelfbookmark",
                    msgTypeKey, SqlUtil.TEXT_TYPE, "0");
            db.execSQL(originalSql);
            Logger.d(tag, "sql: " + originalSql);
        }
    }

    /**
     * A LIMIT 0 query returns no rows but still exposes the table's column names, so
     * getColumnIndex finds the column without scanning any data. It returns -1 when the name is
     * absent. Any exception, such as a missing table, is printed and reported as false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor stays null if rawQuery threw, so it is closed only when it was actually
            // opened.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }
}
