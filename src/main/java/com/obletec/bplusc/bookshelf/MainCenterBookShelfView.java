/*
 * Root layout of the shelf page that closes the bottom menu when a touch starts outside it.
 * attachTo must be called with the menu first; until then, touches pass straight through.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obletec.bplusc.view.BookshelfMenuView;

/**
 * 书架页的根布局（local_main）：底部菜单展开时，点在菜单以外的地方先收起菜单。
 */
public class MainCenterBookShelfView extends RelativeLayout {
    private BookshelfMenuView menu;
    private Rect menuRect = new Rect();

    public MainCenterBookShelfView(Context context) {
        super(context);
    }

    public MainCenterBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainCenterBookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachTo(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and never while the menu animates, so taps
        // during the animation reach the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && menu != null && menu.isMenuShown()
                && !menu.isAnimating()) {
            menu.getGlobalVisibleRect(menuRect);
            // Raw coordinates are tested against the menu's global visible rectangle, and a down
            // inside the menu goes on normally.
            if (!menuRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                menu.hideMenu();
                // Returning true consumes the down, so that tap only closes the menu and does not
                // reach the views under it.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
