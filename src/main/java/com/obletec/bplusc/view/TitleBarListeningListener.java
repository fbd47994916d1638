/*
 * Sends a click on to the title bar's context via onListeningClickListener; the context must
 * implement NavigationClickListener, else the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarListeningListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarListeningListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) titleBar.context).onListeningClickListener();
    }
}
