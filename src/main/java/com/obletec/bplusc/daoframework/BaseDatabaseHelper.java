/*
 * Base SQLiteOpenHelper tied to AppDaoMaster.SCHEMA_VERSION. SQLiteOpenHelper calls onCreate only
 * for a new database file, and onUpgrade is left to subclasses.
 */
package com.obletec.bplusc.daoframework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the database at AppDaoMaster's schema version and creates all tables on a fresh install.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory, AppDaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + AppDaoMaster.SCHEMA_VERSION);
        // The flag is false on a fresh database, whereas the upgrade path passes true because some
        // tables already exist there.
        AppDaoMaster.createAllTables(db, false);
    }
}
