/*
 * Handles a click on a restart-confirmation dialog button. It clears the need-restart flag, asks
 * the restarter to restart this app's package, then dismisses the dialog.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 重启操作确认对话框按钮点击事件监听
 * 
 */
class RestartClickListener implements OnClickListener {
    /**
     * All three collaborators are fixed at construction. The context supplies both the restart
     * context and the package name.
     */
    final AppRestarter restarter;
    final Context      context;
    final ReaderDialog dialog;

    /**
     * 构造方法
     */
    RestartClickListener(AppRestarter restarter, Context context, ReaderDialog dialog) {
        this.restarter = restarter;
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View view) {
        AppConfig.setNeedRestart(false);
        restarter.restart(context, context.getPackageName());
        dialog.dismiss();
    }
}
