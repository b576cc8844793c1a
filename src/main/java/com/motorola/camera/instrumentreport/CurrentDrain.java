/*
 * Records camera current-drain figures for a debug instrument report. The class listens to camera
 * state-machine transitions. For each of five CurrentMeasurementClass measurers (viewfinder,
 * single-shot, multi-shot, panorama, HAL open), it calls measureCurrent(true) when one state is
 * entered and measureCurrent(false) at a paired later state. When a measurer reports back through
 * onFinishMeasurement, the result is written to InstrumentReportDBAccessor, tagged with camera
 * settings captured by getSettings. A static flag read from debug report preferences suppresses
 * measurement; CLOSE and ERROR still reset, and leaving DEBUG_UI re-reads the flag.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fragments.CurrentReportFragment;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class CurrentDrain implements CameraStateListener, CurrentMeasurementClass.CurrentMeasurementListener {
    private static final String TAG = CurrentDrain.class.getSimpleName();
    private static final String START_TO_STOP_PREVIEW = "Viewfinder";
    /**
     * True means measurement is off. It is static, so every instance shares it, and the preference
     * lookup defaults to true, so measurement stays off until that preference is stored as false.
     */
    private static boolean mStopCurrentDrain;
    private String mHdrSetting;
    private String mFlashSetting;
    private boolean mTtfSetting;
    private String mSlowMotion;
    private boolean mFrontCamera;
    /**
     * reset iterates this list, so any measurer not added here would never be stopped or have its
     * executor shut down.
     */
    private ArrayList<CurrentMeasurementClass> mCurrentMeasurementClassList =
            new ArrayList<CurrentMeasurementClass>();
    private CurrentMeasurementClass mPreviewCurrentMeasurementClass;
    private CurrentMeasurementClass mSSCapCurrentMeasurementClass;
    private CurrentMeasurementClass mMSCapCurrentMeasurementClass;
    private CurrentMeasurementClass mPanCapCurrentMeasurementClass;
    private CurrentMeasurementClass mHalOpenCurrMeasClass;
    public CurrentDrain() {
        Context context = CameraApp.getInstance();
        mPreviewCurrentMeasurementClass = new CurrentMeasurementClass(
                context.getString(R.string.viewfinder), this);
        mSSCapCurrentMeasurementClass = new CurrentMeasurementClass(context
                .getString(R.string.singleshot_capture_report), this);
        mMSCapCurrentMeasurementClass = new CurrentMeasurementClass(context
                .getString(R.string.multishot_capture_report), this);
        mPanCapCurrentMeasurementClass = new CurrentMeasurementClass(context
                .getString(R.string.panorama_capture_report), this);
        mHalOpenCurrMeasClass = new CurrentMeasurementClass(
                context.getString(R.string.hal_open_report), this);
        mCurrentMeasurementClassList.add(mPreviewCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mSSCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mMSCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mPanCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mHalOpenCurrMeasClass);
        mStopCurrentDrain = CameraApp.getInstance()
                .getDebugReportPreferences()
                .getBoolean(CurrentReportFragment.class.getSimpleName(), true);
    }

    /**
     * Snapshots settings into the fields that writeToDB copies into each row. It is called just
     * before each measureCurrent(false). mSlowMotion is only overwritten when the slow-motion
     * setting exists, otherwise it keeps its earlier value, or null if never set. mFrontCamera is
     * true when the facing value equals the app's front camera id.
     */
    private void getSettings() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        mHdrSetting = appSettings.getHdrSetting().getValue();
        mFlashSetting = appSettings.getFlashSetting().getValue();
        mTtfSetting = appSettings.getTouchToFocusSetting().getValue()
                .booleanValue();
        if (appSettings.getSlowMotionSetting() != null) {
            mSlowMotion = appSettings.getSlowMotionSetting().getValue();
        }
        mFrontCamera = appSettings.getCameraFacingSetting().getValue().intValue() == CameraApp
                .getInstance().getFrontCameraId();

    }
    @Override
    public void onCameraStateEntry(States state) {
        // While disabled, only CLOSE and ERROR get through, so measurers are still stopped and
        // executors shut down when the camera closes or fails.
        if (mStopCurrentDrain && state != States.CLOSE && state != States.ERROR){
            return;
        }
        switch (state) {
            case CLOSE:
            case ERROR:
                reset();
            break;
            case IDLE:
                // The viewfinder measurement spans the whole IDLE state and is ended by the IDLE
                // case in onCameraStateExit.
                mPreviewCurrentMeasurementClass.measureCurrent(true);
            break;
            case INIT_OPEN_CAMERA:
                // The paired end is the INIT_OPEN_CAMERA case in onCameraStateExit, so this
                // measures time spent inside that state.
                mHalOpenCurrMeasClass.measureCurrent(true);
            break;
            case SS_PRECAPTURE_SETUP:
                mSSCapCurrentMeasurementClass.measureCurrent(true);
            break;
            case MS_PRECAPTURE_SETUP:
                mMSCapCurrentMeasurementClass.measureCurrent(true);
            break;
            case MS_CAPTURE_COMPLETE:
                // Settings are refreshed before measureCurrent(false), whose reported result is
                // written with these fields.
                getSettings();
                mMSCapCurrentMeasurementClass.measureCurrent(false);
            break;
            case SS_POSTCAPTURE_CLEANUP:
                getSettings();
                mSSCapCurrentMeasurementClass.measureCurrent(false);
            break;
            case PANO_INIT:
                mPanCapCurrentMeasurementClass.measureCurrent(true);
            break;
            case PANO_CLEANUP:
                getSettings();
                mPanCapCurrentMeasurementClass.measureCurrent(false);
            break;
            default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // DEBUG_UI exit is handled even while disabled; otherwise a flag of true could never be
        // cleared again, since no other path re-reads the preference.
        if (mStopCurrentDrain && state != States.DEBUG_UI){
            return;
        }
        switch (state) {
            case IDLE:
            getSettings();
            mPreviewCurrentMeasurementClass.measureCurrent(false);
            break;
            case DEBUG_UI:
                // Re-read after leaving the debug screen, where the current-report preference can
                // be changed.
                mStopCurrentDrain = CameraApp.getInstance()
                        .getDebugReportPreferences()
                        .getBoolean(CurrentReportFragment.class.getSimpleName(), true);
                break;
            case INIT_OPEN_CAMERA:
                getSettings();
                mHalOpenCurrMeasClass.measureCurrent(false);
                break;
            default:
            break;
        }
    }
    /**
     * Stops every measurer and calls shutdown on its executor, which rejects new tasks but does
     * not wait for running ones; a null executor is skipped.
     */
    private void reset() {
        for (CurrentMeasurementClass currentMeasurementClass:mCurrentMeasurementClassList) {
            currentMeasurementClass.stop();
            ExecutorService executorService = currentMeasurementClass.getExecutor();
            if (executorService != null) {
                try {
                    executorService.shutdown();
                } catch (SecurityException e) {
                    Log.e(TAG, "security exeception:" + e);
                }
            }
        }
    }
    /**
     * Builds one report row per finished measurement. coldstart is always false and taglevel
     * always 0 for current-drain rows; the remaining columns come from the result and the last
     * getSettings snapshot.
     */
    private void writeToDB(CurrentMeasurementClass.CurrentBatteryCpuStats currentDrainData) {
        ContentValues values = new ContentValues();
        values.put("keytag",
                currentDrainData.mMeasureTag);
        values.put("keyvalue",
                currentDrainData.mCurrentdrain);
        values.put("keytype", "Current Drain");
        values.put("usecaseduration", Long.valueOf(currentDrainData.mDrainDuration));
        values.put("coldstart", Boolean.valueOf(false));
        values.put("taglevel", Integer.valueOf(0));
        values.put("hdr", mHdrSetting);
        values.put("flash", mFlashSetting);
        values.put("focus", Boolean.valueOf(mTtfSetting));
        values.put("frontcamera", Boolean.valueOf(mFrontCamera));
        values.put("videomode", mSlowMotion);

        InstrumentReportDBAccessor.getInstance().insertData(values);
    }
    @Override
    public void onFinishMeasurement(CurrentMeasurementClass.CurrentBatteryCpuStats currentBatteryCpuStats) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onFinishMeasurement in CURRENTDRAIN:" + currentBatteryCpuStats.mMeasureTag);
        }
        writeToDB(currentBatteryCpuStats);
    }
}
