/*
 * Keeps a capped history of radio records. Each save through saveInTransaction inserts or replaces
 * one record and then deletes the oldest rows by update order. Reads, saves and deletes catch and
 * print any exception, so a failure yields an empty list, null, -1 or no change.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.RadioDao;
import com.obletec.bplusc.daoframework.RadioDao.Properties;
import com.obletec.bplusc.daoframework.RadioInfo;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.query.WhereCondition.StringCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access facade of radio table.
 */
public class RadioStore {

    /**
     * Upper bound on the row count kept by trimToMaxSize, and also the LIMIT in its subquery.
     */
    private final int maxSize = 10;
    private RadioDao dao;

    // Initialize on demand
    RadioStore() {
        dao = DaoManager.getDaoSession().getRadioDao();
    }

    /**
     * Gets the instance of radio store.
     */
    public static RadioStore getInstance() {
        return RadioStoreHolder.instance;
    }

    /**
     * Loads all records.
     */
    public List loadAll() {
        List list = new ArrayList();
        try {
            list = dao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the latest record.
     */
    public RadioInfo findLatest() {
        RadioInfo info = null;
        try {
            // The row with the highest update order wins; on an empty table unique returns null.
            info = dao.queryBuilder().orderDesc(Properties.UpdateOrder).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Saves a radio record.
     */
    final long save(RadioInfo radio) {
        long index = -1;
        try {
            // Returns the row id, or -1 when the insert throws.
            index = dao.insertOrReplace(radio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Saves an element in transaction, and delete the surplus elements.
     */
    public void saveInTransaction(RadioInfo info) {
        try {
            // Save and trim run as one transaction through SaveRadioTask; an exception there is
            // printed, not rethrown.
            DaoManager.getDaoSession().runInTx(new SaveRadioTask(this, info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the specified record.
     *
     * @param id primary key
     */
    public void deleteById(String id) {
        try {
            dao.deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all elements.
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the radio cache size.
     */
    final void trimToMaxSize() {
        try {
            long count = dao.queryBuilder().count();
            if (count > maxSize) {
                String orderColumn = Properties.UpdateOrder.columnName;
                // Finds the smallest update order among the ten newest rows. For example, with
                // twelve rows ordered 1 to 12 that value is 3, so rows 1 and 2 are deleted.
                String orderSubSql = "(select min("  + orderColumn + ") " +
                        "from (select " + orderColumn +" from radio "+
                        "order by update_order desc limit " + maxSize + "))";
                // Rows tied with that minimum are kept, so more than ten rows can remain when
                // update orders repeat.
                WhereCondition condition = new StringCondition(orderColumn + " < " + orderSubSql);
                dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
