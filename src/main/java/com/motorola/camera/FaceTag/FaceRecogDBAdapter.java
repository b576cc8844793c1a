package com.motorola.Camera.FaceTag;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Camera.R;

/**
 * Wraps the face tag table, one row per recognition ID. Call open() before any other method and
 * close() when done, since every query uses the connection open() sets.
 */
public class FaceRecogDBAdapter {
    /** This is a constant to identify FACE_Items by their ID */
    public static final String FACE_ID = "_id";
    /** This is a constant to identify FACE_Items by their TAG string */
    public static final String TAG_STRING = "face_tag";
    
    
    private static final String TAG = "FaceRecogDBAdapter";
    
    private static final String DATABASE_NAME = "face.db";
    private static final String DATABASE_TABLE = "faceItems";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table and loses every stored tag.
     */
    private static final int DATABASE_VERSION = 1;
    
    private FaceDBOpenHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;
    

    /**
     * Class constructor
     */
    public FaceRecogDBAdapter(Context context) {
    	this.context = context;
    	
    	// Building the helper does no disk work; the file is opened or created on the first
    	// getWritableDatabase or getReadableDatabase call.
    	dbHelper = new FaceDBOpenHelper(context, DATABASE_NAME,
                null, DATABASE_VERSION);
    }
    
    
    /**
     * Call this to close the database.
     */
    public void close() {
    	// All references are cleared here, so this adapter cannot be opened again; a new instance
    	// is needed.
    	db.close();
    	db = null;
    	dbHelper.close();
    	dbHelper = null;
    	context = null;
    }

    
    /** 
     * Open the database connection.
     */
    public void open() throws SQLiteException {
    	// Open a database for reading and writing
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            // If no writable connection can be had, fall back to read-only so queries still work;
            // writes on this connection are then not possible.
            db = dbHelper.getReadableDatabase();
        }
    }

    
    /**
     * Inserts a new FACE_Item into the database
     * 
     * @param recogId
     * 			ID of the face
     * @param faceTag
     * 			Tag of the face
     * @return the row ID of the newly inserted row, -1 if an error occurred, or 0 if the storage is full
     */
    public long insertFace(int recogId, String faceTag) {
    	// Starts at 0 so a full storage returns 0, distinct from the -1 that insert() returns on
    	// other errors.
    	long result = 0;
    	
        try {
        	// Create a new row
            ContentValues newRowValues = new ContentValues();
            // The recognition ID is the integer primary key, so inserting an ID that already
            // exists fails and returns -1 rather than replacing the tag.
            newRowValues.put(FACE_ID, recogId);
            // The tag column is not null, so a null tag also makes insert() return -1.
            newRowValues.put(TAG_STRING, faceTag);
            result = db.insert(DATABASE_TABLE, null, newRowValues);
        } catch (SQLiteFullException ex) {
        	// Display an error to user...
        	(new AlertDialog.Builder(context)).setMessage(context.getString(R.string.not_enough_space)).setPositiveButton(context.getString(R.string.setting_positiveText), null).setCancelable(true).show();
        }
        
        return result;
    }
    
    
    /**
     * Remove a FACE_ITEM from the database
     * 
     * @param recogId
     * 			ID of the face to be removed
     * @return <code>true</code> if a row was successfully deleted
     */
    public boolean removeFace(int recogId) {
        // Specify which row we want to delete
        String where = FACE_ID + "=" + recogId;

        // Execute delete
        int numChanges = db.delete(DATABASE_TABLE, where, null);

        // Return true if a row was deleted
        return numChanges > 0;
    }
    
    
    /**
     * Update an existing row
     * 
     * @param recogId
     * 			ID of the face to update
     * @param faceTag
     * 			New face tag
     */
    public boolean updateFace(int recogId, String faceTag){
        // Indicate the row to be updated
        String where = FACE_ID + "=" + recogId;
        // Stays false when no row has this ID or when the storage is full.
        boolean bFlag = false;
        
        try {
        	// The data you want to insert into the row
            ContentValues newValue = new ContentValues();
            newValue.put(TAG_STRING, faceTag);
            // Update the row with the specified index with the new values
            bFlag = db.update(DATABASE_TABLE, newValue, where, null) > 0;
        } catch (SQLiteFullException ex) {
        	// Show error to user...
        	Toast.makeText(context, context.getString(R.string.not_enough_space), Toast.LENGTH_SHORT).show();
        }
        
        return bFlag;
    }
    
    
    /**
     * Get all of the face item entries from the database
     * 
     * @return A cursor return all the tag items from the database
     */
    public Cursor getAllFaceItemsCursor() {
        // Column order matters: callers read the tag at index 1.
        return db.query(DATABASE_TABLE, new String[] {
                FACE_ID, TAG_STRING}, null, null, null, null, null);
    }
    
    
    /**
     * Get the face tag/name from the database
     * 
     * @param recogId The ID of the face
     * @return The string of the face tag/name
     */
    public String getFaceTag(int recogId) {
		// An empty string, never null, is returned when no row has this ID.
		String tag = "";
		// Execute Query
		Cursor cursor = db.query(DATABASE_TABLE, null, FACE_ID + "=" + recogId,
				null, null, null, null);

		try {
			// Return Tag 
			if (cursor.moveToFirst()) {
				// The query selects all columns in table order, so index 1 is the tag after _id.
				tag = cursor.getString(1);
			}
		} finally {
			if (cursor != null) {
				// Close the Cursor
				cursor.close();
			}
		}
        
		return tag;
    }
    
    
    /** Inner class that defines the table and creates the database */
    private static class FaceDBOpenHelper extends SQLiteOpenHelper {
    	public FaceDBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
	        super(context, name, factory, version);
	    }
    	
    	// SQL Statement to create a new database.    	
    	private static final String DATABASE_CREATE = "create table " +
	                DATABASE_TABLE + " (" + FACE_ID + " integer primary key, "+
	                TAG_STRING + " text not null);";
    	
    	// Called when no database exists in disk and the helper class needs
	    // to create a new one.	  	
    	@Override
    	public void onCreate(SQLiteDatabase db) {
    		db.execSQL(DATABASE_CREATE);
    	}
    	
    	// Called when there is a database version mismatch meaning that
    	// the version of the database on disk needs to be upgraded to 
    	// the current version.    	
    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion,
    			int newVersion) {
	    	// Log the version upgrade.
	    	Log.w(TAG, "Upgrading from version " + oldVersion + " to " +
	    			newVersion + ", which will destory all old data");
	    	
	    	// Upgrade the existing database to conform to the new version. Multiple 
	    	// previous versions can be handled by comparing oldVersion and 
	    	// newVersion values. The simplest case is to drop the old table and 
	    	// create a new one.
	    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	    	
	    	// Create a new one.
	    	onCreate(db);
	    }
    }

}
