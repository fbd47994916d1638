/*
 * Deletes the directory returned by MonthlyDataTask.getMonthlyFile, then refreshes the shelf when
 * a LocalMainActivity instance exists.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.bookshelf.monthly.MonthlyDataTask;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.FileUtils;

/**
 * 非包月用户：删除本地的包月书单并刷新书架（在界面线程运行）
 */
class NonMonthlyStateRunnable implements Runnable {

    final LoginModel model;

    NonMonthlyStateRunnable(LoginModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        FileUtils.deleteDir(MonthlyDataTask.getMonthlyFile());
        if (LocalMainActivity.getInstance() != null) {
            LocalMainActivity.getInstance().refreshShelfContent();
        }
    }
}
