/*
 * Login hook: once login succeeds, sync starts only if the shelf view still exists.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginTask;

/**
 * 云同步需要登录：登录成功后开始同步书签。
 */
class CloudSyncLoginListener extends LoginTask {
    final LocalBookShelf owner;

    CloudSyncLoginListener(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // The view can be gone by the time login completes.
        if (owner.shelfView != null) {
            owner.shelfView.startSync();
        }
    }
}
