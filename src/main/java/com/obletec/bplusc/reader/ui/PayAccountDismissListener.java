/*
 * Opens the binding web page on the pay-account activity when the button is clicked. It then marks
 * the pay phone as unbound, resets the title and status labels, and closes the dialog. Finally it
 * writes the bound and changed flags to AppConfig.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

class PayAccountDismissListener implements
        android.view.View.OnClickListener {
    final PayAccountManagerActivity activity;
    final ReaderDialog dialog;

    PayAccountDismissListener(PayAccountManagerActivity startActivity,
            ReaderDialog readerDialog) {
        activity = startActivity;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        activity.openBindWebPage();
        activity.isBound = false;
        activity.bindPhoneText.setText(R.string.bind_pay_phone_title);
        activity.bindPhoneStatus.setText(R.string.to_bind_text);
        dialog.dismiss();
        // isBound was cleared above, so false is always the value stored here. The changed flag is
        // set next, and save() comes last, after both values are set.
        AppConfig.setPayPhoneBound(activity.isBound);
        AppConfig.setBindStateChanged(true);
        AppConfig.save();
    }
}
