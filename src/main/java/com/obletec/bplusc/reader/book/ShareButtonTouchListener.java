/*
 * Gives share dialog rows press feedback: the pressed background colour on touch down, white again
 * on release or cancel.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.solraren.client.R;

class ShareButtonTouchListener implements View.OnTouchListener {
    final ShareDialog dialog;

    ShareButtonTouchListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The pressed colour is looked up through the dialog's context on every touch
                // down.
                view.setBackgroundColor(dialog.context.getResources().getColor(R.color.share_list_dialog_button_background_press));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.WHITE);
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(Color.WHITE);
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view, so the row's click listener still runs.
        return false;
    }
}
