/*
 * Handles the update-check reply. It closes the loading dialog, reports a network error, or opens
 * the upgrade dialog when the server offers a version different from the installed one.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

/**
 * 菜单“检查更新”的结果：有新版本时打开升级对话框（1 强制升级，3 可选升级），否则提示已是最新版本。
 */
class UpdateCheckHandler extends Handler {
    final LocalBookShelf owner;

    UpdateCheckHandler(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Called first, before the context check, so the dialog is dismissed on every path, even
        // after the shelf is released.
        owner.dismissLoadingDialog();
        if (owner.context == null) {
            return;
        }
        // A nonzero arg1 or a missing payload is treated as a network error.
        if (msg.arg1 != 0 || msg.obj == null) {
            Toast.makeText(owner.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        Register_ClientInfo info = HttpUtils.parseClientInfo((ResponseData) msg.obj);
        // Any version string different from the installed one counts, whether higher or lower. An
        // empty URL or version shows the up-to-date toast.
        if (!StringUtil.isEmpty(info.getUpdateUrl()) && !StringUtil.isEmpty(info.getUpdateVersion())
                && !info.getUpdateVersion().equals(DeviceInfo.getVersion())) {
            // Stored before the dialog opens, so the URL is already set when it runs.
            owner.updateUrl = info.getUpdateUrl();
            owner.openUpgradeDialog(info.isForceUpdate() ? 1 : 3);
        } else {
            Toast.makeText(owner.context, R.string.update_already_latest, Toast.LENGTH_SHORT).show();
        }
    }
}
