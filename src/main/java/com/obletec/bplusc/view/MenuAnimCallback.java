/*
 * Receives the wave layout's animation callbacks for a BookshelfMenuView. It keeps the content and
 * the bookshelf strip pinned to the moving wave edge and fades the content as the wave moves. On
 * completion it clears the animating flag, delivers a waiting click and starts the tips.
 * onTouchLockChanged sets animating and onLoadingChanged clears it; showMenu and hideMenu call
 * onLoadingChanged directly on SDK 11 and below.
 */
package com.obletec.bplusc.view;

import android.view.View;
import android.widget.LinearLayout;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

class MenuAnimCallback implements GestureListener {
    final BookshelfMenuView menu;

    MenuAnimCallback(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onGestureUpdate(float startValue, float endValue, float currentValue, float offsetY, float percent, boolean showing) {
        // The strip's bottom sits at the wave's y plus offsetY and the content's top at the same
        // point. With wave y 800, offsetY -200 and a 120 px strip, the strip goes to 480 and the
        // content to 600.
        com.nineoldandroids.view.ViewHelper.setY(menu.bookshelfLayout, (int) ((offsetY + com.nineoldandroids.view.ViewHelper.getY(menu.animLayout)) - (float) menu.bookshelfLayout
                .getHeight()));
        com.nineoldandroids.view.ViewHelper.setY(menu.contentLayout, (int) (offsetY + com.nineoldandroids.view.ViewHelper.getY(menu.animLayout)));
        // While showing, percent 100 gives full opacity; while hiding it gives only 0.2.
        if (showing) {
            com.nineoldandroids.view.ViewHelper.setAlpha(menu.contentLayout, percent / 100F);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(menu.contentLayout, percent / 500F);
        }

    }

    @Override
    public void onLoadingChanged(boolean flag) {
        menu.animating = false;
        if (!flag) {
            menu.contentLayout.setVisibility(View.GONE);
        }
        com.neusoft.track.util.TrackLog.info("testMenu", "action:" + menu.pendingAction + " isShow:" + flag);
        // A click stored in pendingAction is delivered only now, after the animation.
        if (menu.pendingAction != -1 && menu.menuActionListener != null) {
            menu.menuActionListener.onMenuItemClick(menu.pendingAction);
        }
        menu.pendingAction = -1;

        if (menu.firstStart && menu.isMenuShown()) {
            menu.firstStartLayout.setVisibility(View.VISIBLE);
            menu.firstStartArrowLayout = (LinearLayout) menu.findViewById(R.id.first_start_arrow_down_layout);
            // Message 7 makes MenuHandler build and start the first-start tip and clear
            // firstStart.
            menu.handler.sendEmptyMessageAtTime(7, 500L);
        }

        if (AppConfig.shouldShowNewFeatureTip()) {
            menu.showNewFeatureTip();
        }
    }

    @Override
    public void onTouchLockChanged(boolean flag) {
        menu.animating = true;
        if (flag) {
            menu.contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
