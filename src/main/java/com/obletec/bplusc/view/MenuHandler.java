/*
 * Runs a BookshelfMenuView's tips from its messages. Message 7 builds and starts the first-start
 * tip only above SDK 11 and then clears firstStart, and 6 marks label-90 grid items; other codes
 * are ignored.
 */
package com.obletec.bplusc.view;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class MenuHandler extends Handler {
    final BookshelfMenuView menu;

    MenuHandler(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 7) {
            if (Build.VERSION.SDK_INT > 11) {
                menu.showFirstStartTip();
                if (menu.animatorSet != null) {
                    menu.animatorSet.start();
                }
                menu.firstStart = false;
            }
        } else if (msg.what == 6) {
            menu.showNewFeatureTip();
        }
    }
}
