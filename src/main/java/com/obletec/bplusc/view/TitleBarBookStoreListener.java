/*
 * Forwards a click to the title bar's context as onBookStoreClickListener, then records an
 * analytics event. The context must implement NavigationClickListener or the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

import com.obletec.bplusc.util.Analytics;

class TitleBarBookStoreListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarBookStoreListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) titleBar.context).onBookStoreClickListener();
        Analytics.trackEvent(titleBar.context, "bookshelf_clickBookstore");
    }
}
