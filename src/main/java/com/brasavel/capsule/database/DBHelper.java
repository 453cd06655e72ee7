/*
 * Creates and opens the app's single SQLite file, capsule.db, at schema version 1. open() hands
 * every caller the writable database of one cached helper. onCreate lays down the holder,
 * push_message and app_set tables the first time the file is created.
 */
package com.brasavel.capsule.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {
    /**
     * Shared by all callers; open() is synchronized, so two threads cannot build two helpers at
     * once.
     */
    private static DBHelper helper;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "capsule.db", null, 1);
        // Always the application context, as passed by open(), so open() can compare it by
        // identity.
        this.context = context;
    }

    /** One helper per application instance (a new one when the application changes, as in tests). */
    static synchronized SQLiteDatabase open(Context c) {
        Context app = c.getApplicationContext();
        if (helper == null || helper.context != app) {
            helper = new DBHelper(app);
        }
        // getWritableDatabase creates the file and runs onCreate on first use; after that it
        // returns the database that is already open.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE holder(holder_id INTEGER PRIMARY KEY, imei TEXT,"
                + " is_current INTEGER DEFAULT 0, data TEXT)");
        db.execSQL("CREATE TABLE push_message(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " holder_id INTEGER, message_id INTEGER, name TEXT, address TEXT, datatime TEXT,"
                + " date TEXT, latitude TEXT, longitude TEXT, msg TEXT, is_read INTEGER)");
        db.execSQL("CREATE TABLE app_set(name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
