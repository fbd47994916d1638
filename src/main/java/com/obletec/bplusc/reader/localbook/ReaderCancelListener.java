/*
 * Exits the reader when its cancel action fires: the reader's dialog is dismissed before the
 * activity finishes, so no dialog stays attached to a finishing window.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 阅读器界面上点击取消按钮，退出阅读器
 */
class ReaderCancelListener implements CancelCallback {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    /**
     * 构造函数
     * @param reader
     */
    ReaderCancelListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void cancel() {
        this.reader.dismissDialog();
        this.reader.finish();
    }
}
