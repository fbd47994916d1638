/*
 * Passes a click to onSearchClickListener on the title bar's context, which must implement
 * NavigationClickListener or the cast fails.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarSearchListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarSearchListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) this.titleBar.context).onSearchClickListener();
    }
}
