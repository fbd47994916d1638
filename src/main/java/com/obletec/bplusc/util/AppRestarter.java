/*
 * Lazily created singleton that shows a restart confirmation and can relaunch the app. It keeps
 * the last dialog it showed, so canRestart reports false while that dialog is on screen. The
 * confirm button is handled by RestartClickListener, which receives this instance, the context and
 * the dialog.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 重启应用：先询问用户，确认后重新打开应用首页
 */
public class AppRestarter {

    private static AppRestarter instance;

    /**
     * 正在显示的确认对话框
     */
    private ReaderDialog dialog;

    public static synchronized AppRestarter getInstance() {
        if (instance == null) {
            instance = new AppRestarter();
        }
        return instance;
    }

    /**
     * 没有正在显示的重启确认框时才可重启
     */
    public boolean canRestart() {
        return dialog == null || !dialog.isShowing();
    }

    public boolean isRestartNeeded() { return canRestart(); }

    /**
     * 显示重启确认框
     */
    public void restart(Context context) {
        // Each call replaces the stored dialog, so canRestart tracks only the most recent one.
        dialog = new ReaderDialog(context, 0, 2);
        dialog.setMessage(context.getString(R.string.restart_app_message));
        dialog.setPositiveButton(R.string.restart_app_confirm, new RestartClickListener(this, context, dialog));
        dialog.setNegativeButton(R.string.restart_app_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 清空任务栈并重新打开应用的启动页面
     */
    public void restart(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // CLEAR_TASK together with NEW_TASK removes the existing activities before the launch
        // screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
