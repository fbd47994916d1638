/*
 * Runnable that CleanupStore.cleanup hands to runInTx, so deleting the download row by id and the
 * fascicle rows by key share one transaction.
 */
package com.obletec.bplusc.book;

class CleanupTask implements Runnable {
    final CleanupStore outer;
    final Long id;
    final String path;

    CleanupTask(CleanupStore outer, Long id, String path) {
        this.outer = outer;
        this.id = id;
        this.path = path;
    }

    @Override
    public void run() {
        DownloadStore.getInstance().deleteById(id);
        FascicleStore.getInstance().deleteByKey(path);
    }
}
