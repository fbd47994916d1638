/*
 * Click listener for a prompt dialog with a checkbox. When the box is ticked it calls
 * saveNotPrompt(true) on the web view, then it closes the dialog.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewConfirmListener implements View.OnClickListener {
    final JSWebView webView;
    final CheckBox checkBox;
    final CommonDialog dialog;

    JSWebViewConfirmListener(JSWebView webView, CheckBox checkBox, CommonDialog dialog) {
        this.webView = webView;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An unchecked box leaves the stored setting untouched rather than writing false.
        if (checkBox.isChecked())
            webView.saveNotPrompt(true);
        dialog.dismiss();

    }
}
