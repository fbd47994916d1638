/*
 * Callbacks from the arrange-mode title bar and bottom bar; BookDeleteTask calls onFinish once its
 * deletion ends.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 整理模式下标题栏和底部栏的操作回调。
 */
public interface ArrangerListener {
    /** 完成整理 */
    void onFinish();

    void onSelectAll();

    void onCancelSelect();

    void onDelete();

    void onClassify();
}
