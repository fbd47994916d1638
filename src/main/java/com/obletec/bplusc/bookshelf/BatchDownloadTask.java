/*
 * Runnable wrapper that calls the shelf's startAllDownloads on whatever thread runs it.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 在后台线程中开始全部下载。
 */
class BatchDownloadTask implements Runnable {
    final LocalBookShelf owner;

    BatchDownloadTask(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startAllDownloads();
    }
}
