/*
 * Click listener that inverts the given checkbox on each click, so tapping some other view toggles
 * the box.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

class JSWebViewCheckBoxToggleListener implements View.OnClickListener {
    final JSWebView webView;
    final CheckBox checkBox;

    JSWebViewCheckBoxToggleListener(JSWebView webView, CheckBox checkBox) {
        this.webView = webView;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // Reads the current state and writes its opposite: a checked box becomes unchecked, and an
        // unchecked one becomes checked.
        if (checkBox.isChecked())
            checkBox.setChecked(false);
        else
            checkBox.setChecked(true);
    }
}
