/*
 * Reports a view's focused tab tag; BottomNavigationView returns its focusTab.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 持有焦点Tab的视图(导航栏、页面)，SuperAbstractActivity.getFocusTabs按名称收集它们的焦点Tab
 */
public interface FocusTabHolder
{
    String getFocusTab();
}
