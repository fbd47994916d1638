/*
 * Singleton access to welcome info records through the shared session's DAO, used to read all
 * rows, insert a list in one transaction, or clear the table.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.WelcomeInfoDao;

import java.util.ArrayList;
import java.util.List;

public class WelcomeInfoManager {
    
    private WelcomeInfoDao dao = null;

    public static WelcomeInfoManager getInstance() {
        return WelcomeInfoManagerHolder.instance;
    }
    
    WelcomeInfoManager() {
        // A failure here leaves dao null; every later call then throws inside its own try block
        // and falls back to an empty list or does nothing.
        try {
            dao = DaoManager.getDaoSession().getWelcomeInfoDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    
    public void insertAll(List list) {
        try {
            dao.insertInTx(list);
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
