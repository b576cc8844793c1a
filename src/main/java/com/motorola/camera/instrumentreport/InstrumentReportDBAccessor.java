/*
 * Provides single-instance access to the "events" SQLite table for the instrument reports. Every
 * data method is synchronized and opens a writable connection through the helper when none is
 * open, including after stop closed it. start and stop toggle a flag that makes insertData,
 * deleteData, queryData and rawQueryData return early with -1, 0 or null. Query and delete
 * parameters arrive in a Bundle under the key constants below. insertData keeps at most
 * INSERTQUERY_SIZE rows per keytag by overwriting the oldest one.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.ArrayList;

public class InstrumentReportDBAccessor
{
    private static final String TAG = InstrumentReportDBAccessor.class.getSimpleName();

    public static final String COLUMNS = "COLUMNS";
    public static final String ROW_SELECTION = "ROW_SELECTION";
    public static final String SELECTION_ARGS = "SELECTION_ARGS";
    public static final String WHERE_CLAUSE = "WHERE_CLAUSE";
    public static final String WHERE_ARGS = "WHERE_ARGS";
    public static final String RAW_SQL = "RAW_SQL";
    public static final String HAVING = "HAVING";
    public static final String GROUP_BY = "GROUP_BY";
    public static final String ORDER_BY = "ORDER_BY";

    /**
     * Most rows kept per keytag; once this is reached, insertData overwrites the oldest row
     * instead of adding one.
     */
    private static final int INSERTQUERY_SIZE = 10;
    private static final String INSERTQUERY_ORDERBY = "timestamp ASC";
    private static final String[] INSERTQUERY_COLUMNS = { "_id", "timestamp" };

    private static InstrumentReportDBAccessor sInstrumentReportDBAccessor;
    private InstrumentReportDBHelper mInstrumentReportDBHelper;
    /**
     * Volatile because start writes it without holding the lock, so the synchronized methods on
     * other threads see the change.
     */
    private volatile boolean mStopped;

    SQLiteDatabase mDB;
    public static InstrumentReportDBAccessor getInstance()
    {
        if (sInstrumentReportDBAccessor == null)
        {
            sInstrumentReportDBAccessor = new InstrumentReportDBAccessor();
        }
        return sInstrumentReportDBAccessor;
    }

    private InstrumentReportDBAccessor()
    {
        CameraApp cameraApp = CameraApp.getInstance();
        mInstrumentReportDBHelper = new InstrumentReportDBHelper(cameraApp);
    }

    /**
     * Only clears the flag; the next data call reopens the database when needed.
     */
    public void start()
    {
        mStopped = false;
    }

    /**
     * Sets the flag first so that later calls return early, then closes the open connection and
     * the helper.
     */
    public synchronized void stop()
    {
        mStopped = true;
        if ( (mDB != null) && mDB.isOpen() )
        {
            mDB.close();
            if(Util.DEBUG)
                Log.d(TAG, "DB is closed");
        }
        mInstrumentReportDBHelper.close();
    }

    public synchronized long insertData(ContentValues values)
    {
        if (mStopped == true)
        {
            return -1;
        }

        // If the connection cannot be opened, the method returns -1 without touching the table.
        if ( (mDB == null) || !mDB.isOpen() )
        {
            try
            {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return -1;
            }
        }

        // Writes the current time into the caller's values object; this timestamp also orders the
        // rows for the overwrite below.
        values.put("timestamp", System.currentTimeMillis());

        // Find the existing rows for this key tag, oldest first.
        String queryWhereClause = "keytag = ?";
        // String.valueOf turns a missing keytag into the text "null", which is then matched
        // literally.
        String[] queryWhereArgs = { String.valueOf(values.getAsString("keytag")) };

        long rowid = 0;
        Cursor queryCursor = null;
        try
        {
            queryCursor = mDB.query("events", INSERTQUERY_COLUMNS, queryWhereClause, queryWhereArgs, null, null, INSERTQUERY_ORDERBY );
            // A tag with fewer than INSERTQUERY_SIZE rows gets a new row, and a null cursor is
            // also treated as having room left.
            if ( (queryCursor == null) || (queryCursor.getCount() < INSERTQUERY_SIZE))
            {
                rowid = mDB.insertOrThrow("events", null, values);
            }
            else
            {
                // Overwrite the oldest row to limit the rows per key tag.
                queryCursor.moveToFirst();
                int idColumn = queryCursor.getColumnIndex("_id");
                int id = queryCursor.getInt(idColumn);
                String idStr = String.valueOf(id);
                String updateWhereClause = "_id=?";
                String[] whereArgs= { idStr };
                // Example: with ten rows at times t1 to t10, the row with t1 is replaced and gets
                // the new time, so the next overwrite picks t2. In this branch the result is the
                // number of rows updated, not a row id.
                rowid = mDB.update("events", values, updateWhereClause, whereArgs);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Error inserting data:" + e);
            // Thus -1 means stopped or no connection, and 0 means a failed SQL step.
            rowid = 0;
        }
        finally
        {
            if (queryCursor != null)
            {
                queryCursor.close();
            }
        }

        return rowid;
    }

    /**
     * Inserts every row in one transaction without the per-tag limit or the stopped check, and
     * returns the row id of the last insert, or 0 for an empty list.
     */
    public synchronized long bulkInsert(ArrayList<ContentValues> arrayList)
    {
        long rowid = 0;
        if ( (mDB == null) || !mDB.isOpen() )
        {
            try
            {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return -1;
            }
        }

        try
        {
            mDB.beginTransaction();
            for (ContentValues values : arrayList)
            {
                rowid = mDB.insertOrThrow("events", null, values);
            }
            mDB.setTransactionSuccessful();
        }
        catch(SQLiteException e)
        {
            Log.e(TAG, "Exception getting DB connection:" + e);
            return -1;
        }
        finally
        {
            // Runs even after the catch returns. Without setTransactionSuccessful the transaction
            // is rolled back, so either every row is kept or none is.
            mDB.endTransaction();
        }

        return rowid;
    }

    public synchronized int deleteData(Bundle bundle)
    {
        if (mStopped == true)
        {
            return 0;
        }

        if ( (mDB == null) || !mDB.isOpen() )
        {
            try
            {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return 0;
            }
        }

        String whereClause = bundle.getString(WHERE_CLAUSE);
        String[] whereArgs = bundle.getStringArray(WHERE_ARGS);

        // A null where clause deletes every row in the table; the result is the number of rows
        // deleted.
        return mDB.delete("events", whereClause, whereArgs);
    }

    /**
     * A key missing from the Bundle reads as null and is passed on as null, meaning no filter,
     * grouping or ordering, or all columns for COLUMNS. The caller owns the returned cursor and
     * must close it.
     */
    public synchronized Cursor queryData(Bundle bundle)
    {
        if (mStopped == true)
        {
            return null;
        }

        if ( (mDB == null) || !mDB.isOpen() )
        {
            try
            {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return null;
            }
        }

        String[] columns = bundle.getStringArray(COLUMNS);
        String rowSelection = bundle.getString(ROW_SELECTION);
        String[] selectionArgs = bundle.getStringArray(SELECTION_ARGS);
        String groupBy = bundle.getString(GROUP_BY);
        String having = bundle.getString(HAVING);
        String orderBy = bundle.getString(ORDER_BY);

        return mDB.query( "events", columns, rowSelection, selectionArgs, groupBy, having, orderBy );
    }

    /**
     * Runs the SQL stored under RAW_SQL with SELECTION_ARGS bound to its ? placeholders; returns
     * null while stopped or when no connection can be opened.
     */
    public synchronized Cursor rawQueryData(Bundle bundle)
    {
        if (mStopped == true)
        {
            return null;
        }

        if ( (mDB == null) || !mDB.isOpen() )
        {
            try
            {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            }
            catch(SQLiteException e)
            {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return null;
            }
        }

        String query = bundle.getString(RAW_SQL);
        String[] selectionArgs = bundle.getStringArray(SELECTION_ARGS);

        return mDB.rawQuery(query, selectionArgs);
    }
}
