package com.obletec.bplusc.reader.ui;

/**
 * 对话框的返回键回调
 */
public interface DialogCallback {

    /** 返回键松开时调用 */
    void onBack();
}
