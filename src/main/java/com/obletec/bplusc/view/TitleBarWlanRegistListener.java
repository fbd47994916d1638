/*
 * Forwards a click to the title bar's context as onWlanRegistClickListener; that context must
 * implement NavigationClickListener, or the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarWlanRegistListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarWlanRegistListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) titleBar.context).onWlanRegistClickListener();
    }
}
