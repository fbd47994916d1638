/*
 * A single cancel hook; implementers stop whatever load they have running.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 加载提示的监听：加载提示显示时按返回键或切换Tab，取消正在进行的加载
 */
public interface LoadingHint
{
    void onCancel();
}
