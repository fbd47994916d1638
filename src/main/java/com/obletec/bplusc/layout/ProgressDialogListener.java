/*
 * Cancel callback for the WLanRegister progress dialog: it cancels and clears the running
 * presenter, if there is one, and clears the screen's progressDialog reference.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消注册界面的进度框时取消正在进行的请求
 */
class ProgressDialogListener implements CancelCallback {

    final WLanRegister register;

    ProgressDialogListener(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void cancel() {
        if (register.presenter != null) {
            register.presenter.cancel();
            register.presenter = null;
        }
        register.progressDialog = null;
    }
}
