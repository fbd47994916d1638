/*
 * Handles a tap on a grid item by starting to close the menu and then passing the position
 * straight to menuActionListener, without waiting for the collapse to finish.
 */
package com.obletec.bplusc.view;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final BookshelfMenuView menu;

    MenuItemClickListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        menu.hideMenuOnItemClick();

        if (menu.menuActionListener != null) {
            menu.menuActionListener.onMenuItemClick(position);
        }
        com.neusoft.track.util.TrackLog.info("testMenu", "mAction" + menu.pendingAction);
    }
}
