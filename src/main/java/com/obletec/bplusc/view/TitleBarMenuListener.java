/*
 * Forwards a click to the title bar's context as onMenuClickListener; that context must implement
 * NavigationClickListener or the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarMenuListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarMenuListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) titleBar.context).onMenuClickListener();
    }
}
