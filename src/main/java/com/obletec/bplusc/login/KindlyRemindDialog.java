/*
 * Shows an optional upgrade reminder after login and reports the given type to the handler exactly
 * once, either at once or when a button is pressed.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.layout.UpgradeMiguAccount;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 登录后的温馨提示：帐号可升级为咪咕帐号时先提示升级，关闭提示（或无需提示）后向handler报type
 */
public final class KindlyRemindDialog {

    private KindlyRemindDialog() {
    }

    public static void show(final Activity activity, final Handler handler, final int type) {
        AuthenticateXmlParser parser = AuthenticateXmlParser.getInstance();
        // A missing parser, or any flag value other than "1" (null included), skips the dialog.
        if (parser == null || !"1".equals(parser.getIsMiguUpgrade())) {
            handler.sendEmptyMessage(type);
            return;
        }
        final ReaderDialog dialog = new ReaderDialog(activity, 0, 2);
        dialog.setTitleText(R.string.kindly_remind_title);
        dialog.setMessageText(R.string.migu_upgrade_remind);
        dialog.setPositiveButton(R.string.migu_upgrade_by_key, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, UpgradeMiguAccount.class);
                intent.putExtra("from", "upgrade");
                intent.putExtra("account", LoginModel.getAccountName());
                activity.startActivity(intent);
                // The type is reported right after the upgrade screen starts, without waiting for
                // the upgrade's outcome.
                handler.sendEmptyMessage(type);
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(type);
            }
        });
        // The dialog is not cancelable, so the back key cannot close it without one of the two
        // reports being sent.
        dialog.setCancelable(false);
        dialog.show();
    }
}
