/*
 * Shows a one-button confirmation right away and closes it on confirm.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.view.View;

import com.solraren.client.R;

/**
 * 分享成功的提示框：只有确定按钮。
 */
public class ShareSuccessDialog {

    public static void show(Context context) {
        // Style 2 looks the same as the other styles, because the buttons appear only once they
        // are set.
        final ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        dialog.setTitleText(R.string.default_title_text);
        dialog.setMessageText(R.string.share_success_text);
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
