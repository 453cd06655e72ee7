/*
 * Wraps one SQLiteDatabase table whose name is fixed at construction; each method passes its
 * arguments straight to the matching SQLiteDatabase call for that table.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The messages between one user and one watch: one table of chat.db. */
public class ChatDatabase {
    private final SQLiteDatabase db;
    private final String table;

    ChatDatabase(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        // Runs on every construction with IF NOT EXISTS, so an existing table keeps its rows, and
        // a new wrapper recreates the table after dropTable.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msg_id TEXT, direction INTEGER, time INTEGER, path TEXT, length INTEGER, type INTEGER,"
                + " msg TEXT, state INTEGER, url TEXT, latitude REAL, longitude REAL, reportTime INTEGER,"
                + " title TEXT, address TEXT, content TEXT, target INTEGER, contentUrl TEXT)");
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public long insert(ContentValues values) {
        // Returns the new row id, or -1 if SQLite could not insert the row.
        return db.insert(table, null, values);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void dropTable() {
        // After this, calls on the same wrapper find no table until a new ChatDatabase is created.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
