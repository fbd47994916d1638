/*
 * Click listener that does the same as WxPayCloseListener: it dismisses the pay activity's
 * alertDialog, then finishes that activity.
 */
package com.solraren.client.wxapi;

import android.view.View;

class WxPayDismissListener implements View.OnClickListener {

    final WXPayEntryActivity activity;
    
    WxPayDismissListener(WXPayEntryActivity payEntryActivity) {
        activity = payEntryActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.alertDialog.dismiss();
        activity.finish();
    }

}
