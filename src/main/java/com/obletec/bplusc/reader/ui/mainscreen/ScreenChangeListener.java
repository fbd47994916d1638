package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 主界面(书架/书城)切换的监听，LocalMainActivity持有它
 */
public interface ScreenChangeListener
{
}
