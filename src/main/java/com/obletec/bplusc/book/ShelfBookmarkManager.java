/*
 * Wraps the shelf bookmark DAO from the shared session as a singleton created lazily by its holder
 * class, offering queries, inserts, updates and deletes. Every method catches and prints
 * exceptions instead of throwing, so callers see fallback values: an empty list, null, -1, or true
 * from existsByKey. replaceAll runs ReplaceShelfBookmarksTask inside one session transaction, and
 * that task calls back into deleteAll and insertBookmark.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.ShelfBookmarkDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class ShelfBookmarkManager {
    
    private ShelfBookmarkDao dao = null;

    public static ShelfBookmarkManager getInstance() {
        return ShelfBookmarkManagerHolder.instance;
    }
    
    ShelfBookmarkManager() {
        dao = DaoManager.getDaoSession().getShelfBookmarkDao();
    }

    /* ========== select ========== */
    
    public List queryAll() {
        List result = new ArrayList();
        try {
            // Every row, sorted by content id ascending.
            result = dao.queryBuilder().orderAsc(ShelfBookmarkDao.Properties.ContentId).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List queryRecent() {
        List result = new ArrayList();
        try {
            // At most 100 rows, most recently updated first; queryOldest returns up to 100 with
            // the oldest first.
            result = dao.queryBuilder().limit(100).orderDesc(ShelfBookmarkDao.Properties.UpdateTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List queryOldest() {
        List result = new ArrayList();
        try {
            result = dao.queryBuilder().limit(100).orderAsc(ShelfBookmarkDao.Properties.UpdateTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ShelfBookmark findByKey(String commendId) {
        ShelfBookmark result = null;
        try {
            // unique() gives null when no row matches; more than one match throws, which is caught
            // here, so null is returned then as well.
            result = dao.queryBuilder().where(ShelfBookmarkDao.Properties.ContentId.eq(commendId)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public boolean existsByKey(String commendId){
        // Starts as true, so a failing count query reports the key as existing.
        boolean result = true;
        try {
            WhereCondition cond1 = ShelfBookmarkDao.Properties.ContentId.eq(commendId);
            long count = dao.queryBuilder().where(cond1).count();
            if(count <=0 ){
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public long count2() {
        long result = -1;
        try {
            // Total number of rows, or -1 if the query throws.
            result = dao.queryBuilder().count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /* ========== insert ========== */
    
    public long insertBookmark(ShelfBookmark shelfBookmark) {
        long result = -1;
        try {
            result = dao.insert(shelfBookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void insertAll(List list) {
        try {
            // Inserts the whole list in a single transaction.
            dao.insertInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void replaceAll(List list) {
        try {
            // The delete and the inserts share one transaction, but insertBookmark catches its own
            // errors, so a row that fails to insert is skipped without undoing the rest.
            DaoManager.getDaoSession().runInTx(new ReplaceShelfBookmarksTask(this, list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* ========== update ========== */
    
    public void updateBookmark(ShelfBookmark shelfBookmark) {
        try {
            dao.update(shelfBookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void updateAll(List list) {
        try {
            dao.updateInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ========== delete ========== */

    public void deleteByKey(String commendId) {
        try {
            // Treats commendId as the entity's primary key, whereas findByKey and existsByKey
            // match the ContentId property.
            dao.deleteByKey(commendId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSpecial() {
        // Only rows whose ContentType differs from all three values are deleted; under SQL
        // comparison rules, rows with a null ContentType fail every notEq test and are kept.
        WhereCondition cond1 = ShelfBookmarkDao.Properties.ContentType.notEq("99999");
        WhereCondition cond2 = ShelfBookmarkDao.Properties.ContentType.notEq("88888");
        WhereCondition cond3 = ShelfBookmarkDao.Properties.ContentType.notEq("77777");
        try {
            DeleteQuery<ShelfBookmark> deleteQuery = dao.queryBuilder()
                    .where(cond1, cond2, cond3).buildDelete();
            // Entities already loaded for the deleted rows stay attached to the DAO's identity
            // scope.
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
