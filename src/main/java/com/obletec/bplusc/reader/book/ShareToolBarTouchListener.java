/*
 * Colours a share toolbar button's label while it is pressed and restores the toolbar's normal
 * colour on release or cancel.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

class ShareToolBarTouchListener implements View.OnTouchListener {
    final ShareToolBar toolBar;

    ShareToolBarTouchListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The view is cast to Button, so this listener must be attached only to Buttons.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The night-mode highlight colour or blue is chosen by AppConfig.isNightMode at
                // each touch down.
                if (AppConfig.isNightMode()) {
                    ((Button) view).setTextColor(toolBar.getResources().getColor(R.color.booklist_title_click_night_color));
                } else {
                    ((Button) view).setTextColor(toolBar.getResources().getColor(R.color.blue));
                }
                break;
            case MotionEvent.ACTION_UP:
                ((Button) view).setTextColor(toolBar.normalTextColor);
                break;
            case MotionEvent.ACTION_CANCEL:
                ((Button) view).setTextColor(toolBar.normalTextColor);
                break;
        }
        // Returning false lets the button's own handling continue, so its click listener still
        // fires.
        return false;
    }

}
