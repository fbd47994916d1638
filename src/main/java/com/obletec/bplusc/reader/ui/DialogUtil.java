/*
 * Builds a one-button ReaderDialog with the given title and message and shows it at once. The two
 * extra methods are other names for the same call.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.view.View;

import com.solraren.client.R;

/**
 * 提示对话框
 */
public class DialogUtil {

    /**
     * 显示带标题、内容和确定按钮的对话框
     */
    public static void showMessageDialog(Context context, String title, String message) {
        // Theme 0 makes ReaderDialog use R.style.CMModelessDialog.
        final ReaderDialog dialog = new ReaderDialog(context, 0, 0);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        // The only button closes the dialog, and nothing else happens on confirm.
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as showMessageDialog; it is not styled as an alert.
     */
    public static void showAlert(Context context, String title, String message) { showMessageDialog(context, title, message); }

    public static void showMessage(Context context, String title, String message) { showMessageDialog(context, title, message); }
}
