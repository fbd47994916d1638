/*
 * Runs inside DownloadStore.resetProgress's transaction: it reloads one download record, clears
 * its progress fields and writes it back.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.DownloadInfo;

class ResetDownloadTask implements Runnable {
    final DownloadStore store;
    final Long recordId;

    ResetDownloadTask(DownloadStore store, Long recordId) {
        this.store = store;
        this.recordId = recordId;
    }

    @Override
    public void run() {
        DownloadInfo info = store.findById(recordId.longValue());
        info.setDescription("");
        info.setLanguage("");
        // A total size of -1 keeps the record out of loadPendingSized, which requires a
        // non-negative size.
        info.setTotalSize(-1L);
        info.setSourceId("0.0%");
        store.update(info);
    }
}
