/*
 * Provides scrawl count records through a singleton held by ScrawlCountManagerHolder, whose
 * constructor takes the DAO from the shared session. Each operation catches and prints exceptions
 * instead of throwing, so queryAll falls back to an empty list, insertCount to -1, and updateCount
 * does nothing.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.ScrawlCountDao;
import com.obletec.bplusc.daoframework.ScrawlCountInfo;

import java.util.ArrayList;
import java.util.List;

public class ScrawlCountManager {
    
    private ScrawlCountDao dao = null;

    public static ScrawlCountManager getInstance() {
        return ScrawlCountManagerHolder.instance;
    }
    
    ScrawlCountManager() {
        dao = DaoManager.getDaoSession().getScrawlCountDao();
    }
    
    public List queryAll() {
        List result = new ArrayList();
        try {
            result = dao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public long insertCount(ScrawlCountInfo count) {
        long result = -1;
        try {
            // Returns the new row id on success.
            result = dao.insert(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateCount(ScrawlCountInfo count) {
        try {
            dao.update(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
