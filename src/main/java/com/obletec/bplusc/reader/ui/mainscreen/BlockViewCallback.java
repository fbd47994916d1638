package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * BlockContentView的下拉刷新回调
 */
public interface BlockViewCallback
{
    /**
     * 用户下拉到位并松手，开始刷新；刷新结束后调用BlockContentView.onRefreshComplete
     */
    void pullRefreshStart();
}
