/*
 * Records camera-module calibration details, read from a captured image's maker notes, into the
 * instrument report database once per camera (front and back) per build. setMediaMetaData decides
 * from static flags whether the capturing camera still needs a record and, if so, starts a
 * background thread. On that thread a runnable checks the database under a class-wide lock, then
 * deletes that camera's old rows and bulk inserts new ones. The build fingerprint stored in the
 * debug-report preferences forces a rewrite after a build change. As a camera state listener it
 * snapshots the AWB, AF and lens-shading settings when the debug UI state is entered and, on exit,
 * wipes the rows and resets the flags if any of them changed.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.settings.AppSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * All progress flags are static, so every instance sees what earlier instances have already
 * recorded.
 */
public class CalibrationData implements CameraStateListener {

    /**
     * Stored in the keytype column of each back-camera row; checkDB matches grouped keytypes
     * against this and FRONT_CAM_TAG.
     */
    private static final String BACK_CAM_TAG = "CalibrationBackCam";

    private static final String FRONT_CAM_TAG = "CalibrationFrontCam";

    /**
     * Splits the sensor-name tag into fields; writeToDB looks up only the second field.
     */
    private static final String DELIMITER = ",";

    private static final String TAG = CalibrationData.class.getSimpleName();

    /**
     * Row labels written to the keytag column, one row per label that has a non-null value.
     */
    private static final String SENSOR_NAME = "Sensor Name";
    private static final String COLOR_CALIBRATION = "Color Calibration";
    private static final String CALIBRATION_STATUS = "Calibration Status";
    private static final String CIE_OTP = "CIE OTP";
    private static final String AWB_OTP = "AWB OTP";
    private static final String LSC_CALIBRATION_ENABLED = "LSC Calibration Enabled";
    private static final String OTP_CALIBRATION_VERSION = "OTP Calibration Version";
    private static final String FOCUS_CALIBRATION = "Focus Calibration";
    private static final String ACTUATOR_CALIBRATION_VERSION = "Actuator Calibration Version";
    private static final String ACTUATOR_INFINITY_DAC = "Actuator Infinity DAC";
    private static final String ACTUATOR_MACRO_DAC = "Actuator Macro DAC";
    private static final String ACTUATOR_INFINITY_DAC_SENSOR = "Actuator Infinity DAC (Sensor)";
    private static final String ACTUATOR_MACRO_DAC_SENSOR = "Actuator Macro DAC (Sensor)";
    private static final String ACTUATOR_ID = "Actuator ID";
    private static final String MANUFACTURE = "Manufacture";
    private static final String LENS = "Lens";
    private static final String MANUFACTURE_DATE = "Manufacture Date";
    private static final String SENSOR_REVISION ="Sensor Revision";

    private static final String DATE_FORMAT = "ddMMMyyyy";


    /**
     * writeToDB puts this in its bundle with the camera tag as its argument; that bundle is then
     * used for the per-camera delete.
     */
    private static final String COLLECTION_RAWQUERY = "select keytag from events WHERE keytype = ? ";
    /**
     * Groups by keytype, so each camera tag that has rows with the given calibrationkeytype
     * argument yields one result row.
     */
    private static final String CALIBRATION_GROUP_RAWQUERY = "select keytype, calbrtnvalue, _id from events WHERE calibrationkeytype =? group by keytype";

    /**
     * Preferences key holding the build fingerprint last written by writeToDB.
     */
    private static String CALIBRATION_BUILD_STRING = "CALIBRATION_BUILD_STRING";

    /**
     * Set after the back camera's rows are inserted; cleared by a build change or a settings
     * change.
     */
    private static volatile boolean mOneTimeCalibrationUpdatedBack = false;
    private static volatile boolean mOneTimeCalibrationUpdatedFront = false;
    /**
     * Camera of the most recent capture; UpdateDBRunnable copies it when constructed.
     */
    private static volatile boolean mFrontCamUsed = false;
    /**
     * True while the camera of the current capture has no rows written; writeToDB inserts only
     * while this is true.
     */
    private static volatile boolean mOneTimeCalibrationNotUpdated = true;
    /**
     * Starts true; the constructor clears it when the stored fingerprint matches, and checkDB
     * clears it after wiping all calibration rows once.
     */
    private static volatile boolean mBuildUpdated = true;

    /**
     * Indexed by the parsed color and focus calibration values; any value other than 0 or 1 gives
     * null, so no row is written.
     */
    private static final SparseArray<String> mCalibrationMap = new SparseArray<String>();
    static {
        mCalibrationMap.put(0,  "CLASS");
        mCalibrationMap.put(1,  "UNIT");
    }

    /**
     * Indexed by the parsed calibration status; a code outside 0 to 12 gives null and no row.
     */
    private static final SparseArray<String> mCalibrationStatusMap = new SparseArray<String>();
    static {
        mCalibrationStatusMap.put(0,  "Not Supported");
        mCalibrationStatusMap.put(1,  "Valid. Being used");
        mCalibrationStatusMap.put(2,  "Valid Placeholder");
        mCalibrationStatusMap.put(3,  "Missing");
        mCalibrationStatusMap.put(4,  "Module mismatch");
        mCalibrationStatusMap.put(5,  "Corrupt");
        mCalibrationStatusMap.put(6,  "Invalid");
        mCalibrationStatusMap.put(7,  "File failed");
        mCalibrationStatusMap.put(8,  "CRC data failed");
        mCalibrationStatusMap.put(9,  "RG ratio failed");
        mCalibrationStatusMap.put(10, "BG ratio failed");
        mCalibrationStatusMap.put(11, "Temprature check failed");
        mCalibrationStatusMap.put(12, "Forced to Class");
    }

    /**
     * Indexed by the parsed OTP version, which defaults to 3 when the tag is absent; other indices
     * give null and no row.
     */
    private static final SparseArray<String> mCalibrationVersionMap = new SparseArray<String>();
    static {
        mCalibrationVersionMap.put(0,  "0x3030");
        mCalibrationVersionMap.put(1,  "0x3031");
        mCalibrationVersionMap.put(2,  "0x3032");
        mCalibrationVersionMap.put(3,  "undef");
    }

    private static final SparseArray<String> mLscCalibrationMap = new SparseArray<String>();
    static {
        mLscCalibrationMap.put(0,  "CLASS");
        mLscCalibrationMap.put(1,  "UNIT");
    }

    /**
     * Keyed by the raw lens ID tag; an unknown or absent ID gives null, so no Lens row is added.
     */
    private static final HashMap<String, String> mLensIdMap = new HashMap<String, String>();
    static {
        mLensIdMap.put("KT", "Kantatsu");
        mLensIdMap.put("GS", "Genius");
        mLensIdMap.put("LN", "Largon");
        mLensIdMap.put("SE", "Semco Lens");
    }

    /**
     * Keyed by the upper-cased second field of the sensor tag; unknown models give null and no
     * row.
     */
    private static final HashMap<String, String> mSensorNameMap = new HashMap<String, String>();
    static {
        mSensorNameMap.put("IMX230", "IMX230 (Sony)");
        mSensorNameMap.put("IMX214", "IMX214 (Sony)");
        mSensorNameMap.put("IMX338", "IMX338 (Sony)");
        mSensorNameMap.put("S5K5E2", "S5K5E2 (Samsung)");
        mSensorNameMap.put("OV5693", "OV5693 (Omnivision)");
        mSensorNameMap.put("S5K3M2", "S5K3M2 (Samsung)");
    }

    /**
     * Keyed by the raw manufacture ID tag; unknown IDs produce no Manufacture row.
     */
    private static final HashMap<String, String> mManufactureSymbolMap = new HashMap<String, String>();
    static {
        mManufactureSymbolMap.put("SH", "SHARP");
        mManufactureSymbolMap.put("LI", "LITEON");
        mManufactureSymbolMap.put("PR", "PRIMAX");
        mManufactureSymbolMap.put("SU", "SUNNY");
        mManufactureSymbolMap.put("SE", "SEMCO");
        mManufactureSymbolMap.put("OF", "Ofilm");
    }

    /**
     * The fingerprint check runs only while some camera is still unrecorded; a missing preferences
     * object or a stored fingerprint that differs leaves mBuildUpdated true.
     */
    public CalibrationData() {

        // see if build has changed since last time calibration data is stored
        if (mOneTimeCalibrationNotUpdated) {
            SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
            if (pref != null) {
                String oldBuild = pref.getString(CALIBRATION_BUILD_STRING, "");
                if (oldBuild.equals(Build.FINGERPRINT)) {
                    mBuildUpdated = false;
                }
            }
        }
    }

    /**
     * Snapshots taken on entering DEBUG_UI; while a snapshot is null, checkSettingsChange never
     * treats that setting as changed.
     */
    private String mAwb = null;
    private String mAf = null;
    private String mLsc = null;

    /**
     * Compares each current setting with its snapshot; a single difference wipes every calibration
     * row and resets all flags, so the next capture from either camera is written again.
     */
    private void checkSettingsChange() {
        // check if AWB, AF and LSC setting changes since last visit to debug settings activity
        AppSettings settings = CameraApp.getInstance().getSettings();
        String awb = settings.getAwbSetting().getValue();
        String af = settings.getAfSetting().getValue();
        String lsc = settings.getLensShadingSetting().getValue();

        if ((mAwb != null && !mAwb.contentEquals(awb)) ||
            (mAf != null && !mAf.contentEquals(af)) ||
            (mLsc != null && !mLsc.contentEquals(lsc))) {
            if (Util.DEBUG) {
                Log.d(TAG," settings changed");
            }
            // delete existing old values from DB
            groupDBquery(true);
            // force rebuild of group table
            mBuildUpdated = true;
            // force to store new values
            mOneTimeCalibrationUpdatedBack = false;
            mOneTimeCalibrationUpdatedFront = false;
            mOneTimeCalibrationNotUpdated = true;
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch(state) {
            case DEBUG_UI:
                // Taken fresh on each entry, so a later exit compares against the values seen when
                // this debug visit began.
                mAwb = CameraApp.getInstance().getSettings().getAwbSetting().getValue();
                mAf = CameraApp.getInstance().getSettings().getAfSetting().getValue();
                mLsc = CameraApp.getInstance().getSettings().getLensShadingSetting().getValue();
                if (Util.DEBUG) {
                    Log.d(TAG,"mAwb:" + mAwb + ", mAf:" + mAf + ", mLsc:" + mLsc);
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch(state) {
            case DEBUG_UI:
                // The comparison happens only on leaving DEBUG_UI, after the user has had the
                // chance to change settings.
                checkSettingsChange();
                break;
        }
    }

    /**
     * Returns one row per keytype (camera tag) among the calibration rows. When delete is set, it
     * removes all of those rows instead and returns null.
     */
    private Cursor groupDBquery(Boolean delete) {
        Bundle bundle = new Bundle();
        // The same argument serves as the grouped query's selection and as the delete's WHERE
        // argument, so both touch the same set of rows.
        String[] selectionArgs = {"1"};
        bundle.putString("RAW_SQL", CALIBRATION_GROUP_RAWQUERY);
        bundle.putStringArray("SELECTION_ARGS", selectionArgs);

        if (delete) {
            bundle.putString("WHERE_CLAUSE", "calibrationkeytype = ?");
            bundle.putStringArray("WHERE_ARGS", selectionArgs);
            InstrumentReportDBAccessor.getInstance().deleteData(bundle);

            if (Util.DEBUG) {
                Log.d(TAG, "Deleted the Calibration data");
            }
            return null;
        }

        // The caller owns the returned cursor and must close it; checkDB does this in its finally
        // block.
        return InstrumentReportDBAccessor.getInstance().rawQueryData(bundle);
    }

    public void setMediaMetaData(CapturedImageMediaData capturedImageMediaData) {

        // Read later by the UpdateDBRunnable constructor, which takes its copy before its thread
        // starts.
        mFrontCamUsed = capturedImageMediaData.isFrontCamera();

        // force to clear calibration data
        if (mBuildUpdated) {
            // After a build change every capture counts as unrecorded, until checkDB rebuilds and
            // clears mBuildUpdated.
            mOneTimeCalibrationUpdatedBack = false;
            mOneTimeCalibrationUpdatedFront = false;
            mOneTimeCalibrationNotUpdated = true;
        }

        // Only the capturing camera's flag matters. For example, with the back camera written and
        // a front capture, the left clause is true but the right is false || false, so the camera
        // counts as not updated.
        if ((mOneTimeCalibrationUpdatedBack || mFrontCamUsed) &&
            (mOneTimeCalibrationUpdatedFront || !mFrontCamUsed)) {
            // was updated with back and front calibration
            mOneTimeCalibrationNotUpdated = false;
        } else {
            // not updated for current camera yet
            mOneTimeCalibrationNotUpdated = true;
        }

        if (mOneTimeCalibrationNotUpdated && capturedImageMediaData != null) {
            MakerNotes makerNotes = capturedImageMediaData.getMakerNotes();
            if (makerNotes != null) {
                // Each qualifying capture starts its own thread; the class lock in run keeps their
                // database work from overlapping.
                Thread thread = new Thread(new UpdateDBRunnable(makerNotes));
                thread.setName("calibration");
                thread.start();
            }
        }
    }

   /**
    * Carries one capture's maker notes and camera choice to a background thread, which writes them
    * only if checkDB says the camera is unrecorded.
    */
   private class UpdateDBRunnable implements Runnable {

         private final MakerNotes mMakerNotes;
         private final boolean mFrontCam;
         private UpdateDBRunnable (final MakerNotes makernotes) {
             mMakerNotes = makernotes;
             // Copied now so that a later capture from the other camera cannot change which tag
             // this write uses.
             mFrontCam = mFrontCamUsed;
         }

        @Override
        public void run() {
            // The class-wide lock serializes checkDB and writeToDB across every runnable and
            // instance.
            synchronized (CalibrationData.class) {
                if (checkDB(mFrontCam)) {
                    writeToDB();
                }
            }
        }
        /**
         * Builds every row for one camera, deletes that camera's existing rows, bulk inserts the
         * new ones and marks the camera as recorded.
         */
        private void writeToDB() {
            Bundle bundle = new Bundle();
            String camera = mFrontCam ? FRONT_CAM_TAG : BACK_CAM_TAG;
            String[] selectionArgs = {camera};
            bundle.putString("RAW_SQL", COLLECTION_RAWQUERY);
            bundle.putStringArray("SELECTION_ARGS", selectionArgs);

            if (mOneTimeCalibrationNotUpdated) {
                // store current build string
                SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    // Lets the next constructor see a matching fingerprint and clear
                    // mBuildUpdated.
                    editor.putString(CALIBRATION_BUILD_STRING, Build.FINGERPRINT);
                    editor.apply();
                }

                // calculate derived parameters
                int colorCalibrationEnabled = 0;
                int calibrationStatus = 0;
                int focusCalibration = 0;
                int lscCalibrationEnabled = 0;
                int otpCalibrationVersion = 3;

                ArrayList<ContentValues> values= new ArrayList<ContentValues>();

                String colorCalibration = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_COLOR_ENABLED);
                String calStatus = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_CALSTATUS);

                String actuatorDacInf = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC);
                String actuatorDacInfOrig = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG);
                String actuatorDacMacro = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC);
                String actuatorDacMacroOrig = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG);

                String calVersion = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_VERSION);
                String rolloffCalibration = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_ROLLOFF_ENABLED);

                // get calibration data
                try {
                    // One try block covers all four parses, so the first bad value stops the rest.
                    // If calStatus fails, colorCalibrationEnabled keeps its parsed value while the
                    // status, version and LSC values keep their defaults.
                    colorCalibrationEnabled = colorCalibration == null ? 0 :  Integer.valueOf(colorCalibration);
                    calibrationStatus = calStatus == null ? 0 :  Integer.valueOf(calStatus);
                    otpCalibrationVersion = calVersion == null ? 3 :  Integer.valueOf(calVersion);
                    lscCalibrationEnabled = rolloffCalibration == null ? 0 :  Integer.valueOf(rolloffCalibration);
                } catch (NumberFormatException nfe) {
                    // values not parsed yet keep their defaults
                }

                // get af calibration data
                boolean afValid = false;
                int validOTP = 0;
                try {
                    // A missing tag also lands in the catch, since Integer.valueOf of null throws
                    // NumberFormatException, and this leaves afValid false.
                    validOTP = Integer.valueOf(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_AF_CAL_INFO_VALID));
                    afValid = true;
                } catch (NumberFormatException nfe) {
                    if (Util.VERBOSE) {
                        Log.v(TAG,"Exception:"+ nfe);
                    }
                }
                if (afValid) {
                    focusCalibration = validOTP;
                } else {
                    // Fallback when there is no valid AF flag: focus counts as 1 only when both
                    // current DAC values are present and equal their sensor originals. For
                    // example, infinity 300/300 and macro 500/500 give 1, while any mismatch keeps
                    // 0.
                    if (actuatorDacInf != null && actuatorDacInf.equals(actuatorDacInfOrig) &&
                            actuatorDacMacro != null && actuatorDacMacro.equals(actuatorDacMacroOrig)) {
                        focusCalibration = 1;
                    }
                }

                int noRows = 0;

                // delete existing old values from DB
                bundle.putString("WHERE_CLAUSE", "keytype = ?");
                bundle.putStringArray("WHERE_ARGS", selectionArgs);
                noRows = InstrumentReportDBAccessor.getInstance().deleteData(bundle);
                if (Util.VERBOSE) {
                    Log.v(TAG,"Calibration data deleted rows" + " = " + noRows);
                }

                String sensor = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_SENSOR_NAME);
                if (sensor != null && !sensor.isEmpty()) {
                    // Spaces are removed before splitting, so "a, b" becomes ["a","b"] and "B" is
                    // the lookup key; a tag without a comma adds no sensor row.
                    String[] vendor = sensor.replace(" ", "").split(DELIMITER);
                    if (vendor.length > 1) {
                        String name = mSensorNameMap.get(vendor[1].toUpperCase(Locale.ENGLISH));
                        fillContentValues(name, values, camera, SENSOR_NAME, name, true);
                    }
                }

                // Each call adds a row only when its value is non-null, so unknown codes and
                // absent tags are silently left out.
                fillContentValues(mCalibrationMap.get(colorCalibrationEnabled), values, camera, COLOR_CALIBRATION, mCalibrationMap.get(colorCalibrationEnabled), true);
                fillContentValues(mCalibrationStatusMap.get(calibrationStatus), values, camera, CALIBRATION_STATUS, mCalibrationStatusMap.get(calibrationStatus), true);
                // The OTP check tags are stored verbatim, without any lookup.
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP), values, camera, CIE_OTP, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP), values, camera, AWB_OTP, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP), true);
                fillContentValues(mLscCalibrationMap.get(lscCalibrationEnabled), values, camera, LSC_CALIBRATION_ENABLED, mLscCalibrationMap.get(lscCalibrationEnabled), true);
                fillContentValues(mCalibrationVersionMap.get(otpCalibrationVersion), values, camera, OTP_CALIBRATION_VERSION, mCalibrationVersionMap.get(otpCalibrationVersion), true);
                fillContentValues(mCalibrationMap.get(focusCalibration), values, camera, FOCUS_CALIBRATION, mCalibrationMap.get(focusCalibration), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_CAL_VER), values, camera, ACTUATOR_CALIBRATION_VERSION, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_CAL_VER), true);

                String revision = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_HW_REV);
                fillContentValues(revision, values, camera, SENSOR_REVISION, revision, true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC), values, camera, ACTUATOR_INFINITY_DAC, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC), values, camera, ACTUATOR_MACRO_DAC, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG), values, camera, ACTUATOR_INFINITY_DAC_SENSOR, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG), values, camera, ACTUATOR_MACRO_DAC_SENSOR, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG), true);
                fillContentValues(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_ACTUATOR_ID), values, camera, ACTUATOR_ID, mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_ACTUATOR_ID), true);
                // The manufacture and lens IDs are looked up twice, once as the null gate and once
                // as the stored value; both lookups give the same result.
                fillContentValues(mManufactureSymbolMap.get(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID)), values, camera, MANUFACTURE, mManufactureSymbolMap.get(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID)), true);
                fillContentValues(mLensIdMap.get(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_OTP_LENS_ID)), values, camera, LENS, mLensIdMap.get(mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_OTP_LENS_ID)), true);

                String manufactureDate = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE);
                // A date that fails the strict check is left out, while every other row is still
                // written.
                if (isDateValid(manufactureDate)) {
                    // only add to DB if date is valid
                    fillContentValues(manufactureDate, values, camera, MANUFACTURE_DATE, manufactureDate, true);
                }

                // Inserts all rows in one call and only then marks the camera as recorded, so the
                // next capture from the same camera skips the work.
                InstrumentReportDBAccessor.getInstance().bulkInsert(values);
                if (mFrontCam) {
                    mOneTimeCalibrationUpdatedFront = true;
                    if (Util.DEBUG){
                        Log.d(TAG, "updated the DB for front Camera");
                    }
                } else {
                    mOneTimeCalibrationUpdatedBack = true;
                    if (Util.DEBUG){
                        Log.d(TAG, "updated the DB for Back Camera");
                    }
                }
            }
        }
    }

    /**
     * Returns true when the capture's camera must be written. This happens after a build change,
     * when no grouped row carries its tag, or when the query throws IllegalStateException.
     */
    private Boolean checkDB(boolean frontCam) {
        boolean update = true;
        Cursor cursor = null;

        try {
            // The query runs before the build check, so on a build change the cursor is opened and
            // closed without being read.
            cursor = groupDBquery(false);

            // After a build change, every calibration row for both cameras is removed and true is
            // returned; clearing the flag lets later calls scan the cursor instead.
            if (mBuildUpdated) {
                groupDBquery(true);
                mBuildUpdated = false;
            } else if (cursor != null) {
                // A single grouped row carrying the capture camera's tag is enough to return
                // false.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(0);
                    if (name.equals(BACK_CAM_TAG) && !frontCam) {
                        update = false;
                        break;
                    } else if (name.equals(FRONT_CAM_TAG) && frontCam) {
                        update = false;
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG,"Exception;" +e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return update;
    }

   /**
    * Adds one row only when value is non-null; value is only the gate, and calValue is what gets
    * stored. keytype holds the camera tag and keytag holds the row label.
    */
   private static void fillContentValues(String value, ArrayList<ContentValues> values, String keytype, String keytag, String calValue, boolean calibrationKeytype) {
        if (value != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("keytype", keytype);
            contentValues.put("keytag", keytag);
            contentValues.put("calbrtnvalue", calValue);
            contentValues.put("calibrationkeytype", calibrationKeytype);
            values.add(contentValues);
        }
    }

    /**
     * Returns false for null or for text that does not parse strictly; otherwise true.
     */
    private static boolean isDateValid(String date) {

       if (date == null) {
           return false;
       }
       try {
          // Non-lenient parse against ddMMMyyyy: "05Mar2016" passes and "32Mar2016" fails. The
          // month abbreviation is read in English. parse(String) also accepts
          // trailing text after a valid date.
          DateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
          formatter.setLenient(false);
          formatter.parse(date);
       } catch (ParseException e) {
          return false;
       }
       return true;
    }
}
