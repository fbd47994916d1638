/*
 * Background thread that loads the monthly cache and then updates book statuses. An Exception from
 * either step is logged and ends the thread. It runs off the main thread only when started with
 * start.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.util.Logger;

/**
 * 主界面创建后在后台做的整理：读入本地的包月书单，补全下载记录的书籍标签。
 */
class StartupTasks extends Thread {

    StartupTasks() {
        setName("LOCALMAIN_STARTUP_TASKS");
    }

    @Override
    public void run() {
        try {
            MonthlyCache.getInstance();
            BookShelfDao.getInstance().updateBookStatuses();
        } catch (Exception e) {
            Logger.error("StartupTasks", "startup tasks failed: " + e);
        }
    }
}
