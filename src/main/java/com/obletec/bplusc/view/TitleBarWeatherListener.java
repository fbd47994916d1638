/*
 * Sends a click on to the title bar's context via onWeatherClickListener; the context must
 * implement NavigationClickListener, else the cast throws.
 */
package com.obletec.bplusc.view;

import android.view.View;

class TitleBarWeatherListener implements View.OnClickListener {
    final CMTitleBar titleBar;

    TitleBarWeatherListener(CMTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        ((NavigationClickListener) titleBar.context).onWeatherClickListener();
    }
}
