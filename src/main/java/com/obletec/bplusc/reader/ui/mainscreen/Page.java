/*
 * Groups the callbacks a page receives: lifecycle, resumed state, saving and restoring its
 * variables around a tab switch, context menu, activity results and key events. LoadingErrorView
 * implements them all with empty bodies. dispatchKeyEvent matches View's own method, so any View
 * subclass already provides it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * 主界面中的一个页面：SuperAbstractActivity按Tab创建并切换它，并把Activity的生命周期、菜单和按键事件转给它
 */
public interface Page
{
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * 设置页面是否处于恢复状态
     */
    void setResumed(boolean resumed);

    /**
     * 离开页面前保存页面相关变量
     */
    void savePageVariables();

    /**
     * 切换到页面时按Tab更新页面相关变量
     */
    void updatePageVariables(HashMap key);

    void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

    boolean onContextItemSelected(MenuItem menuItem);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean dispatchKeyEvent(KeyEvent event);
}
