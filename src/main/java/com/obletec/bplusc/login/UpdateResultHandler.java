/*
 * Handles the version-check result sent after long-token login. It opens the upgrade dialog only
 * when the response names both an update URL and a version that differs from the running one.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;

/**
 * 长令牌登录后的版本检查结果：有新版本时打开升级对话框（1 强制升级，3 可选升级）
 */
class UpdateResultHandler extends Handler {

    final LoginModel model;

    UpdateResultHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        // A non-zero arg1 or a missing response ends handling, with no dialog and no error shown.
        if (msg.arg1 != 0 || msg.obj == null) {
            return;
        }
        Register_ClientInfo info = HttpUtils.parseClientInfo((ResponseData) msg.obj);
        // An exact string comparison decides. For example, an update version of "2.1" against a
        // running "2.1.0" still counts as new, while an equal string shows nothing.
        if (!StringUtil.isEmpty(info.getUpdateUrl()) && !StringUtil.isEmpty(info.getUpdateVersion())
                && !info.getUpdateVersion().equals(DeviceInfo.getVersion())) {
            model.showUpgradeDialog(info.isForceUpdate() ? 1 : 3, info.getUpdateUrl());
        }
    }
}
