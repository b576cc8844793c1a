package com.motorola.camera;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class to handle storing and logging KPI performance data
 */
public class CameraKpi {
    public enum KPI {
        START_PREVIEW,
        CAMERA_OPEN,
        CAMERA_OPEN_TASK_RUNTIME,
        ON_CREATE,
        ON_RESUME,
        ON_PAUSE,
        TOTAL_STARTUP_O,
        STARTUP_PREVIEW_FRAME_O,
        STARTUP_RESUME_IDLE,
        SET_PREVIEW_DISPLAY,
        TOGGLE_CAMERA_O,
        CAMERA_CAMCORDER_O,
        UI_START,
        SHOT_TO_SHOT_O,
        SAVE_IMAGE_DB,
        SAVE_IMAGE_FILE,
        TAP_FOCUS_O,
        MEDIARECORDER_PREPARE,
        MEDIARECORDER_START,
        MEDIARECORDER_STOP,
        MEDIARECORDER_RELEASE,
        INIT_PREFERENCE,
        PREFERENCE_INFLATE,
        GET_PARAMS,
        SET_PARAMS,
        JPEG_CALLBACK,
        SHUTTER_CALLBACK,
        FOCUS_CALLBACK,
        CAPTURE_WAIT_ON_SAVE,
        BLUR_CHECKIN,
        CAMERA_RECEIVER,
        HAL_OPEN,
        HAL_RELEASE,
        HAL_GET_PARAMS,
        HAL_SET_PARAMS,
        HAL_FOCUS_CALLBACK,
        HAL_SHUTTER_CALLBACK,
        HAL_PICTURE_CALLBACK_RAW,
        HAL_PICTURE_CALLBACK_POST_VIEW,
        HAL_PICTURE_CALLBACK_JPEG,
        START_TO_HAL_OPEN,
        TOTAL_STARTUP_W_CAF_O,
        TAP_TO_TAKE_PICTURE,
        AWB_AE_CONVERGENCE,
        GET_MEDIA_DATA,
        PANORAMA_SAVE,
        MR_PREPARE,
        MR_START,
        MR_STOP,
        MR_RELEASE,
        MULTI_SHOT_TO_SHOT,
        MULTI_SHOT_AVG,
        MULTI_SHOT_COUNT,
        VIDEO_COMPLETION,
    }

    private static final String TAG = "CameraKpiTag";

    // Holds all the kpis recorded. Once logged, each kpi is removed
    private HashMap<KPI, Long> mCameraKpis = new HashMap<KPI, Long>();
    /**
     * Holds one listener per KPI, so registering a second listener for the same KPI replaces the
     * first.
     */
    private HashMap<KPI, CameraKpiListener> mListener = new HashMap<KPI, CameraKpiListener>();

    public interface CameraKpiListener {
        public void onKpiUpdate(KPI kpi, long kpiTime);
    }

    /**
     * Set the listener for a list of kpis
     *
     * @param listener The listener associated with the KPI
     * @param list The list of KPI we are interested in listening
     */
    public void setKpiListener(CameraKpiListener listener, ArrayList<KPI> list) {
        if (list != null && listener != null) {
            for (KPI key : list) {
                mListener.put(key, listener);
            }
        } else if (Util.DEBUG) {
            Log.d(TAG, "listener not setup ");
        }
    }

    /**
     * Entries are removed by KPI alone, even if another listener owns them; listener is only
     * checked for null.
     */
    public void unsetKpiListener(CameraKpiListener listener, ArrayList<KPI> list) {
        if (list != null && listener != null) {
            for (KPI key : list) {
                mListener.remove(key);
            }
        }
    }

    /**
     * Add KPI, with current start time, to list of recorded performance metrics
     *
     * @param kpi KPI to record
     */
    public void startKpiRecord(KPI kpi) {
        // Starting a KPI again before it ends overwrites the earlier start time.
        mCameraKpis.put(kpi, System.currentTimeMillis());
    }

    /**
     * Calculate the difference between the KPI start time and current time to find the lapsed time
     * of the given KPI test. Then write this value to the debug logs.
     *
     * @param kpi KPI to calculate lapsed time
     */
    public void endKpiRecord(KPI kpi) {
        // An end without a matching start does nothing. Example: start at 1000 ms and end at 1250
        // ms logs 250 ms. The entry is then removed, so a second end also does nothing.
        Long kpiTime = mCameraKpis.get(kpi);
        if (kpiTime != null) {
            kpiTime = System.currentTimeMillis() - kpiTime;

            printLog(kpi, kpiTime);
            CameraKpiListener listener = mListener.get(kpi);
            if (listener != null) {
                listener.onKpiUpdate(kpi, kpiTime);
            }

            mCameraKpis.remove(kpi);
        }
    }

    /**
     * Log a value measured by the caller (a time or a count) for the given KPI and hand it to its
     * listener, as endKpiRecord does with a lapsed time.
     *
     * @param kpi KPI the value belongs to
     * @param value the measured value
     */
    public void commitKpiRecord(KPI kpi, long value) {
        printLog(kpi, value);
        CameraKpiListener listener = mListener.get(kpi);
        if (listener != null) {
            listener.onKpiUpdate(kpi, value);
        }
    }

    // Checks for KPI startKpiRecord was called
    public boolean contains(KPI kpi) {
        return mCameraKpis.containsKey(kpi);
    }

    private void printLog(KPI kpi, long time) {
        if (Util.DEBUG) {
            android.util.Log.d(TAG, kpi + " : " + time + " ms");
        }
    }
}
