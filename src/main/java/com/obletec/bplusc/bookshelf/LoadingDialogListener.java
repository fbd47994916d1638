/*
 * When the update-check loading dialog is cancelled, destroys the shelf's pending update presenter
 * and clears both references.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 取消“检查更新”的加载框时停止检查请求。
 */
class LoadingDialogListener implements CancelCallback {
    final LocalBookShelf owner;

    LoadingDialogListener(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void cancel() {
        if (owner.updatePresenter != null) {
            owner.updatePresenter.destroy();
            // Cleared after destroy, so a second cancel does nothing.
            owner.updatePresenter = null;
        }
        owner.loadingDialog = null;
    }
}
