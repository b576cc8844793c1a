/*
 * Records camera KPI timings as rows in an instrument report database, each stored with the camera
 * settings in force. onKpiUpdate wraps each timing in a KPIMeasurementClass and posts it to
 * mHandler. The handler takes a snapshot of the current settings and passes the object to a
 * single-thread executor, whose worker writes one row through InstrumentReportDBAccessor. Static
 * maps give each KPI name a level and a parent name, which are stored with the row so the report
 * can group related KPIs. Entering ERROR or CLOSE shuts the executor down, and the next
 * measurement creates a new one; leaving DEBUG_UI re-reads the preference that turns recording
 * off.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.Util;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class MeasureKpi implements CameraStateListener, CameraKpi.CameraKpiListener{

    /**
     * Used both as the log tag and as the name of the worker thread.
     */
    private static final String TAG = MeasureKpi.class.getSimpleName();
    /**
     * Message code for mHandler; messages with any other code are ignored.
     */
    private static final int MEASURE_KPI = 1;

    /**
     * When true, onKpiUpdate drops every update; it is read from the debug report preferences
     * under the KpiReportFragment simple name and defaults to false.
     */
    private boolean mStopKpi;

    //HashMap containing the relation between the kpi's, with a tagLevel corresponding to the
    //main parent, a sub classification, used to show the relation parent<->children
    private static final HashMap<String, Integer> mKpiTagLevelMap = new HashMap<String, Integer>();

    //HashMap containing the relation between the kpi's, with a parenttag corresponding to the
    //parent of this KPI
    private static final HashMap<String, String> mKpiParentTagMap = new HashMap<String, String>();

    /**
     * Created lazily in measure and replaced there whenever it has been shut down.
     */
    private ExecutorService mExecutor;

    /**
     * Filled once by the static block below; it is separate from the two maps, which also hold
     * names not in this list.
     */
    public static final ArrayList<KPI> mKpiList = new ArrayList<KPI>();
    static {
        mKpiList.add(KPI.HAL_FOCUS_CALLBACK);
        mKpiList.add(KPI.HAL_SHUTTER_CALLBACK);
        mKpiList.add(KPI.HAL_PICTURE_CALLBACK_JPEG);
        mKpiList.add(KPI.PANORAMA_SAVE);
        mKpiList.add(KPI.MR_STOP);
        mKpiList.add(KPI.SHOT_TO_SHOT_O);
        mKpiList.add(KPI.START_TO_HAL_OPEN);
        mKpiList.add(KPI.STARTUP_PREVIEW_FRAME_O);
        mKpiList.add(KPI.TOGGLE_CAMERA_O);
        mKpiList.add(KPI.TOTAL_STARTUP_O);
        mKpiList.add(KPI.TOTAL_STARTUP_W_CAF_O);
        mKpiList.add(KPI.MULTI_SHOT_TO_SHOT);
        mKpiList.add(KPI.MULTI_SHOT_AVG);
        mKpiList.add(KPI.MULTI_SHOT_COUNT);
        mKpiList.add(KPI.VIDEO_COMPLETION);

        //KPI <-> ParentTag relation
        mKpiParentTagMap.put(KPI.HAL_FOCUS_CALLBACK.name(), KPI.SHOT_TO_SHOT_O.name());
        // A null parent is stored as a null parenttag, marking the KPI as having no parent in the
        // report.
        mKpiParentTagMap.put(KPI.HAL_GET_PARAMS.name(), null);
        mKpiParentTagMap.put(KPI.HAL_SET_PARAMS.name(), null);
        mKpiParentTagMap.put(KPI.HAL_SHUTTER_CALLBACK.name(), KPI.SHOT_TO_SHOT_O.name());
        mKpiParentTagMap.put(KPI.HAL_PICTURE_CALLBACK_JPEG.name(), KPI.SHOT_TO_SHOT_O.name());
        mKpiParentTagMap.put(KPI.PANORAMA_SAVE.name(), null);
        mKpiParentTagMap.put(KPI.MR_STOP.name(), null);
        mKpiParentTagMap.put(KPI.SHOT_TO_SHOT_O.name(), null);
        mKpiParentTagMap.put(KPI.START_PREVIEW.name(), KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(KPI.STARTUP_PREVIEW_FRAME_O.name(), KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(KPI.TOGGLE_CAMERA_O.name(), null);
        mKpiParentTagMap.put(KPI.TOTAL_STARTUP_O.name(), KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(KPI.START_TO_HAL_OPEN.name(), null);
        mKpiParentTagMap.put(KPI.TOTAL_STARTUP_W_CAF_O.name(), null);
        mKpiParentTagMap.put(KPI.MULTI_SHOT_TO_SHOT.name(), null);
        mKpiParentTagMap.put(KPI.MULTI_SHOT_AVG.name(), null);
        mKpiParentTagMap.put(KPI.MULTI_SHOT_COUNT.name(), null);
        mKpiParentTagMap.put(KPI.VIDEO_COMPLETION.name(), null);

        //KPI <-> Level relation
        mKpiTagLevelMap.put(KPI.HAL_FOCUS_CALLBACK.name(), 4);
        mKpiTagLevelMap.put(KPI.HAL_GET_PARAMS.name(), 4);
        mKpiTagLevelMap.put(KPI.HAL_SET_PARAMS.name(), 4);
        mKpiTagLevelMap.put(KPI.HAL_SHUTTER_CALLBACK.name(), 4);
        mKpiTagLevelMap.put(KPI.HAL_PICTURE_CALLBACK_JPEG.name(), 4);
        // Level 0 marks entries with no parent here, while children carry a higher level, e.g.
        // START_PREVIEW has level 1 under TOTAL_STARTUP_W_CAF_O and the HAL picture callbacks have
        // level 4 under SHOT_TO_SHOT_O.
        mKpiTagLevelMap.put(KPI.PANORAMA_SAVE.name(), 0);
        mKpiTagLevelMap.put(KPI.MR_STOP.name(), 4);
        mKpiTagLevelMap.put(KPI.SHOT_TO_SHOT_O.name(), 0);
        mKpiTagLevelMap.put(KPI.START_PREVIEW.name(), 1);
        mKpiTagLevelMap.put(KPI.START_TO_HAL_OPEN.name(), 0);
        mKpiTagLevelMap.put(KPI.STARTUP_PREVIEW_FRAME_O.name(), 1);
        mKpiTagLevelMap.put(KPI.TOGGLE_CAMERA_O.name(), 0);
        mKpiTagLevelMap.put(KPI.TOTAL_STARTUP_O.name(), 0);
        mKpiTagLevelMap.put(KPI.TOTAL_STARTUP_W_CAF_O.name(), 0);
        mKpiTagLevelMap.put(KPI.MULTI_SHOT_TO_SHOT.name(), 0);
        mKpiTagLevelMap.put(KPI.MULTI_SHOT_AVG.name(), 0);
        mKpiTagLevelMap.put(KPI.MULTI_SHOT_COUNT.name(), 0);
        mKpiTagLevelMap.put(KPI.VIDEO_COMPLETION.name(), 0);
	}

    /**
     * Reads the initial on/off state; onCameraStateExit refreshes it later.
     */
    public MeasureKpi() {
        mStopKpi = CameraApp.getInstance()
                .getDebugReportPreferences()
                .getBoolean(KpiReportFragment.class.getSimpleName(), false);
    }

    @Override
    public void onKpiUpdate(KPI kpi, long time) {
        if (mStopKpi)
            return;
        // A null KPI is dropped because KPIMeasurementClass reads its name in the constructor.
        if (kpi == null)
            return;
        if (Util.VERBOSE)
            Log.v(TAG, "onKpiUpdate for: " + kpi.name());
        // Only the KPI and its time are captured here; the settings are read later on the
        // handler's thread.
        KPIMeasurementClass kpimc = new KPIMeasurementClass(kpi, time);
        Message message = new Message();
        message.what = MEASURE_KPI;
        message.obj = kpimc;
        // Hands the measurement to the handler's looper, so the caller does no settings lookup or
        // database work.
        mHandler.sendMessage(message);
    }

    @Override
    public void onCameraStateEntry(States state) {
        // ERROR and CLOSE both end the executor; other states leave measurement running.
        switch(state) {
            case ERROR:
            case CLOSE:
                stop();
                break;
            default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch(state) {
            case DEBUG_UI:
                // Re-read on leaving DEBUG_UI so a change made to the preference there takes
                // effect without rebuilding this listener.
                mStopKpi = CameraApp.getInstance().getDebugReportPreferences()
                .getBoolean(KpiReportFragment.class.getSimpleName(), false);
                break;
            default:
                break;
        }
    }

    private void stop() {
        if (mExecutor != null) {
            try {
                // shutdown lets already queued writes finish but rejects new ones; measure sees
                // isShutdown and creates a fresh executor.
                mExecutor.shutdown();
            } catch (SecurityException e) {
                if (Util.DEBUG)
                    Log.d(TAG, "security exeception:" + e);
            }
        }
    }

    private void measure(KPIMeasurementClass kpimo) {

        KPIMeasurementRunnable runnable = new KPIMeasurementRunnable(kpimo);
        // For example, after CLOSE calls stop, the next KPI arriving here builds a new
        // single-thread executor before it is queued.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new KPIMeasureThreadFactory());
        }
        try {
            mExecutor.execute(runnable);
        } catch (RejectedExecutionException ex) {
            if (Util.DEBUG)
                Log.d(TAG, "Error executing kpi measure runnable:" + ex);
        } catch (NullPointerException exception) {
            if (Util.DEBUG)
                Log.d(TAG, "Error executing kpi measure runnable:" + exception);
        }
    }

    //Handler to receive and process the kpi captures
    private final Handler mHandler = new Handler() {

        // Created with the no-argument Handler constructor, so messages run on the looper of the
        // thread that constructed MeasureKpi.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_KPI:
                    KPIMeasurementClass kpiMeasurement = (KPIMeasurementClass) msg.obj;
                    // Settings are captured before queuing, so the row reflects the settings when
                    // the message was handled, not when the database write later runs.
                    kpiMeasurement.getSettings();
                    measure(kpiMeasurement);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gives the single worker thread the class simple name, so it can be identified in thread
     * dumps.
     */
    static private class KPIMeasureThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, TAG);
        }
    }

    /**
     * Inner class, so it holds a reference to the enclosing MeasureKpi.
     */
    private class KPIMeasurementRunnable implements Runnable {
        KPIMeasurementClass mKPIMeasurementObject;

        public KPIMeasurementRunnable(KPIMeasurementClass kpiMeasurementObject) {
            mKPIMeasurementObject = kpiMeasurementObject;
        }

        @Override
        public void run() {
            // Runs on the executor thread, so database inserts happen one at a time and in the
            // order they were queued.
            mKPIMeasurementObject.writeToDB();
        }

    }

    //Class to store KPI measurements
    private class KPIMeasurementClass {
        /**
         * The fields below are filled partly by the constructor and partly by getSettings, and
         * they are read by writeToDB.
         */
        private KPI mKPI;
        private long mTime;
        private String mName;
        private boolean mFrontCamera;
        private boolean mColdStart;
        private String mHdrSetting;
        private String mFlashSetting;
        private boolean mTtfSetting;
        private boolean mPanoramaSetting;

        public KPIMeasurementClass(KPI kpi, long time) {
            mKPI = kpi;
            mTime = time;
            mName = mKPI.name();
        }

        public void stop() {
        }

        /**
         * Must run before writeToDB, or the settings fields keep their defaults (null strings and
         * false flags).
         */
        public void getSettings() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            mHdrSetting = settings.getHdrSetting().getValue();
            mFlashSetting = settings.getFlashSetting().getValue();
            mTtfSetting = settings.getTouchToFocusSetting().getValue().booleanValue();
            // True if the current Camera is the Front Camera
            int currentCameraFacing = settings.getCameraFacingSetting().getValue().intValue();
            // The front camera is detected by comparing the current facing setting with the app's
            // front camera id.
            mFrontCamera =
                    (currentCameraFacing == CameraApp.getInstance().getFrontCameraId());
            mPanoramaSetting = settings.getPanoramaSetting().getValue().booleanValue();
            // Copied for every KPI, but writeToDB uses it only for startup KPIs.
            mColdStart = CameraApp.getInstance().mIsColdStart;
        }

        private void writeToDB() {
            ContentValues values = new ContentValues();
            values.put("keytag", mName);
            values.put("keyvalue", mTime);
            values.put("frontcamera", mFrontCamera);
            // Only startup KPIs record the real cold-start flag; e.g. SHOT_TO_SHOT_O always gets
            // coldstart false.
            if (isKPITypeStartup())
                values.put("coldstart", mColdStart);
            else
                values.put("coldstart", false);

            values.put("hdr", mHdrSetting);
            values.put("flash", mFlashSetting);
            values.put("focus", mTtfSetting);
            values.put("panorama", mPanoramaSetting);

            // Every row is tagged "KPI". The taglevel lookup below unboxes the map entry, so any
            // KPI reaching this point needs an entry in mKpiTagLevelMap.
            values.put("keytype", "KPI");
            // tagLevel of this measurement
            values.put("taglevel", mKpiTagLevelMap.get(mName).intValue());
            // parentTag is the key tag name that this measurements depends on
            values.put("parenttag", mKpiParentTagMap.get(mName));

            // Runs on the worker thread; the accessor singleton performs the actual insert.
            InstrumentReportDBAccessor.getInstance().insertData(values);
        }

        /**
         * Matches by name against a fixed set of startup KPIs; any other name, including ones not
         * in mKpiList, gives false.
         */
        private boolean isKPITypeStartup() {
            boolean result = false;

            if (KPI.HAL_OPEN.name().equals(mName)
                    || KPI.CAMERA_OPEN_TASK_RUNTIME.name().equals(mName)
                    || KPI.ON_CREATE.name().equals(mName)
                    || KPI.STARTUP_PREVIEW_FRAME_O.name().equals(mName)
                    || KPI.START_PREVIEW.name().equals(mName)
                    || KPI.START_TO_HAL_OPEN.name().equals(mName)
                    || KPI.TOTAL_STARTUP_O.name().equals(mName)
                    || KPI.TOTAL_STARTUP_W_CAF_O.name().equals(mName)) {
                result = true;
            }
            return result;
        }
    }
}
