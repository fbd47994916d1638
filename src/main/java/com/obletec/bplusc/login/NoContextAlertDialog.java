/*
 * Host activity for the offline alert. onCreate shows the dialog and records itself in current,
 * dismissCurrent closes both the dialog and the activity, and onDestroy clears current. The two
 * button listeners receive this instance.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 没有可用界面时弹出的无网络提示（以透明界面承载）：重试向handler报1，取消报-1并通知等待登录的操作
 */
public class NoContextAlertDialog extends CMActivity {

    /** 接收用户选择的Handler */
    static Handler handler;

    private static NoContextAlertDialog current;

    ReaderDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, hence before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        current = this;
        alertDialog = new ReaderDialog(this, 0, 2);
        alertDialog.setTitleText(R.string.offline_dialog_title);
        alertDialog.setMessageText(R.string.network_error_hint);
        alertDialog.setPositiveButton(R.string.button_retry, new NoContextDialogConfirmListener(this));
        alertDialog.setNegativeButton(R.string.button_cancel, new NoContextDialogCancelListener(this));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 关闭当前的提示（如用户去打开网络设置）
     */
    public static void dismissCurrent() {
        if (current != null) {
            if (current.alertDialog != null && current.alertDialog.isShowing()) {
                current.alertDialog.dismiss();
            }
            // The activity is finished even when the dialog was already closed.
            current.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // current is cleared only when no newer instance has replaced it, so destroying an old
        // instance cannot wipe the new one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
