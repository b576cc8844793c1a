/*
 * Turns a tag from the instrumentation report data into the label shown for a report row. The
 * constructor fills one map from tag to translator object, keyed by KPI enum names or, for the
 * calibration entries, by the localized label itself, and resolves every label string once through
 * the application context. getDisplayString looks the tag up and delegates to that object. The
 * base translator returns its fixed label, TranslateObject adds cold or warm and front or rear
 * suffixes read from the row's columns, and ShotToShotTranslateObject in debug KPI mode instead
 * lists the capture modes that were on.
 */
package com.motorola.camera.instrumentreport;

import android.content.Context;
import android.database.Cursor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.R;

import java.util.HashMap;

/**
 * A single instance holds all translators, and getInstance creates it on first use.
 */
public class DebugReportDisplayStrings
{
    /**
     * Starting value of the debug mode label, and also what it is compared against to detect that
     * no mode flag was on.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Column value that marks a mode as enabled; it is matched exactly and case-sensitively with
     * equals, so values such as "ON" or "1" do not count.
     */
    private static final String DB_ON = "on";
    /**
     * Label for the panorama save entry, used as is rather than read from resources, so it stays
     * the same in every language.
     */
    private static final String PANORAMA_SAVE_TIME = "Panorama save time";

    private static DebugReportDisplayStrings sInstance;

    /**
     * Suffix chosen by the frontcamera column: true gives the front label, false the rear label.
     */
    private HashMap<Boolean, String> mCameraStringMap = new HashMap<Boolean, String>();
    /**
     * Suffix chosen by the coldstart column: true gives the cold label, false the warm label.
     */
    private HashMap<Boolean, String> mColdStartStringMap = new HashMap<Boolean, String>();
    /**
     * Tag to translator; only tags registered in the constructor can be passed to
     * getDisplayString.
     */
    private HashMap<String, BaseTranslateObject> mTranslateObjectMap = new HashMap<String, BaseTranslateObject>();

    /**
     * Translator that returns only its fixed label and ignores the tag, cursor and mode arguments,
     * which exist for subclasses that read the row. It is an inner class so that subclasses can
     * reach the outer instance's suffix maps.
     */
    private class BaseTranslateObject
    {
        protected String mTag;
        protected String mMappedTag;

        public BaseTranslateObject(String tag, String mappedTag)
        {
            mTag = tag;
            mMappedTag = mappedTag;
        }

        public String getDisplayString(String tag, Cursor cursor, boolean isDebugKPIMode)
        {
            return mMappedTag;
        }
    }

    /**
     * Adds up to two suffixes to the fixed label, each switched on by a constructor flag: the cold
     * or warm state first, then the front or rear camera, each joined with " - ".
     */
    private class TranslateObject extends BaseTranslateObject
    {
        protected boolean mTranslateCamera;
        protected boolean mTranslateColdStart;

        public TranslateObject(String tag, String mappedTag, boolean translateCamera, boolean translateColdStart)
        {
            super(tag, mappedTag);
            mTranslateCamera = translateCamera;
            mTranslateColdStart = translateColdStart;
        }

        /**
         * The cursor must already be positioned on the row being labelled. A missing column makes
         * getColumnIndexOrThrow throw IllegalArgumentException, which is swallowed so the flag
         * stays false, and a null value also leaves it false.
         */
        public String getDisplayString(String tag, Cursor cursor, boolean isDebugKPIMode)
        {
            String translateString = super.getDisplayString(tag, cursor, isDebugKPIMode);

            boolean coldStart = false;
            try
            {
                int index = cursor.getColumnIndexOrThrow("coldstart");
                if(cursor.getString(index) != null)
                {
                    // Only the integer 1 counts as cold; 0 or any other value reads as warm.
                    coldStart = (cursor.getInt(index) == 1) ? true : false;
                }
            }
            catch (IllegalArgumentException ex){}

            // Append the cold or warm label only when the cold start label is wanted.
            if (mTranslateColdStart == true)
            {
                translateString += " - " + mColdStartStringMap.get(coldStart);
            }

            boolean frontCameraOn = false;
            try
            {
                int index = cursor.getColumnIndexOrThrow("frontcamera");
                if((cursor.getString(index) != null))
                {
                    // Same rule as for coldstart: only 1 means front, so 0, null or a missing
                    // column give the rear label.
                    frontCameraOn = (cursor.getInt(index) == 1) ? true : false;
                }
            }
            catch (IllegalArgumentException ex){}

            // When the camera label is wanted it is always appended, falling back to rear if
            // frontcamera is absent. For example, with both labels wanted, coldstart 1 and frontcamera 0 give mapped tag +
            // " - " + cold label + " - " + rear label.
            if (mTranslateCamera == true)
            {
                translateString += " - " + mCameraStringMap.get(frontCameraOn);
            }

            return translateString;
        }
    }

    /**
     * Capture label that, in debug KPI mode, replaces the fixed label with the names of the modes
     * that were on for the shot, and otherwise behaves like TranslateObject.
     */
    private class ShotToShotTranslateObject extends TranslateObject
    {
        public ShotToShotTranslateObject(String tag, String mappedTag, boolean translateCamera, boolean translateColdStart)
        {
            super(tag, mappedTag, translateCamera, translateColdStart);
        }

        public String getDisplayString(String tag, Cursor cursor, boolean isDebugKPIMode)
        {
            // Mode labels are appended directly, with no separator, in the fixed order hdr, flash,
            // panorama, focus; for example, hdr and focus on give the hdr label followed
            // immediately by the ttf label.
            String displayString = EMPTY_STRING;
            if (isDebugKPIMode == true)
            {
                try
                {
                    int hdrIndex = cursor.getColumnIndexOrThrow("hdr");
                    // DB_ON.equals accepts a null column value, which simply counts as off.
                    if (DB_ON.equals(cursor.getString(hdrIndex)) == true)
                    {
                        displayString += CameraApp.getInstance().getString(R.string.debug_report_hdr);
                    }
                }
                catch (IllegalArgumentException ex) {}

                try
                {
                    int flashIndex = cursor.getColumnIndexOrThrow("flash");
                    if (DB_ON.equals(cursor.getString(flashIndex)) == true)
                    {
                        displayString += CameraApp.getInstance().getString(R.string.debug_report_flash);
                    }
                }
                catch (IllegalArgumentException ex) {}

                try
                {
                    int panoramaIndex = cursor.getColumnIndexOrThrow("panorama");
                    if (DB_ON.equals(cursor.getString(panoramaIndex))  == true)
                    {
                        displayString += CameraApp.getInstance().getString(R.string.debug_report_panorama);
                    }
                }
                catch (IllegalArgumentException ex) {}

                try
                {
                    int ttfIndex = cursor.getColumnIndexOrThrow("focus");
                    if (DB_ON.equals(cursor.getString(ttfIndex))  == true)
                    {
                        displayString += CameraApp.getInstance().getString(R.string.debug_report_ttf);
                    }
                }
                catch (IllegalArgumentException ex) {}

                // Either no mode was on or none of the four columns exists, so the shot is
                // labelled as auto.
                if (displayString.equals(EMPTY_STRING) == true)
                {
                    displayString = CameraApp.getInstance().getString(R.string.debug_report_auto);
                }
            }
            else
            {
                // Outside debug KPI mode the label is the fixed one plus suffixes; both entries
                // built with this class ask for the camera suffix and not the cold start one.
                displayString = super.getDisplayString(tag, cursor, isDebugKPIMode);
            }

            return displayString;
        }
    }

    /**
     * Each entry's two flags select the camera suffix and the cold start suffix, in that order. So
     * startup entries get cold or warm, and capture and recording entries get front or rear.
     */
    private DebugReportDisplayStrings()
    {
        Context context = CameraApp.getInstance();

        // These keys are common for all KPIs.
        mCameraStringMap.put(true, context.getString(R.string.front));
        mCameraStringMap.put(false, context.getString(R.string.rear));

        mColdStartStringMap.put(true, context.getString(R.string.cold));
        mColdStartStringMap.put(false, context.getString(R.string.warm));

        mTranslateObjectMap.put(CameraKpi.KPI.HAL_FOCUS_CALLBACK.name(), new TranslateObject(CameraKpi.KPI.HAL_FOCUS_CALLBACK.name(),context.getString(R.string.focus_callback_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.HAL_GET_PARAMS.name(), new TranslateObject(CameraKpi.KPI.HAL_GET_PARAMS.name(),context.getString(R.string.get_params_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.HAL_SET_PARAMS.name(), new TranslateObject(CameraKpi.KPI.HAL_SET_PARAMS.name(),context.getString(R.string.set_params_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.HAL_SHUTTER_CALLBACK.name(), new TranslateObject(CameraKpi.KPI.HAL_SHUTTER_CALLBACK.name(),context.getString(R.string.shutter_callback_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG.name(), new TranslateObject(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG.name(),context.getString(R.string.jpeg_callback_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.PANORAMA_SAVE.name(), new TranslateObject(CameraKpi.KPI.PANORAMA_SAVE.name(), PANORAMA_SAVE_TIME, false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.MR_STOP.name(), new TranslateObject(CameraKpi.KPI.MR_STOP.name(),context.getString(R.string.media_recorder_stop_report), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.SHOT_TO_SHOT_O.name(), new ShotToShotTranslateObject(CameraKpi.KPI.SHOT_TO_SHOT_O.name(), context.getString(R.string.shot_to_shot_report), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.START_PREVIEW.name(), new TranslateObject(CameraKpi.KPI.START_PREVIEW.name(),context.getString(R.string.start_preview_report), false, false));
        mTranslateObjectMap.put(CameraKpi.KPI.START_TO_HAL_OPEN.name(), new TranslateObject(CameraKpi.KPI.START_TO_HAL_OPEN.name(),context.getString(R.string.start_to_hal_open_report), false, true));
        mTranslateObjectMap.put(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O.name(), new TranslateObject(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O.name(),context.getString(R.string.start_preview_to_first_frame_report), false, false));

        // The "to" string is appended to the label here, so the camera suffix follows it.
        mTranslateObjectMap.put(CameraKpi.KPI.TOGGLE_CAMERA_O.name(), new TranslateObject(CameraKpi.KPI.TOGGLE_CAMERA_O.name(),context.getString(R.string.camera_switch_report) + context.getString(R.string.to), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.TOTAL_STARTUP_O.name(), new TranslateObject(CameraKpi.KPI.TOTAL_STARTUP_O.name(),context.getString(R.string.camera_startup_report), false, true));
        mTranslateObjectMap.put(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name(), new TranslateObject(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name(),context.getString(R.string.camera_startup_to_focus_lock_report), false, true));

        // Calibration only report.
        // The tags for these entries are the display names themselves.
        mTranslateObjectMap.put(context.getString(R.string.viewfinder), new TranslateObject(context.getString(R.string.viewfinder), context.getString(R.string.viewfinder), true, false));
        mTranslateObjectMap.put(context.getString(R.string.video_record_report), new TranslateObject(context.getString(R.string.video_record_report), context.getString(R.string.video_record_report), true, false));
        mTranslateObjectMap.put(context.getString(R.string.singleshot_capture_report), new ShotToShotTranslateObject(context.getString(R.string.singleshot_capture_report), context.getString(R.string.singleshot_capture_report),  true, false ));
        mTranslateObjectMap.put(context.getString(R.string.multishot_capture_report), new TranslateObject(context.getString(R.string.multishot_capture_report), context.getString(R.string.multishot_capture_report), true, false));
        mTranslateObjectMap.put(context.getString(R.string.panorama_capture_report), new TranslateObject(context.getString(R.string.panorama_capture_report), context.getString(R.string.panorama_capture_report), false, false));
        mTranslateObjectMap.put(context.getString(R.string.hal_open_report), new TranslateObject(context.getString(R.string.hal_open_report), context.getString(R.string.hal_open_report), false, false));
        // From here on the entries are again keyed by KPI enum names.
        mTranslateObjectMap.put(CameraKpi.KPI.VIDEO_COMPLETION.name(), new TranslateObject(CameraKpi.KPI.VIDEO_COMPLETION.name(), context.getString(R.string.video_completion), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.MULTI_SHOT_TO_SHOT.name(), new TranslateObject(CameraKpi.KPI.MULTI_SHOT_TO_SHOT.name(), context.getString(R.string.multi_shot_to_shot), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.MULTI_SHOT_AVG.name(), new TranslateObject(CameraKpi.KPI.MULTI_SHOT_AVG.name(), context.getString(R.string.multi_shot_avg), true, false));
        mTranslateObjectMap.put(CameraKpi.KPI.MULTI_SHOT_COUNT.name(), new TranslateObject(CameraKpi.KPI.MULTI_SHOT_COUNT.name(), context.getString(R.string.multi_shot_count), true, false));

    }

    /**
     * The first call builds the instance and resolves all labels, and later calls return the same
     * object, so the labels keep the language that was in effect at that first call.
     */
    public static DebugReportDisplayStrings getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DebugReportDisplayStrings();
        }
        return sInstance;
    }

    /**
     * The tag must be one registered in the constructor; for any other tag the map returns null
     * and the call throws NullPointerException. Example: the MR_STOP name with frontcamera 1 gives
     * the media recorder stop label, then " - ", then the front label.
     */
    public String getDisplayString(String tag, Cursor cursor, boolean isDebugKPIMode)
    {
        return mTranslateObjectMap.get(tag).getDisplayString(tag, cursor, isDebugKPIMode);
    }
}
