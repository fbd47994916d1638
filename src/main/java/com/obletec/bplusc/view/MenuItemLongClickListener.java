/*
 * Handles long presses on the menu grid, which are attached only above SDK 11. It reads the item's
 * label from the first element of its Object[] tag and acts only on label 89: closing the bottom
 * menu of LocalMainActivity's bookshelf controller, opening EyeProtectionSettingPage and recording
 * an analytics event.
 */
package com.obletec.bplusc.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.EyeProtectionSettingPage;
import com.obletec.bplusc.util.Analytics;

/**
 * Meun长按监听器
 */
class MenuItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookshelfMenuView menu;

    MenuItemLongClickListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, final View view, int position, long id) {
        Integer label = 0;
        // A missing, wrong-typed or unparsable tag returns false, so the press is not consumed and
        // nothing runs.
        try {
            Object[] data = (Object[]) view.getTag();
            com.neusoft.track.util.TrackLog.info("testMenu", data[0].toString());
            label = Integer.parseInt(data[0].toString());
        } catch (Exception e) {
            return false;
        }

        boolean consumed = false;
        switch (label) {
        // Only the controller and its menu are null-checked, so LocalMainActivity.getInstance()
        // must return an instance here.
        case 89:
            // 跳转到护眼设置界面
            if (LocalMainActivity.getInstance().getBookShelfController() != null
                    && LocalMainActivity.getInstance().getBookShelfController().getBottomMenu() != null) {
                LocalMainActivity.getInstance().getBookShelfController().getBottomMenu().hideMenu();
            }
            Intent intent = new Intent(menu.context, EyeProtectionSettingPage.class);
            menu.context.startActivity(intent);

            Analytics.trackEvent(menu.context, "bookshelf_EyeProtection_longPress");
            consumed = true;
            break;
        // Returning false for other labels leaves the press unconsumed.
        default:
            consumed = false;
        }

        return consumed;
    }
}
