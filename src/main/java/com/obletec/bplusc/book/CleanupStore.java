package com.obletec.bplusc.book;

/**
 * Singleton that removes a download row and its fascicles together.
 */
public class CleanupStore {
    public static CleanupStore getInstance() {
        return CleanupStoreHolder.instance;
    }

    CleanupStore() {}

    /**
     * Deletes the download record with the given id and the fascicles with the given key in one transaction.
     */
    public void cleanup(final Long id, final String path) {
        try {
            // Both deletes run in one runInTx call. Exceptions that escape it are printed and
            // swallowed.
            DaoManager.getDaoSession().runInTx(new CleanupTask(this, id, path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
