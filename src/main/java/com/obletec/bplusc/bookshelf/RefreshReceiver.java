/*
 * Broadcast receiver that reloads the shelf view and the recently read block after shelf changes.
 * It does nothing once the shelf view is gone.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.recommend.RecBookTask;

/**
 * 书架刷新广播：书架内容、显示模式或书签同步结果有变化时重新加载书架。
 */
class RefreshReceiver extends BroadcastReceiver {
    final LocalBookShelf owner;

    RefreshReceiver(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.shelfView == null) {
            return;
        }
        // For the bookmark action, a missing result extra counts as a failed sync. Every other
        // action reloads without looking at result.
        String action = intent.getAction();
        // 书签同步失败时书架没有变化
        if ("action_localbookmark_update_datacom.solraren.client".equals(action)
                && !intent.getBooleanExtra("result", false)) {
            owner.shelfView.dismissSyncDialog();
            return;
        }
        // The sync dialog is closed on every path past the null check.
        owner.shelfView.dismissSyncDialog();
        owner.shelfView.reload();
        if (owner.recentlyReadBlock != null) {
            owner.recentlyReadBlock.refresh();
        }
        // 登录后的书签同步（类型3）通知书架后，推荐书单任务才可继续
        if (intent.getIntExtra("type", -1) == 3) {
            // The type extra is checked for any action that reaches this point, and without it the
            // default -1 never releases the signal.
            RecBookTask.releaseSignal();
        }
    }
}
