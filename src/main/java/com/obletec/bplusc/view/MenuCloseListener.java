package com.obletec.bplusc.view;

/**
 * 
 * 定义菜单关闭监听器
 * 
 */
public interface MenuCloseListener
{
    /**
     * Called only after closeMenu has closed an open, laid-out menu.
     */
    public void onMenuClosed();
}
