/*
 * Keeps the web upload addresses in a SQLite table through a private SQLiteOpenHelper, which
 * creates the table on first use and replaces it when the version changes. open() builds the
 * helper and gets the writable database that the insert, delete and query methods share, so those
 * methods need open() to have run first.
 */
package com.motorola.Camera.WebUpload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The web upload addresses, one row per address (_id, name). Call open() before any other method
 * and close() when done.
 */
public class WebUploadDbAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";

    private static final String DATABASE_NAME = "webupload.db";
    private static final String DATABASE_TABLE = "webaddrs";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Autoincrement ids only grow, and a deleted id is never given out again; the not null
            // column rejects a null name.
            db.execSQL("create table " + DATABASE_TABLE + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_NAME + " text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored address before the table is created again.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public WebUploadDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    public WebUploadDbAdapter open() {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes mDb, so open() must run again before any other call.
        mDbHelper.close();
    }

    public long createWebAddr(String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        // Returns the new row id, or -1 when SQLite refuses the row, for example a null name.
        return mDb.insert(DATABASE_TABLE, null, values);
    }

    public boolean deleteNote(long rowId) {
        // True only when a row was removed, so an unknown id gives false.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
    }

    public Cursor fetchAllWebAddrs() {
        // Sorting by the growing ids gives insertion order; the caller must close the returned
        // cursor.
        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME }, null, null, null, null, KEY_ROWID);
    }
}
