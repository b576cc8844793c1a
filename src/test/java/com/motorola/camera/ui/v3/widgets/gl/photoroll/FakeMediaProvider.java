/*
 * Backs a test content provider with an in-memory SQLite database holding two tables with the same
 * columns. The table is picked from the URI's path, so queries and inserts work on either table. A
 * delete removes the single row named by the URI's trailing id. Updates change nothing and no MIME
 * type is given.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store for the tests: one table of images and one of videos, queried and
 * deleted through content://media/external/{images,video}/media[/id].
 */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory, so each provider instance
        // starts empty.
        mDb = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" }) {
            mDb.execSQL("CREATE TABLE " + table
                    + " (_id INTEGER PRIMARY KEY, datetaken INTEGER, _data TEXT, bucket_id TEXT)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, arguments and sort order are passed straight through, so the
        // callers' WHERE and ORDER BY run as SQL on the chosen table.
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the table URI, which gives the inserted item its own
        // content URI.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is ignored: only the row whose _id equals the URI's last segment
        // is removed, and the number of removed rows is returned.
        return mDb.delete(table(uri), "_id = ?", new String[] { uri.getLastPathSegment() });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
