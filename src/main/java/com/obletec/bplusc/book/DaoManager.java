/*
 * Static access to the session built by DaoSessionHolder, plus teardown that drops it and closes
 * the database if it is open.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.AppDaoSession;

public class DaoManager {
    
    public static AppDaoSession getDaoSession() {
        return DaoSessionHolder.daoSession;
    }
    
    /**
     * The holder's static initializer never runs again, so getDaoSession returns null for the rest
     * of the process.
     */
    public static void release() {
        if (DaoSessionHolder.daoSession != null) {
            DaoSessionHolder.daoSession = null;
        }
        if (DaoSessionHolder.daoMaster != null) {
            if (DaoSessionHolder.daoMaster.getDatabase().isOpen()) {
                DaoSessionHolder.daoMaster.getDatabase().close();
            }
            DaoSessionHolder.daoMaster = null;
        }
    }

}
