/*
 * Runs on a worker thread: it drops the previous item list and reads the cached discovery file
 * through DiscoveryLoader. It stores the title and items on the activity, then posts an empty
 * message so UiUpdateHandler renders them on the main thread.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Message;

import com.obletec.bplusc.preferences.AppConfig;

class LoadDataTask implements Runnable {

    final MoreWonderfulActivity activity;
    LoadDataTask(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void run() {

        if (activity.items != null && !activity.items.isEmpty()) {
            // 清理数据
            activity.items.clear();
            activity.items = null;
        }

        // AppConfig must be initialized before the cache path is read.
        if (!AppConfig.isInitialized()) {
            AppConfig.init(activity.context);
        }
        String dataPath = AppConfig.getDiscoveryDataPath();
        DiscoveryLoader loader = new DiscoveryLoader(dataPath, activity.context);
        loader.load();
        activity.title =  loader.getTitle();
        activity.items = loader.getItems();

        // The message carries no data; UiUpdateHandler reads title and items straight from the
        // activity fields.
        Message msg = new Message();
        activity.uiHandler.sendMessage(msg);
    }
}
