/*
 * Reopens reader.db for each test and repoints every holder of the old DAOs at the new session.
 * open() builds the session from UpgradingOpenHelper, so a file left at an older version by a test
 * is upgraded during this call. The new master and session go into DaoSessionHolder's static
 * fields. rebind() then matches each store field to a DAO by its declared type.
 */
package com.obletec.bplusc.book;

import android.content.Context;

import com.obletec.bplusc.daoframework.AppDaoMaster;
import com.obletec.bplusc.daoframework.AppDaoSession;
import com.obletec.bplusc.daoframework.UpgradingOpenHelper;

import de.greenrobot.dao.AbstractDao;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Test support: the database opens once per JVM in DaoSessionHolder's static block, and the stores
 * keep the DAOs of that first session. open() closes it, opens reader.db in the current test's data
 * directory as the app does, and points the holder and every store singleton at the new session.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static AppDaoSession open() {
        DaoManager.release();
        Context context = RuntimeEnvironment.getApplication();
        UpgradingOpenHelper helper = new UpgradingOpenHelper(context,
                context.getDatabasePath("reader.db").getPath(), null);
        // getWritableDatabase is the call that creates or upgrades the file, so the upgrade tests
        // see their old tables converted at this point.
        DaoSessionHolder.daoMaster = new AppDaoMaster(helper.getWritableDatabase());
        DaoSessionHolder.daoSession = DaoSessionHolder.daoMaster.newSession();
        rebind(DaoSessionHolder.daoSession);
        return DaoSessionHolder.daoSession;
    }

    /** Sets each store singleton's DAO fields to the DAOs of the given session. */
    private static void rebind(AppDaoSession session) {
        Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();
        try {
            // Each public AppDaoSession method that takes no arguments and returns an AbstractDao
            // subtype is called once, which gives a map keyed by DAO class.
            for (Method m : AppDaoSession.class.getMethods()) {
                if (m.getParameterTypes().length == 0 && AbstractDao.class.isAssignableFrom(m.getReturnType())) {
                    daos.put(m.getReturnType(), m.invoke(session));
                }
            }
            Object[] stores = {DownloadStore.getInstance(), FascicleStore.getInstance(),
                    FolderStore.getInstance(), ShelfBookmarkManager.getInstance(),
                    SystemBookmarkManager.getInstance(), WelcomeInfoManager.getInstance(),
                    PushStore.getInstance(), RadioStore.getInstance(), ScrawlCountManager.getInstance()};
            for (Object store : stores) {
                // A store field is replaced only when its declared type equals a DAO class
                // exactly; a field declared as a supertype such as AbstractDao finds no entry in
                // the map.
                for (Field f : store.getClass().getDeclaredFields()) {
                    if (daos.containsKey(f.getType())) {
                        f.setAccessible(true);
                        f.set(store, daos.get(f.getType()));
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure becomes an AssertionError, which fails the calling test at
            // once and keeps open() free of checked exceptions.
            throw new AssertionError(e);
        }
    }
}
