package com.obletec.bplusc.view;

import com.solraren.client.R;

/**
 * 菜单动画监听器
 */
class MenuTipAnimatorListener implements com.d.a.b_2 {
    final BookshelfMenuView menu;

    MenuTipAnimatorListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void a(com.d.a.a_2 animation) {
        menu.descText.setText(R.string.menu_bookshelf_first_show_tip);
        ViewUtils.setBackgroundCompat(menu.descText, null);
        if (menu.firstStartArrowLayout != null) {
            menu.firstStartArrowLayout.setBackgroundResource(R.drawable.first_start_arrow_down_bg);
        }
    }

    @Override
    public void b(com.d.a.a_2 animation) {
    }

    @Override
    public void c(com.d.a.a_2 animation) {
        menu.descText.setText("");
        ViewUtils.setBackgroundCompat(menu.firstStartArrowLayout, null);
    }
}
