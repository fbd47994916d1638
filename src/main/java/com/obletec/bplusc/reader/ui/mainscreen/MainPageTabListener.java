/*
 * A single callback that receives the selected tab's tag string.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 导航栏Tab切换监听：参数为选中Tab的tag
 */
public interface MainPageTabListener
{
    void onNavigate(String tabTag);
}
