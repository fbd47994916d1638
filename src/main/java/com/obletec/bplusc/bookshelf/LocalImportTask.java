/*
 * Runnable that starts the shelf's file scan when a scanner exists; scan itself ignores the call
 * while one is already running.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 菜单“本地导入”：扫描存储卡上的本地书籍，结果由书架的扫描回调处理。
 */
class LocalImportTask implements Runnable {
    final LocalBookShelf owner;

    LocalImportTask(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fileScanner != null) {
            owner.fileScanner.scan();
        }
    }
}
