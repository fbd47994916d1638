/*
 * Puts the application context into DeviceInfo only when none is stored yet and a non-null context
 * is given, then fetches the DAO session once and logs an error when it is null.
 */
package com.obletec.bplusc.database;

import android.content.Context;

import com.obletec.bplusc.book.DaoManager;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

/**
 * 数据库初始化：设置打开数据库所需的Context，并打开数据库。
 */
public class DatabaseHelper {

    public static void init(Context context) {
        if (DeviceInfo.getContext() == null && context != null) {
            DeviceInfo.setContext(context.getApplicationContext());
        }
        // 首次取会话时打开数据库
        if (DaoManager.getDaoSession() == null) {
            Logger.error("DatabaseHelper", "database is not open");
        }
    }
}
