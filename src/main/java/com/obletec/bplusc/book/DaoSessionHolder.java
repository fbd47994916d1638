/*
 * Opens reader.db in the app's database directory through an upgrading open helper and builds the
 * master and session once, when the class is first loaded, which happens on the first DaoManager
 * call that touches it.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.AppDaoMaster;
import com.obletec.bplusc.daoframework.AppDaoSession;
import com.obletec.bplusc.daoframework.BaseDatabaseHelper;
import com.obletec.bplusc.daoframework.UpgradingOpenHelper;
import com.obletec.bplusc.util.DeviceInfo;

class DaoSessionHolder {

    static AppDaoMaster daoMaster;
    static AppDaoSession daoSession;
    static {
        BaseDatabaseHelper helper = new UpgradingOpenHelper(
                DeviceInfo.getAppContext(),
                DeviceInfo.getAppContext().getDatabasePath("reader.db").getPath(), null);
        com.neusoft.track.util.TrackLog.error("DaoCreator","null == BPlusCApp.getAppContext()" + (null == DeviceInfo.getAppContext()));
        // A failure is only logged, leaving the fields null, so getDaoSession then returns null.
        try {
            daoMaster = new AppDaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        } catch (Exception e) {
            e.printStackTrace();
            com.neusoft.track.util.TrackLog.error("DaoCreator", e.getMessage());
        }
    }
    
}
