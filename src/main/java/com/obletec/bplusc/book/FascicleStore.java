package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.FascicleDao;
import com.obletec.bplusc.daoframework.FascicleDao.Properties;
import com.obletec.bplusc.daoframework.FascicleInfo;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.query.WhereCondition.StringCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access facade of fascicle table.
 */
public class FascicleStore {

	// Data access object
	private FascicleDao dao;

	// Initialize on demand
	FascicleStore() {
		// Needs DaoManager's session to be ready when the holder first builds this instance.
		dao = DaoManager.getDaoSession().getFascicleDao();
	}

	/**
	 * Gets the instance of fascicle store.
	 */
	public static FascicleStore getInstance() {
		return FascicleStoreHolder.instance;
	}

	/**
	 * Loads all records ordered descending by key.
	 */
	public List loadAll() {
		List list = new ArrayList();
		try {
			// Sorted by Key as text, highest first.
			list = dao.queryBuilder().orderDesc(Properties.Key).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads all records with specified key
	 */
	public List loadByKey(String key) {
	    WhereCondition condition = Properties.Key.eq(key);
		List list = new ArrayList();
		try {
			// There is no ORDER BY, so row order is whatever SQLite returns.
			list = dao.queryBuilder().where(condition).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Finds the record with specified code
	 */
	public FascicleInfo findByCode(String code) {
	    WhereCondition condition = Properties.FascicleName.eq(code);
	    FascicleInfo info = null;
		try {
			// Returns null when nothing matches, when several codes match, or on error.
			info = dao.queryBuilder().where(condition).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Saves a record or update it if the id exists.
	 */
	public long save(FascicleInfo info) {
		// Returns -1 on failure; otherwise returns the row id.
		long index = -1;
		try {
			index = dao.insertOrReplace(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * Saves or replaces the given records.
	 */
	public void saveAll(List list) {
		try {
			// The whole list is written in one transaction, and rows that share a primary key are
			// replaced.
			dao.insertOrReplaceInTx(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the records by customized condition
	 */
	public void deleteByCondition(String condition) {
		// The condition string is used as SQL as it stands; callers quote their own literals.
		WhereCondition conditionImpl = new StringCondition(condition);
		try {
			dao.queryBuilder().where(conditionImpl).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the records by key
	 */
	public void deleteByKey(String key) {
	    WhereCondition condition = Properties.Key.eq(key);
		try {
			// Removes every fascicle with this key. CleanupTask calls this with a download path.
			dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the records by key and code.
	 */
	public void deleteByKeys(String key, String code) {
	    WhereCondition keyCondition = Properties.Key.eq(key);
	    WhereCondition codeCondition = Properties.FascicleName.eq(code);
		try {
			// A row is deleted only when both key and code match.
			dao.queryBuilder().where(keyCondition, codeCondition).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
