/*
 * Lets the user resume or pause all downloads and switch auto-download on or off. The check box
 * starts from AppConfig, and each control gets its own listener holding this activity.
 * startBatchDownload queries stored download tasks and starts one DownloadTask per row.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.DownloadTask;
import com.solraren.client.R;

import java.util.List;

/**
 * 离线下载提示：继续全部暂停或失败的下载、暂停全部下载，以及联网后自动下载的开关
 */
public class OfflineDownloadAlert extends CMActivity {

    CheckBox autoDownloadCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_alert);

        autoDownloadCheckBox = (CheckBox) findViewById(R.id.auto_download_checkbox);
        // The value is set before the listener is attached, so setting the initial state does not
        // fire it.
        autoDownloadCheckBox.setChecked(AppConfig.isAutoDownload());
        autoDownloadCheckBox.setOnCheckedChangeListener(new AutoDownloadCheckListener(this));
        ((TextView) findViewById(R.id.auto_download_text)).setOnClickListener(new AutoDownloadToggleListener(this));
        ((Button) findViewById(R.id.start_all_button)).setOnClickListener(new BatchDownloadStartListener(this));
        ((Button) findViewById(R.id.pause_all_button)).setOnClickListener(new PauseAllDownloadListener(this));
    }

    /**
     * 继续全部暂停或失败的下载（在BatchDownloadRunnable的线程上运行）
     */
    final void startBatchDownload() {
        String status = DownloadDao.Properties.Status.columnName;
        // Matches rows whose status column equals the ordinal of DOWNLOAD_PAUSE or DOWNLOAD_FAIL,
        // passed as strings. Because ordinals are what is stored, reordering DownloadState changes
        // which rows match. Rows are ordered by the SortOrder column.
        List tasks = DownloadDataManager.getInstance().queryTasks(status + " = ? or " + status + " = ?",
                new String[] {String.valueOf(DownloadState.DOWNLOAD_PAUSE.ordinal()),
                        String.valueOf(DownloadState.DOWNLOAD_FAIL.ordinal())},
                DownloadDao.Properties.SortOrder.columnName, false);
        // A null result means there is nothing to resume; an empty list has the same effect
        // because the loop does not run.
        if (tasks == null) {
            return;
        }
        for (Object task : tasks) {
            Bundle bundle = new Bundle();
            // Each row is cast to BookInfo, so queryTasks has to return BookInfo objects; each
            // task gets its own Bundle and DownloadTask.
            bundle.putSerializable("downloadData", (BookInfo) task);
            new DownloadTask(this, null, DownloadAction.DOWNLOAD_START).execute(bundle);
        }
    }
}
