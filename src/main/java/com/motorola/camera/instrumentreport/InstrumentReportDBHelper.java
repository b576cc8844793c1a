/*
 * Manages the SQLite database that stores instrument report records in a single "events" table.
 * Each row holds a key tag, a numeric value and a key type, plus camera-setting, timestamp,
 * calibration, battery and per-process usage columns. SQLiteOpenHelper calls onCreate the first
 * time the file is created, and calls onUpgrade or onDowngrade when the stored version differs
 * from DATABASE_VERSION. Both version paths drop the table and rebuild it, so any change of
 * version discards every stored row.
 */
package com.motorola.camera.instrumentreport;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.camera.Util;

public class InstrumentReportDBHelper extends SQLiteOpenHelper {

    /** If you change the database schema, you  must increment the database version.*/
    public static final int DATABASE_VERSION = 0x0b;
    public static final String DATABASE_NAME = "KPIAndCurrentDrain.db" ;

    /** Table events properties. */
    public static final String TABLE_EVENTS = "events";
    /**
     * SQLite assigns this key itself because the schema declares it INTEGER PRIMARY KEY
     * AUTOINCREMENT, so inserts should leave it out.
     */
    public static final String COLUMN_NAME_REC_NO = "_id";
    /**
     * This column and the key type column are declared NOT NULL, so an insert that lacks either
     * one is rejected.
     */
    public static final String COLUMN_NAME_KEY_TAG = "keytag";
    public static final String COLUMN_NAME_KEY_TYPE = "keytype";
    public static final String COLUMN_NAME_KEY_VALUE = "keyvalue";
    public static final String COLUMN_NAME_TAG_LEVEL = "taglevel";
    public static final String COLUMN_NAME_PARENT_TAG = "parenttag";
    public static final String COLUMN_NAME_USECASE_DURATION = "usecaseduration";
    public static final String COLUMN_NAME_HDR = "hdr";
    public static final String COLUMN_NAME_FLASH = "flash";
    public static final String COLUMN_NAME_PANORAMA = "panorama";
    public static final String COLUMN_NAME_FOCUS = "focus";
    public static final String COLUMN_NAME_GEOTAG = "geotag";
    public static final String COLUMN_NAME_SHUTTER_TONE = "shutterttone";
    public static final String COLUMN_NAME_VIDEO_MODE = "videomode";
    public static final String COLUMN_NAME_CAMERA = "camera";
    public static final String COLUMN_NAME_RESOLUTION = "resolution";
    public static final String COLUMN_NAME_FRONT_CAMERA = "frontcamera";
    public static final String COLUMN_NAME_COLD_START = "coldstart";
    public static final String COLUMN_NAME_LAUNCH_TYPE = "launchtype";
    public static final String COLUMN_NAME_CALIBRATION_VALUE = "calbrtnvalue";
    public static final String COLUMN_NAME_CALIBRATION_KEY_TYPE = "calibrationkeytype";
    public static final String COLUMN_NAME_TIME_STAMP = "timestamp";
	/**
	 * The battery and process-usage columns are all declared TEXT, so readers get strings back and
	 * must parse any numbers themselves.
	 */
	public static final String COLUMN_NAME_BATTERY_LEVEL = "batterylevel";
	public static final String COLUMN_NAME_BATTERY_TEMPERATURE = "batterytemp";
	public static final String COLUMN_NAME_QCDAEMON_USAGE = "qcdaemon";
	public static final String COLUMN_NAME_MEDIA_SERVER_USAGE = "mediaserver";
	public static final String COLUMN_NAME_MOT_CAMERA_USAGE = "motcam";
    public static final String COLUMN_NAME_CURRENT_DRAIN = "currentdrain";

    //Key type values during a calibration test
    public static final String KEY_TYPE_CALIBRATION_BACK_CAM = "CalibrationBackCam";
    public static final String KEY_TYPE_CALIBRATION_FRONT_CAM = "CalibrationFrontCam";
    // Key type KPI
    public static final String KEY_TYPE_KPI = "KPI";
    // Key type Current Drain
    public static final String KEY_TYPE_CURRENT_DRAIN = "Current Drain";
    // Key type Video Analysis
    public static final String KEY_TYPE_VIDEO_ANALYSIS = "VideoAnalysis";
    /** Used to keep track of the LOGCAT usage for this class. */
    private static final String TAG = InstrumentReportDBHelper.class.getSimpleName();

    /**
     * Creates events table in the DB with the name provided.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_EVENTS + " ( " +
            COLUMN_NAME_REC_NO+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_NAME_KEY_TAG + " TEXT NOT NULL, " +
            COLUMN_NAME_KEY_VALUE + " DOUBLE, " +
            COLUMN_NAME_KEY_TYPE + " TEXT NOT NULL, " +
            COLUMN_NAME_TAG_LEVEL + " INTEGER, " +
            COLUMN_NAME_PARENT_TAG + " TEXT, " +
            COLUMN_NAME_USECASE_DURATION + " LONG, " +
            COLUMN_NAME_HDR + " TEXT, " +
            COLUMN_NAME_FLASH + " TEXT, " +
            COLUMN_NAME_PANORAMA + " BOOLEAN, " +
            COLUMN_NAME_FOCUS + " TEXT, " +
            COLUMN_NAME_GEOTAG + " BOOLEAN, " +
            COLUMN_NAME_SHUTTER_TONE + " BOOLEAN, " +
            COLUMN_NAME_VIDEO_MODE + " TEXT, " +
            COLUMN_NAME_CAMERA + " TEXT, " +
            COLUMN_NAME_RESOLUTION + " TEXT, " +
            COLUMN_NAME_FRONT_CAMERA + " BOOLEAN, " +
            COLUMN_NAME_COLD_START + " BOOLEAN, " +
            COLUMN_NAME_LAUNCH_TYPE + " TEXT, " +
            COLUMN_NAME_TIME_STAMP + " long,"+
            COLUMN_NAME_CALIBRATION_VALUE + " TEXT,"+
            COLUMN_NAME_CALIBRATION_KEY_TYPE + " BOOLEAN, " +
            COLUMN_NAME_BATTERY_TEMPERATURE + " TEXT, " +
            COLUMN_NAME_BATTERY_LEVEL + " TEXT, " +
            COLUMN_NAME_MEDIA_SERVER_USAGE + " TEXT, " +
            COLUMN_NAME_QCDAEMON_USAGE + " TEXT, " +
            COLUMN_NAME_MOT_CAMERA_USAGE + " TEXT, " +
            COLUMN_NAME_CURRENT_DRAIN + " TEXT" +
            " );";

    /** Drops the Events Table from the database.*/
    private static final String SQL_DELETE_ENTRIES =
       "DROP TABLE IF EXISTS " + TABLE_EVENTS;

    /**
     * Passes a null cursor factory, so the default cursor is used. The file is not opened or
     * created here; that happens on the first getReadableDatabase or getWritableDatabase call,
     * which is when onCreate or onUpgrade run.
     */
    public InstrumentReportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if(Util.DEBUG){
        Log.d(TAG, "constructor");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if(Util.DEBUG){
        Log.d(TAG, "onCreate");
        }
        // An SQLException is only logged, not rethrown, so the helper's open continues even if the
        // table was not created.
        try {
            db.execSQL(SQL_CREATE_ENTRIES);
            if(Util.DEBUG){
            Log.d(TAG, "DB created "+db.getPath());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error "+e+" creating sql database using query "+SQL_CREATE_ENTRIES);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        if(Util.DEBUG){
            Log.d(TAG, "onUpgrade");
        }
        // The table must be dropped first, because SQL_CREATE_ENTRIES has no IF NOT EXISTS and
        // would fail if the old table were still present.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }



    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(Util.DEBUG){
            Log.d(TAG, "onDowngrade");
        }
        // The base SQLiteOpenHelper throws on a downgrade. Routing through onUpgrade means that,
        // for example, a file at version 11 (0x0b) opened by a helper expecting 10 is wiped and
        // rebuilt instead of failing to open.
        onUpgrade(db, oldVersion, newVersion);
    }
    @Override
    public void onOpen(SQLiteDatabase db){
        if(Util.DEBUG){
            Log.d(TAG, "onOpen");
        }
        // Runs on every open, after any create or upgrade has finished.
        super.onOpen(db);
    }

}
