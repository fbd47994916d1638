/*
 * Click listener for the pay activity's dialog: it dismisses alertDialog first, then finishes the
 * activity, so the dialog is closed before its host goes away.
 */
package com.solraren.client.wxapi;

import android.view.View;

class WxPayCloseListener implements View.OnClickListener {

    final WXPayEntryActivity activity;
    
    WxPayCloseListener(WXPayEntryActivity payEntryActivity) {
        activity = payEntryActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.alertDialog.dismiss();
        activity.finish();
    }

}
