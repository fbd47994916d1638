/*
 * Single-method callback to close a dialog.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 关闭对话框的回调。
 */
public interface DialogDismissCallback {
    void dismissDialog();
}
