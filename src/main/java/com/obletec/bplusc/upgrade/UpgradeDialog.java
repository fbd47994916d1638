/*
 * Dialog-styled activity that offers an update, downloads the package on confirm and reports the
 * user's choice through its result code. Only upgrade type 1 is mandatory; types 2 and 3, and a
 * missing extra (which defaults to 3), all behave as optional. The static isShowing flag is true
 * between onCreate and onDestroy, so other code can tell that a prompt is open.
 */
package com.obletec.bplusc.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

/**
 * 版本升级提示（对话框样式的界面）。EXTRA_UPGRADE_TYPE：1 强制升级，2 登录后的可选升级，3 可选升级；
 * "update_url"为安装包地址（缺省用保存的升级地址）。升级时在下载队列里下载安装包。
 * 结果：可选升级返回RESULT_CONTINUE；强制升级开始下载返回RESULT_CANCEL（不能继续登录），退出返回RESULT_EXIT并关闭程序。
 */
public class UpgradeDialog extends CMActivity implements View.OnClickListener {

    public static final String EXTRA_UPGRADE_TYPE = "upgrade_type";

    public static final int RESULT_CONTINUE = 11;

    public static final int RESULT_CANCEL = 12;

    public static final int RESULT_EXIT = 13;

    /** 是否有升级提示正在显示 */
    public static boolean isShowing = false;

    private int upgradeType;

    private String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        isShowing = true;

        Intent intent = getIntent();
        upgradeType = intent.getIntExtra(EXTRA_UPGRADE_TYPE, 3);
        updateUrl = intent.getStringExtra("update_url");
        // An empty or missing extra falls back to the saved update URL.
        if (StringUtil.isEmpty(updateUrl)) {
            updateUrl = AppConfig.getUpdateUrl();
        }

        TextView messageView = (TextView) findViewById(R.id.upgrade_message);
        String message = AppConfig.getUpdateMessage();
        messageView.setText(StringUtil.isEmpty(message) ? getString(R.string.upgrade_default_message) : message);

        Button confirmButton = (Button) findViewById(R.id.upgrade_confirm_button);
        Button cancelButton = (Button) findViewById(R.id.upgrade_cancel_button);
        // The second button reads exit for a mandatory update and later otherwise; both cases
        // route to close.
        cancelButton.setText(isMandatory() ? R.string.upgrade_exit : R.string.upgrade_later);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (!isMandatory()) {
            // 这一版本的可选升级只提示一次
            AppConfig.setUpdateSign(true);
            AppConfig.commit();
        }
    }

    private boolean isMandatory() {
        return upgradeType == 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_confirm_button) {
            startUpdateDownload();
            // The result is set even when startUpdateDownload returned early because no URL was
            // available.
            setResult(isMandatory() ? RESULT_CANCEL : RESULT_CONTINUE);
            finish();
        } else {
            close();
        }
    }

    /** 不升级：可选升级继续使用，强制升级退出程序 */
    private void close() {
        // Declining a mandatory update leaves no way to continue, so RESULT_EXIT is set before
        // CMActivity.popAllActivity is called.
        if (isMandatory()) {
            setResult(RESULT_EXIT);
            CMActivity.popAllActivity();
        } else {
            setResult(RESULT_CONTINUE);
            finish();
        }
    }

    private void startUpdateDownload() {
        if (StringUtil.isEmpty(updateUrl)) {
            return;
        }
        // The URL is saved so that a later prompt without an update_url extra reuses it.
        AppConfig.setUpdateUrl(updateUrl);
        AppConfig.commit();
        // The download queue takes a BookInfo, so the package URL travels as its downloadUrl as
        // well as under url.
        BookInfo book = new BookInfo();
        book.downloadUrl = updateUrl;
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", book);
        bundle.putString("url", updateUrl);
        new DownloadTask(this, null, DownloadAction.DOWNLOAD_UPDATE).sendRequest(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the second button instead of just closing, so the caller still gets a
        // result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }
}
