/*
 * Sets the look of the first-start tip during its scale animation. On start it blanks the text and
 * removes the arrow layout's background. On end it restores the tip text, clears the text
 * background and sets the arrow background. onAnimationCancel is empty.
 */
package com.obletec.bplusc.view;

import com.solraren.client.R;

/**
 * 菜单动画监听器
 */
class MenuTipAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    final BookshelfMenuView menu;

    MenuTipAnimatorListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        menu.descText.setText(R.string.menu_bookshelf_first_show_tip);
        ViewUtils.setBackgroundCompat(menu.descText, null);
        if (menu.firstStartArrowLayout != null) {
            menu.firstStartArrowLayout.setBackgroundResource(R.drawable.first_start_arrow_down_bg);
        }
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
        menu.descText.setText("");
        ViewUtils.setBackgroundCompat(menu.firstStartArrowLayout, null);
    }
}
