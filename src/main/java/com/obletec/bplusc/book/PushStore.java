package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.GexinPushDao;
import com.obletec.bplusc.daoframework.GexinPushDao.Properties;
import com.obletec.bplusc.daoframework.GexinPushInfo;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access facade of push table.
 */
public class PushStore {

	// Data access object
	private GexinPushDao dao;

	// Initialize on demand
	PushStore() {
	    // Needs DaoManager's session to be ready when the holder first builds this instance.
	    dao = DaoManager.getDaoSession().getGexinPushDao();
	}

	/**
	 * Gets the instance of pushes store.
	 */
	public static PushStore getInstance() {
		return PushStoreHolder.instance;
	}

	/**
	 * Loads all records and orders ascending by order.
	 */
	public List loadAllOrdered() {
		List list = new ArrayList();
		try {
			// Lowest Order value first, the reverse of loadPending.
			list = dao.queryBuilder().orderAsc(Properties.Order).list();
		} catch (Exception e) {
            e.printStackTrace();
		}
		return list;
	}

    /**
     * Loads the records whose read flag is "0", ordered descending by order.
     */
    public List loadPending() {
        // The read flag is stored as text, so only the exact string "0" matches.
        WhereCondition condition = Properties.PosRead.eq("0");
        List list = new ArrayList();
        try {
            list = dao.queryBuilder().where(condition).orderDesc(Properties.Order).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

	/**
	 * Saves a push record.
	 */
	public long save(GexinPushInfo push) {
		long index = -1;
		try {
			// This is a plain insert, so a conflicting row throws and -1 is returned.
			index = dao.insert(push);
		} catch (Exception e) {
            e.printStackTrace();
		}
		return index;
	}

	/**
	 * Updates the specified push record.
	 */
	public void update(GexinPushInfo push) {
		try {
			// Writes the row with the same primary key as push.
			dao.update(push);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    /**
     * Deletes the records with code.
     */
    public void deleteByCode(String code) {
        WhereCondition condition = Properties.Id.eq(code);
        try {
            // Objects already cached for deleted rows stay in the identity scope.
            dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
