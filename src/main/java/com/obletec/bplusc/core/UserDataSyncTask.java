/*
 * Background task that, when its first argument is true, clears BookShelfDao's data off the UI
 * thread. onPostExecute then broadcasts a shelf refresh.
 */
package com.obletec.bplusc.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.util.DeviceInfo;

/**
 * 登录用户确定后整理本地的用户数据：换了用户时清除上一用户的书签，然后通知书架刷新。
 */
public class UserDataSyncTask extends AsyncTask<Boolean, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // With no argument or false, nothing is cleared and no refresh is sent.
        boolean isChangeUser = params.length > 0 && params[0].booleanValue();
        if (isChangeUser) {
            BookShelfDao.getInstance().clearAll();
        }
        return Boolean.valueOf(isChangeUser);
    }

    @Override
    protected void onPostExecute(Boolean isChangeUser) {
        Context context = DeviceInfo.getContext();
        if (isChangeUser.booleanValue() && context != null) {
            context.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
        }
    }
}
