package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.FolderDao;
import com.obletec.bplusc.daoframework.FolderDao.Properties;
import com.obletec.bplusc.daoframework.FolderInfo;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access facade of folder table.
 */
public class FolderStore {

    // Data access object
    private FolderDao dao;

    // Initialize on demand
    FolderStore() {
        // Needs DaoManager's session to be ready when the holder first builds this instance.
        dao = DaoManager.getDaoSession().getFolderDao();
    }

    /**
     * Gets the instance of folder store.
     */
    public static FolderStore getInstance() {
        return FolderStoreHolder.instance;
    }

    /**
     * Loads all records.
     */
    public List loadAll() {
        List list = new ArrayList();
        try {
            // No order is applied; rows come back in whatever order SQLite returns.
            list = dao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Find folder info by key.
     *
     * @param key primary key in the table
     * @return folder that will be returned
     */
    public FolderInfo findByKey(String key) {
        FolderInfo info = null;
        try {
            // Returns null when nothing matches, when several rows match, or on error.
            info = dao.queryBuilder().where(Properties.Key.eq(key)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Checks whether the specified key exists.
     */
    public boolean existsByKey(String key) {
        // Starts as true, so a failed count reports the key as present.
        boolean exists = true;
        WhereCondition keyCondition = Properties.Key.eq(key);
        try {
            long count = dao.queryBuilder().where(keyCondition).count();
            exists = (count > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Checks whether the specified code exists
     */
    public boolean existsByCode(String code) {
        // Starts as true, so a failed count reports the code as present.
        boolean exists = true;
        WhereCondition codeCondition = Properties.Name.eq(code);
        try {
            long count = dao.queryBuilder().where(codeCondition).count();
            exists = (count > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Inserts a record.
     */
    public long save(FolderInfo info) {
        long index = -1;
        try {
            // This is a plain insert, not insertOrReplace, so a constraint conflict throws and -1
            // is returned.
            index = dao.insert(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Updates the specified info.
     */
    public void update(FolderInfo info) {
        try {
            dao.update(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the record with specified key.
     */
    public void deleteByKey(String key) {
        try {
            // The DAO's deleteByKey removes the row whose primary key equals this string.
            dao.deleteByKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
