/*
 * One-time setup before the shelf is built: storage paths, database and config are initialised,
 * then arrange mode, folder state and BookShelfView's static refresh flags are reset. A new shelf
 * therefore never starts in a previous run's arrange or folder state.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.StoragePaths;

/**
 * 创建书架之前的准备：存储路径和数据库，并清除上次运行留下的整理、文件夹状态。
 */
class BookshelfInitializer {

    void init(LocalMainActivity activity) {
        // The application context is passed on so these helpers do not hold the Activity.
        Context appContext = activity.getApplicationContext();
        StoragePaths.init(appContext);
        DatabaseHelper.init(appContext);

        AppConfig.init(appContext);
        AppConfig.setArrangeMode(false);
        AppConfig.setFolderOpen(false);
        BookShelfView.resumeSuppressed = false;
        BookShelfView.forceRefresh = false;
    }
}
