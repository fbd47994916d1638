/*
 * Helper for databases whose stored version is older than SCHEMA_VERSION.
 */
package com.obletec.bplusc.daoframework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import com.obletec.bplusc.book.DatabaseUpgrader;

/**
 * Keeps the data on an upgrade: creates the tables an older schema lacks, then lets
 * DatabaseUpgrader convert the old rows.
 */
public class UpgradingOpenHelper extends BaseDatabaseHelper {

    public UpgradingOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // This runs before the upgrader so every table it converts into already exists; true lets
        // the tables kept from the old schema stay as they are.
        AppDaoMaster.createAllTables(db, true);
        // Both versions are passed on, so the upgrader can pick the conversions for the exact
        // step, such as from 3 to 5.
        new DatabaseUpgrader().upgrade(db, oldVersion, newVersion);
    }
}
