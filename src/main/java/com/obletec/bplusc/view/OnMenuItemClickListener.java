/*
 * A callback that receives the grid position of the clicked menu item, not its menu id.
 */
package com.obletec.bplusc.view;

/**
 * 书架菜单项点击回调；参数为菜单项在网格中的位置，用BookshelfMenuView.getMenuId换成菜单编号。
 */
public interface OnMenuItemClickListener {
    public void onMenuItemClick(int position);
}
