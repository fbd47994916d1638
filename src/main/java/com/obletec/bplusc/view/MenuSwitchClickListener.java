/*
 * Toggles the menu from its switch when the config flag allows it: an open menu is hidden and a
 * closed one shown. Only opening records an analytics event.
 */
package com.obletec.bplusc.view;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;

class MenuSwitchClickListener implements View.OnClickListener {
    final BookshelfMenuView menu;

    MenuSwitchClickListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        if (!AppConfig.isMenuSwitchDisabled()) {
            if (menu.isMenuShown()) {
                menu.hideMenu();
            } else {
                menu.showMenu();
                Analytics.trackEvent(menu.context, "bookshelf_bottomMenu");
            }
        }
    }
}
