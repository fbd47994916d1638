/*
 * Singleton access to system bookmarks through the shared session's DAO, with the same
 * catch-and-print error handling as the shelf manager. saveBookmark inserts or updates based on
 * the content id, and replaceAll clears and refills the table inside one transaction via
 * ReplaceSystemBookmarksTask.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.daoframework.SystemBookmarkDao;

import java.util.ArrayList;
import java.util.List;

public class SystemBookmarkManager {
    
    private SystemBookmarkDao dao = null;

    public static SystemBookmarkManager getInstance() {
        return SystemBookmarkManagerHolder.instance;
    }
    
    SystemBookmarkManager() {
        dao = DaoManager.getDaoSession().getSystemBookmarkDao();
    }

    /* ========== select ========== */
    
    public List queryRecent() {
        List result = new ArrayList();
        try {
            // Only the 30 most recently updated rows.
            result = dao.queryBuilder().limit(30).orderDesc(SystemBookmarkDao.Properties.UpdateTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public SystemBookmark findByKey(String id) {
        SystemBookmark result = null;
        try {
            // Null when nothing matches, or when the query throws, for example because more than
            // one row shares the content id.
            result = dao.queryBuilder().where(SystemBookmarkDao.Properties.ContentId.eq(id)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /* ========== insert ========== */
    
    public long saveBookmark(SystemBookmark sb) {
        try {
            // Looks the bookmark up by ContentId, inserts it when absent and updates it otherwise;
            // the method returns 1 in every case, even when either step failed.
            if (findByKey(sb.getContentId()) == null) {
                insertBookmark(sb);
            } else {
                updateBookmark(sb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
    
    public long insertBookmark(SystemBookmark systemBookmark) {
        long result = -1;
        try {
            result = dao.insert(systemBookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void replaceAll(List list) {
        try {
            // Runs the delete and every insert in one session transaction.
            DaoManager.getDaoSession().runInTx(new ReplaceSystemBookmarksTask(this, list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* ========== update ========== */
    
    public void updateBookmark(SystemBookmark systemBookmark) {
        try {
            dao.update(systemBookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* ========== delete ========== */
    
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void deleteByKey(String id) {
        try {
            // Treats id as the entity's primary key.
            dao.deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
