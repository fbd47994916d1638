/*
 * Forwards a click to the title bar's context as onBackClickListener; that context must implement
 * NavigationClickListener or the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarBackListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarBackListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) this.titleBar.context).onBackClickListener();
    }
}
