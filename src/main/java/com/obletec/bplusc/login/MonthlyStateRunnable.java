/*
 * Reloads the MonthlyCache data, then refreshes the shelf only when a LocalMainActivity instance
 * exists.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;

/**
 * 包月/订购用户：重新读入包月书单并刷新书架（在界面线程运行）
 */
class MonthlyStateRunnable implements Runnable {

    final LoginModel model;

    MonthlyStateRunnable(LoginModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        MonthlyCache.getInstance().loadData();
        if (LocalMainActivity.getInstance() != null) {
            LocalMainActivity.getInstance().refreshShelfContent();
        }
    }
}
