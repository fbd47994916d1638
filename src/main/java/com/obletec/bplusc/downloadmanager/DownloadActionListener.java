/*
 * The fascicle adapter calls onDownloadStart or onDownloadPause on its row click, passing the
 * clicked row's position and item.
 */
package com.obletec.bplusc.downloadmanager;

import com.obletec.bplusc.book.model.BookInfo;

/**
 * 分册下载界面：列表中开始、暂停下载的操作回调，以及随所在Activity的生命周期调用的方法。
 */
public interface DownloadActionListener {
    void onResume();

    void onRestart();

    void onStop();

    void onDestroy();

    void onDownloadStart(int position, BookInfo item);

    void onDownloadPause(int position, BookInfo item);
}
