/*
 * Collects camera usage statistics from KPI callbacks, preference-group changes and setter calls,
 * and publishes them as checkin events through the checkin wrapper class. The shared fields of a
 * single process-wide instance carry session state, and each one is guarded by its own lock object
 * or marked volatile. logEvent turns an event name into a CheckinObject subclass and runs it on a
 * one-thread executor. There it calls initializeValues, then loadValues, which copies the shared
 * fields and resets them, then checkinValues, which publishes. start registers the listeners. stop
 * unregisters them, logs an exit or time-out event and waits on a monitor until that event's
 * object calls notifyAll.
 */
package com.motorola.camera;

import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.checkinwrapper.CheckinEventWrapper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class BlurCheckin implements AppSettings.OnPreferenceChangeListener, CameraKpi.CameraKpiListener {
    private static String TAG = "BlurCheckin";
    /**
     * Starts true and is cleared in the constructor when the wrapper class cannot be loaded. While
     * false, logEvent drops every event and stop does not wait.
     */
    private boolean mBlurCheckinExists;
    /**
     * Each lock object below guards one field or a small group of fields that are written by
     * caller threads and read by the executor thread. A field must be read and written under its
     * matching lock. Using a different lock gives no exclusion.
     */
    private final Object mSynchronizedPreferenceGroupObject = new Object();
    private final Object mSynchronizedStartupTimeObject = new Object();
    private final Object mSynchronizedShottoshotObject = new Object();
    private final Object mSynchronizedCameraLaunchActionObject = new Object();
    private final Object mSynchronizedVolKeyUsedObject = new Object();
    private final Object mSynchronizedCameraStopObject = new Object();
    private final Object mSynchronizedHDRRecommendedObject = new Object();
    private final Object mSynchronizedHDRRecommendationOnObject = new Object();
    private final Object mSynchronizedmHDRDialogPreferenceClickedObject = new Object();
    /**
     * The latest group passed to onPreferenceGroupChanged, together with mUseCase derived from it.
     * Checkin objects read it under mSynchronizedPreferenceGroupObject, so the group cannot be
     * swapped in the middle of a load.
     */
    private PreferenceGroup mPreferenceGroup;
    private String[] mOtherKeys;
    private static BlurCheckin sBlurCheckin;
    /**
     * Created lazily by logEvent with a single thread, so events run one at a time in the order
     * they were submitted. stop shuts it down, and the next logEvent creates a fresh one.
     */
    private ExecutorService mExecutor;
    /**
     * The KPIs passed to CameraKpi in start and removed in stop. Each entry needs a matching case
     * in onKpiUpdate; otherwise its updates fall into the default branch and are only logged.
     */
    private ArrayList<CameraKpi.KPI> mKpiList;

    /**
     * From here on, the fields hold per-session values. Setters and callbacks write them on caller
     * threads, and checkin objects read them on the executor thread. The volatile ones are written
     * with no lock. The others are read and cleared under their lock objects or by the reset
     * helpers.
     */
    private long mStartupTime;
    private boolean mCameraAppTimedOut;
    private long mShottoshotTime;
    private volatile long mCapturedDuration;
    private volatile int mCapturedOrientation;
    private volatile long mTimeToFocus;
    private boolean mVolumeKeyUsed;
    private volatile long mTimeToSave;
    private volatile boolean mAutoFocusModeUsed;
    private volatile int mTapToFocusCount;
    private volatile boolean mInPocketDetected;
    /**
     * The times of the last instant-on key down and up, in wall-clock milliseconds. The exit and
     * time-out events report up minus down. For example, down at 1000 and up at 1350 gives
     * BTNPRESS 350. When neither key was seen, both stay 0 and the result is 0.
     */
    private long mInstantButtonDownTime;
    private long mInstantButtonUpTime;
    private volatile String mUseCase;
    private volatile long mTimeToShutterCallback;
    /**
     * Set by setGridPopupClicked when the mode key changes while an HDR recommendation is showing.
     * onPreferenceGroupChanged reads it once and clears it.
     */
    private boolean mUserChangedSettings;
    private volatile boolean mFrontCameraUsed;
    private volatile boolean mHDRDialogPreference;
    /**
     * Counts calls to updateHDRRecommended since the last exit event. ExitAppCheckinObject copies
     * it and zeroes it.
     */
    private int mHDRRecommended;
    private boolean mHDRRecommendationOn;
    private volatile boolean mHDRDialogPreferenceClicked;
    /**
     * Incremented in onPreferenceGroupChanged when a recommended mode change lands on HDR. The
     * exit event reports it and then zeroes it.
     */
    private int mHDRRecommendationAccepted;
    private int mHDRModeSelected;
    private long mCameraAppOpenTime;
    private long mCameraAppCloseTime;
    /**
     * Incremented in getCheckinObject for each POST_CAPTURE on the caller thread. It is handed to
     * the exit object and reset to 0 when USER_EXITED_APP is logged.
     */
    private int mPicturesCapturedInSession;
    /**
     * Short launch code written as LNCH. It defaults to the app-tray code and returns to it after
     * each exit or time-out event is loaded.
     */
    private String mCameraLaunchAction;
    private volatile boolean mFacDetectEnabled;
    private volatile int mNumFacesDetected;
    private volatile boolean mLowLight;

    /**
     * Event names serve two roles: getCheckinObject matches on them to pick a subclass, and they
     * are passed as the event name to the wrapper.
     */
    public static final String POST_CAPTURE = "POST_CAPTURE";
    public static final String CAMERA_READY = "CAMERA_READY";
    public static final String USER_EXITED_APP = "USER_EXITED_APP";
    public static final String SHOT_TO_SHOT = "SHOT_TO_SHOT";
    public static final String FALSE_LAUNCH = "FALSE_LAUNCH";
    public static final String TIMED_OUT = "TIMED_OUT";
    private String[] mEvents;
    private static String BLUR_CHECKIN_TAG = "MOT_CAMERA_STATS";
    /**
     * Codes published as ORNT by the post-capture event.
     */
    private static final String LANDSCAPE = "LAND";
    private static final String PORTRAIT = "PORT";
    /**
     * Codes published as LNCH. setCameraLaunchIntent chooses among them.
     */
    private static final String LAUNCHED_FROM_APP_TRAY = "TRAY";
    private static final String LAUNCHED_FROM_GESTURE = "GSTR";
    private static final String LAUNCHED_FROM_INSTANT_ON = "INST";
    private static final String LAUNCHED_FROM_CAMERA_BUTTON = "BTN";
    private static final String LAUNCHED_FROM_LOCK_SCREEN = "LOCK";
    /**
     * One worker thread keeps checkins serialized, so an exit event runs after any capture events
     * queued before it.
     */
    private static final int THREAD_POOL_SIZE = 1;

    /**
     * Private because instances come from getInstance. It lists the five KPIs this class listens
     * to and defaults the launch type to the app tray. It probes for the wrapper class by name, so
     * a device without that class turns logging off here instead of reaching the publishing code.
     */
    private BlurCheckin() {
        mKpiList = new ArrayList<CameraKpi.KPI>();

        mEvents = new String[] {
                CAMERA_READY, POST_CAPTURE, SHOT_TO_SHOT
        };

        mKpiList.add(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O);
        mKpiList.add(CameraKpi.KPI.SHOT_TO_SHOT_O);
        mKpiList.add(CameraKpi.KPI.FOCUS_CALLBACK);
        mKpiList.add(CameraKpi.KPI.MEDIARECORDER_STOP);
        mKpiList.add(CameraKpi.KPI.SHUTTER_CALLBACK);
        mBlurCheckinExists = true;

        mCameraLaunchAction = LAUNCHED_FROM_APP_TRAY;
        try {
            // Check if checkin class exists
            Class.forName("com.motorola.checkinwrapper.CheckinEventWrapper");
        } catch (ClassNotFoundException e) {
            mBlurCheckinExists = false;
            Log.e(TAG, "Checkin class does not exist:" + e);
        }

    }

    // These are public calls to update checkin values when camera is running.
    public void logEvent(String event) {
        if (mBlurCheckinExists) {
            CheckinObject checkinObject = getCheckinObject(event);

            if (checkinObject == null) {
                Log.e(TAG, "checkin object is null - eventName:" + event);
            } else {
                Runnable checkinRunnable = new CheckinThread(event, checkinObject);
                // A null executor, or one shut down by an earlier stop, is replaced. The first
                // event of a new session therefore still runs.
                if (mExecutor == null || mExecutor.isShutdown()) {
                    mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
                // If the executor rejects the task, the event is only logged and lost. Callers get
                // no failure signal.
                try {
                    mExecutor.execute(checkinRunnable);
                } catch (RejectedExecutionException e) {
                    Log.e(TAG, "Error executing checkin runnable:" + e + " - " + event);
                } catch (NullPointerException e) {
                    Log.e(TAG, "Error executing checkin runnable:" + e + " - " + event);
                }
            }
        }
    }

    @Override
    public void onPreferenceGroupChanged(PreferenceGroup group, String[] otherKeys) {
        if (group == null) {
            Log.e(TAG, "Preference group is null!");
            return;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "onPreferenceGroupChanged");
        }

        // All writes are under the preference lock because checkin objects read mPreferenceGroup
        // and mUseCase under the same lock on the executor thread.
        synchronized (mSynchronizedPreferenceGroupObject) {
            mPreferenceGroup = group;
            mOtherKeys = otherKeys;
            CameraApp context = CameraApp.getInstance();
            String cameraSettingString = context
                    .getString(R.string.pref_camera_settings_category);
            if (mPreferenceGroup.getTitle().equals(cameraSettingString)) {
                mUseCase = "Camera";
            } else {
                mUseCase = "Camcorder";
            }

            if (mUserChangedSettings) {
                // If user changes mode and it was a HDR recommendation,
                // increases the accepted number of recommendations.
                ListPreference mode = (ListPreference) mPreferenceGroup.
                        findPreference("pref_camera_mode_key");
                if (mode != null && mode.getValue() != null) {
                    if (mode.getValue().equals("HDR")) {
                        mHDRRecommendationAccepted++;
                    }
                }
                mUserChangedSettings = false;
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "onPreferenceGroupChanged done");
        }
    }

    @Override
    public void onPreferenceChanged(String keyChanged) {

    }

    @Override
    public void onKpiUpdate(CameraKpi.KPI kpiEvent, long timeInMs) {
        if (Util.DEBUG) {
            Log.d(TAG, "kpi update received for:" + kpiEvent + "  time:" + timeInMs);
        }

        switch (kpiEvent) {
            case STARTUP_PREVIEW_FRAME_O:
                // The time is stored under its lock before logEvent so the startup object sees it
                // when it loads on the executor thread.
                synchronized (mSynchronizedStartupTimeObject) {
                    mStartupTime = timeInMs;
                }
                logEvent(CAMERA_READY);
                break;
            case SHOT_TO_SHOT_O:
                synchronized (mSynchronizedShottoshotObject) {
                    mShottoshotTime = timeInMs;
                }
                logEvent(SHOT_TO_SHOT);
                break;
            case FOCUS_CALLBACK:
                mTimeToFocus = timeInMs;
                break;
            case MEDIARECORDER_STOP:
                mTimeToSave = timeInMs;
                break;
            case SHUTTER_CALLBACK:
                mTimeToShutterCallback = timeInMs;
                break;
            default:
                Log.e(TAG, "received kpi update for a non registered kpi! " + kpiEvent);
                break;
        }
    }

    /**
     * Maps the launch intent's action to a launch code. A null or unrecognised action stores an
     * empty string, not the app-tray default. For example, android.intent.action.CAMERA_BUTTON
     * stores BTN, and both still-image actions store LOCK. The intent itself must be non-null.
     */
    public void setCameraLaunchIntent(Intent intent) {
        String action = intent.getAction();
        String cameraAction = "";
        if (action != null) {
            if (action.equals("android.intent.action.CAMERA_BUTTON")) {
                cameraAction = LAUNCHED_FROM_CAMERA_BUTTON;
            } else if (action.equals("android.intent.action.CAMERA_BUTTON_INSTANT_ON")) {
                cameraAction = LAUNCHED_FROM_INSTANT_ON;
            } else if (action.equals("android.media.action.STILL_IMAGE_CAMERA_SECURE")
                    || action.equals("android.media.action.STILL_IMAGE_CAMERA")) {
                cameraAction = LAUNCHED_FROM_LOCK_SCREEN;
            }
        }
        synchronized (mSynchronizedCameraLaunchActionObject) {
            mCameraLaunchAction = cameraAction;
        }
    }

    /**
     * The intent is not read. The launch type comes from the code stored by setCameraLaunchIntent.
     */
    public void setCameraNotLaunched(Intent intent) {
        logEvent(FALSE_LAUNCH);
    }

    public void setCapturedOrientation(int orientation) {
        mCapturedOrientation = orientation;
    }

    public void setCapturedDuration(long duration) {
        mCapturedDuration = duration;
    }

    /**
     * Makes stop log TIMED_OUT instead of USER_EXITED_APP. TimedOutCheckinObject clears it when it
     * loads.
     */
    public void setCameraTimedOut() {
        mCameraAppTimedOut = true;
    }

    public void setInPocketDetected(boolean inpocket) {
        mInPocketDetected = inpocket;
    }

    /**
     * Only down and up actions are recorded, and a repeated down overwrites the earlier time. The
     * pair is cleared after the next exit or time-out event.
     */
    public void setInstantOnKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mInstantButtonDownTime = System.currentTimeMillis();
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            mInstantButtonUpTime = System.currentTimeMillis();
        }
    }

    public void setAutoFocusModeUsed(boolean mode) {
        mAutoFocusModeUsed = mode;
    }

    public void setTaptoFocusCount(int count) {
        mTapToFocusCount = count;
    }

    public void setVolumeKeyUsed() {
        synchronized (mSynchronizedVolKeyUsedObject) {
            mVolumeKeyUsed = true;
        }
    }

    public void setFrontCameraUsed(boolean front_cam) {
        mFrontCameraUsed = front_cam;
    }

    /**
     * Stores the inverse of the argument. Passing false turns on HDRDLG and lets
     * setUserFeedbackPopupClicked record clicks.
     */
    public void setHDRDialogPreference(boolean pref) {
        mHDRDialogPreference = !pref;
    }

    public void updateHDRRecommended() {
        synchronized (mSynchronizedHDRRecommendedObject) {
            mHDRRecommended++;
        }
    }

    public void setHDRRecommendationOn() {
        synchronized (mSynchronizedHDRRecommendationOnObject) {
            mHDRRecommendationOn = true;
        }
    }

    public void setHDRRecommendationOff() {
        synchronized (mSynchronizedHDRRecommendationOnObject) {
            mHDRRecommendationOn = false;
        }
    }

    /**
     * A click counts only while mHDRDialogPreference is true. The exit event treats a recorded
     * click as one more accepted recommendation.
     */
    public void setUserFeedbackPopupClicked() {
        if (mHDRDialogPreference) {
            synchronized (mSynchronizedmHDRDialogPreferenceClickedObject) {
                mHDRDialogPreferenceClicked = true;
            }
        }
    }

    /**
     * Flags a user settings change only for the mode key and only while an HDR recommendation is
     * on. A null key is ignored. The flag is consumed by the next onPreferenceGroupChanged.
     */
    public void setGridPopupClicked(String keyChanged) {
        if (keyChanged == null)
            return;

        synchronized (mSynchronizedHDRRecommendationOnObject) {
            // checks if user changed setting because of a hdr recommendation.
            if (mHDRRecommendationOn && keyChanged.equals("pref_camera_mode_key")) {
                mUserChangedSettings = true;
            }
        }
    }

    public void setFaceDetect(boolean facDetectEnabled) {
        mFacDetectEnabled = facDetectEnabled;
    }

    public void setNumFacesDetected(int numFacesDetected) {
        mNumFacesDetected = numFacesDetected;
    }

    public void setLowLight(boolean lowLight) {
        mLowLight = lowLight;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     * All listeners and checkin objects work on this one set of fields.
     */
    public static BlurCheckin getInstance() {
        if(sBlurCheckin == null) {
            sBlurCheckin = new BlurCheckin();
        }
        return sBlurCheckin;
    }

    /**
     * Records the session open time used for APPTIME, then registers for preference and KPI
     * updates. Updates that arrive before this call are not received.
     */
    public void start() {
        mCameraAppOpenTime = System.currentTimeMillis();
        AppSettings.getInstance().addOnPreferenceChangeListener(this);
        CameraApp.getInstance().getCameraKpi().setKpiListener(this, mKpiList);
    }

    /**
     * Records the close time before logging the exit event, because that event's loadValues
     * computes close minus open.
     */
    public void stop() {
        if (Util.DEBUG) {
            Log.d(TAG, "stop enter");
        }
        mCameraAppCloseTime = System.currentTimeMillis();

        AppSettings.getInstance().removeOnPreferenceChangeListener(this);

        CameraApp.getInstance().getCameraKpi().unsetKpiListener(this, mKpiList);

        // The lock is taken before logEvent and held until wait. The exit or time-out object must
        // take the same lock to call notifyAll, so it cannot notify before this thread is waiting.
        // wait releases the lock, letting the worker enter.
        synchronized (mSynchronizedCameraStopObject) {
            if (mCameraAppTimedOut) {
                logEvent(TIMED_OUT);
            } else {
                logEvent(USER_EXITED_APP);
            }
            // waits until checkin is done; the checkin object
            // calls notifyAll when it's done to resume this thread
            if (mBlurCheckinExists) {
                try {
                    mSynchronizedCameraStopObject.wait();
                } catch (Exception e) {
                    // doesn't matter if interrupted
                }
            }
        }
        // Shutdown stops new tasks but lets tasks already queued finish. The next logEvent builds
        // a new executor.
        if (mExecutor != null) {
            try {
                mExecutor.shutdown();
            } catch (SecurityException e) {
                Log.e(TAG, "security exeception:"+e);
            }
        }
        if (Util.DEBUG) {
            Log.d(TAG, "stop exit");
        }
    }

    /**
     * Selects the subclass for an event name and returns null for any other name. The launch code
     * is read once here, so startup and false-launch objects keep the code that was current at log
     * time. For example, three POST_CAPTURE calls followed by USER_EXITED_APP give the exit object
     * 3 and leave the counter at 0.
     */
    private CheckinObject getCheckinObject(String eventName) {
        CheckinObject checkinObject = null;

        String launchAction;
        synchronized (mSynchronizedCameraLaunchActionObject) {
            launchAction = mCameraLaunchAction;
        }

        if (eventName.equals(POST_CAPTURE)) {
            checkinObject = new PostCaptureCheckinObject();
            mPicturesCapturedInSession++;
        } else if (eventName.equals(CAMERA_READY)) {
            checkinObject = new StartupCheckinObject(launchAction);
        } else if (eventName.equals(SHOT_TO_SHOT)) {
            checkinObject = new ShottoshotCheckinObject();
        } else if (eventName.equals(FALSE_LAUNCH)) {
            checkinObject = new FalseLaunchCheckinObject(launchAction);
        } else if (eventName.equals(TIMED_OUT)) {
            checkinObject = new TimedOutCheckinObject();
        } else if (eventName.equals(USER_EXITED_APP)) {
            checkinObject = new ExitAppCheckinObject(mPicturesCapturedInSession);
            mPicturesCapturedInSession = 0;
        }

        return checkinObject;
    }

    /**
     * Contract run by CheckinThread in a fixed order. initializeValues sets defaults, loadValues
     * copies shared state and clears it, and checkinValues publishes under the given event name.
     * printValues is only a debug dump and is not part of that sequence.
     */
    private abstract class CheckinObject {
        public abstract void initializeValues();

        public abstract void loadValues();

        public abstract void checkinValues(String eventName);

        public abstract void printValues();
    }

    /**
     * Runnable that wraps a single event and its object for the executor. It holds no other state.
     */
    private class CheckinThread implements Runnable {
        CheckinObject mCheckinObject;
        String mEventName;

        public CheckinThread(String eventName, CheckinObject checkinObject) {
            mCheckinObject = checkinObject;
            mEventName = eventName;
        }

        @Override
        public void run() {
            if (Util.DEBUG) {
                Log.d(TAG, "Thread started running for event:" + mEventName);
            }
            if (Util.DEBUG) {
                // In debug builds, the time of the whole checkin sequence is recorded as its own
                // KPI.
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.BLUR_CHECKIN);
            }
            // The order matters. Defaults must be set before loadValues overwrites the ones it
            // finds, and checkinValues publishes whatever loadValues left.
            mCheckinObject.initializeValues();
            mCheckinObject.loadValues();

            // checks in values
            mCheckinObject.checkinValues(mEventName);

            if (Util.DEBUG) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.BLUR_CHECKIN);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "Thread finished running for event:" + mEventName);
            }
        }
    }

    /**
     * Snapshot for a capture. It reads either the camera or the camcorder preferences, according
     * to mUseCase, plus timing, orientation, focus, face and flash data. It then clears the
     * per-capture timing fields so the next capture starts from zero.
     */
    private class PostCaptureCheckinObject extends CheckinObject {
        // Post Capture
        private String mResolution;
        private String mGeoTagOn;
        private String mVolumeKeyFunction;
        private String mEffect;
        private String mScene;
        private String mMode;
        private String mExposure;
        private String mFlashMode;
        private String mStorageType;
        private String mShutterTone;
        private int mZoom;
        private long mFocusTime;
        private boolean mCAFFailureStatus;
        private boolean mFocusFailureStatus;
        private long mShutterCallbackTime;
        private long mSaveTime;
        private long mVideoDuration;
        private boolean mVolKey;
        private boolean mFrontCamera;
        private boolean mLoadingFailed;
        private Time mPictureTime;
        private String mPicHour;
        private String mPicMinute;
        private boolean mFlashFiredOnAuto;
        private String mPicOrientation;
        private String mFocusLength;

        // Keys
        private String USECASE = "USECASE";
        /**
         * Key names written into the published event. Renaming one changes the keys that receivers
         * of the event see.
         */
        private String RESOLUTION = "RESOLN";
        private String GEOTAGON = "GTAG";
        private String VOLUMEKEYFUNCTION = "VOLKEY";
        private String EFFECT = "EFFECT";
        private String SCENE = "SCENE";
        private String MODE = "MODE";
        private String EXPOSURE = "XPSR";
        private String FLASHMODE = "FLASHMODE";
        private String ZOOM = "ZOOM";
        private String TIMETOFOCUS = "FOCTIME";
        private String STORAGETYPE = "STRG";
        private String TIMETOSAVE = "SVTIME";
        private String ORIENTATION = "ORNT";
        private String FOCUSFAILURE = "FOCFAIL";
        private String CAFFAILURE = "CAFFAIL";
        private String TIMETOSHUTTERCALLBACK = "ZSLTIME";
        private String VIDEODURATION = "VIDLNGTH";
        private String TAPTOFOCUSCOUNT = "TAPTOFOC";
        private String AUTOFOCUSUSED = "AUTOFOC";
        private String MICMUTE = "MICMUTE";
        private String SHUTTERTONE = "SHTRTONE";
        private String VOLKEYUSED = "VOLKEYUSED";
        private String FRONTCAMERAUSED = "FRNTCAM";
        private String FACEDETECTENABLED = "FACEDET";
        private String NUMBEROFFACESDETECTED = "NUMFACEDET";
        private String TIMEOFPIC = "TIMEOFPIC";
        private String FLASHFIREDONAUTO = "FLASHFIRED";
        private String FOCUSLENGTH = "FOCLNGTH";

        /**
         * Schema version sent with this event type. Each CheckinObject subclass carries its own.
         */
        private String BLUR_CHECKIN_VERSION = "1.5";

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            mResolution = "INITIALIZED";
            mGeoTagOn = "INITIALIZED";
            mVolumeKeyFunction = "INITIALIZED";
            mEffect = "INITIALIZED";
            mScene = "INITIALIZED";
            mMode = "INITIALIZED";
            mExposure = "INITIALIZED";
            mFlashMode = "INITIALIZED";
            mShutterTone = "INITIALIZED";
            mZoom = 0;

            mLoadingFailed = false;
            mFocusTime = 0;
            mShutterCallbackTime = 0;
            mCAFFailureStatus = false;
            mFocusFailureStatus = false;
            mVideoDuration = 0;
            mShutterTone = "INITIALIZED";
            mVolKey = false;
            mLoadingFailed = false;
            mFrontCamera = false;
            mFlashFiredOnAuto = false;
            mFocusLength = "0.0";
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }
            // Loading fails when there is no group yet or no use case. In that case checkinValues
            // publishes nothing. A use case that is neither Camera nor Camcorder keeps the
            // defaults but still publishes.
            synchronized (mSynchronizedPreferenceGroupObject) {
                if (mPreferenceGroup == null) {
                    Log.e(TAG, "Preference group is null!");
                    mLoadingFailed = true;
                }
                if (mUseCase == null) {
                    Log.e(TAG, "mUseCase is null!");
                    mLoadingFailed = true;
                }

                if (!mLoadingFailed) {
                    if (mUseCase.equals("Camera")) {
                        loadCameraPreferenceGroup();
                    } else if (mUseCase.equals("Camcorder")) {
                        loadVideoPreferenceGroup();
                    }
                }
            }

            synchronized (mSynchronizedVolKeyUsedObject) {
                mVolKey = mVolumeKeyUsed;
            }

            mFrontCamera = mFrontCameraUsed;

            // Hour and minute are zero-padded to two digits. For example, 9:05 gives 09 and 05,
            // which becomes TIMEOFPIC 0905.
            mPictureTime = new Time();
            mPictureTime.setToNow();
            mPicHour = Integer.toString(mPictureTime.hour);
            mPicMinute = Integer.toString(mPictureTime.minute);
            if (mPictureTime.hour < 10) {
                mPicHour = "0" + mPicHour;
            }
            if (mPictureTime.minute < 10) {
                mPicMinute = "0" + mPicMinute;
            }

            // Flash fired on auto
            if (mFlashMode.equals("auto")) {
                // Reports the low-light flag as flash fired, but only when the flash mode is auto.
                // If flash mode was never loaded, it is INITIALIZED and the value stays false.
                mFlashFiredOnAuto = mLowLight;
            }
            // Runs after the copies so each capture reports only timing collected since the
            // previous capture.
            resetValues();
            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            if (mLoadingFailed) {
                Log.e(TAG, "loading failed!");
            } else {
                try {
                    CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                            BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                    event.setValue(USECASE, mUseCase);
                    event.setValue(RESOLUTION, mResolution);
                    event.setValue(GEOTAGON, mGeoTagOn);
                    event.setValue(VOLUMEKEYFUNCTION, mVolumeKeyFunction);
                    event.setValue(EFFECT, mEffect);
                    event.setValue(SCENE, mScene);
                    event.setValue(MODE, mMode);
                    event.setValue(EXPOSURE, mExposure);
                    event.setValue(FLASHMODE, mFlashMode);
                    event.setValue(ZOOM, mZoom);
                    event.setValue(TIMETOFOCUS, mFocusTime);
                    event.setValue(STORAGETYPE, mStorageType);
                    event.setValue(TIMETOSAVE, mSaveTime);
                    event.setValue(ORIENTATION, mPicOrientation);
                    event.setValue(FOCUSFAILURE, mFocusFailureStatus);
                    event.setValue(CAFFAILURE, mCAFFailureStatus);
                    event.setValue(TIMETOSHUTTERCALLBACK, mShutterCallbackTime);
                    event.setValue(VIDEODURATION, mVideoDuration);
                    event.setValue(TAPTOFOCUSCOUNT, mTapToFocusCount);
                    event.setValue(AUTOFOCUSUSED, mAutoFocusModeUsed);
                    // Microphone mute is read live from AppSettings when the event publishes, not
                    // during loadValues.
                    event.setValue(MICMUTE, AppSettings.getInstance().isMicrophoneMute());
                    event.setValue(SHUTTERTONE, mShutterTone);
                    event.setValue(VOLKEYUSED, mVolKey);
                    event.setValue(FRONTCAMERAUSED, mFrontCamera);
                    event.setValue(FACEDETECTENABLED, mFacDetectEnabled);
                    event.setValue(NUMBEROFFACESDETECTED, mNumFacesDetected);
                    event.setValue(FLASHFIREDONAUTO, mFlashFiredOnAuto);
                    event.setValue(TIMEOFPIC, mPicHour + mPicMinute);
                    event.setValue(FOCUSLENGTH, mFocusLength);
                    event.publish(CameraApp.getInstance().getApplicationContext()
                            .getContentResolver());
                } catch (Exception e) {
                }
            }
            if (Util.DEBUG) {
                Log.d(TAG, "checked in Values");
            }
        }

        /**
         * Logs a subset of the string fields in debug builds. CheckinThread does not call it.
         */
        @Override
        public void printValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "mUseCase:" + mUseCase);
                Log.d(TAG, "mResolution:" + mResolution);
                Log.d(TAG, "mGeoTagOn:" + mGeoTagOn);
                Log.d(TAG, "mVolumeKeyFunction:" + mVolumeKeyFunction);
                Log.d(TAG, "mEffect:" + mEffect);
                Log.d(TAG, "mScene:" + mScene);
                Log.d(TAG, "mMode:" + mMode);
                Log.d(TAG, "mExposure:" + mExposure);
                Log.d(TAG, "mFlashMode:" + mFlashMode);
            }

        }

        /**
         * Copies each camera list preference only when it exists and has a value. Otherwise the
         * INITIALIZED default remains. It runs under the preference lock held by loadValues.
         */
        private void loadCameraPreferenceGroup() {
            if (mPreferenceGroup == null) {
                Log.e(TAG, "Preference group is null!");
                return;
            }

            ListPreference camResolution = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_resolution_key");
            if (camResolution != null && camResolution.getValue() != null) {
                mResolution = camResolution.getValue();
            }

            ListPreference camGeoTagOn = (ListPreference) mPreferenceGroup
                    .findPreference("pref_record_location_key");
            if (camGeoTagOn != null && camGeoTagOn.getValue() != null) {
                mGeoTagOn = camGeoTagOn.getValue();
            }

            ListPreference camVolumeKeyFunction = (ListPreference) mPreferenceGroup
                    .findPreference("pref_vol_func_key");
            if (camVolumeKeyFunction != null && camVolumeKeyFunction.getValue() != null) {
                mVolumeKeyFunction = camVolumeKeyFunction.getValue();
            }

            ListPreference camEffect = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_effect_key");
            if (camEffect != null && camEffect.getValue() != null) {
                mEffect = camEffect.getValue();
            }

            ListPreference camScene = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_scene_key");
            if (camScene != null && camScene.getValue() != null) {
                mScene = camScene.getValue();
            }

            ListPreference camMode = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_mode_key");
            if (camMode != null && camMode.getValue() != null) {
                mMode = camMode.getValue();
            }

            // Exposure is a slider preference, and its current value is stored as a string.
            SliderPreference camExposure = (SliderPreference) mPreferenceGroup
                    .findPreference("pref_exposure_key");
            if (camExposure != null) {
                mExposure = String.valueOf(camExposure.getCurrentValue());
                if (String.valueOf(camExposure.getCurrentValue()) != null) {
                    mExposure = String.valueOf(camExposure.getCurrentValue());
                }
            }

            ListPreference camFlashMode = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_flash_key");
            if (camFlashMode != null && camFlashMode.getValue() != null) {
                mFlashMode = camFlashMode.getValue();
            }

            // Zoom is read from ZoomManager when the checkin runs, not when the capture happens.
            mZoom = ZoomManager.getInstance().getZoomValue();

            // Camera only
            mFocusTime = mTimeToFocus;

            // Rotations of 90 or 270 degrees are landscape. A rotation of 0, 180 or any other
            // value, including the reset value 0, is portrait.
            mPicOrientation = PORTRAIT;
            if (mCapturedOrientation == 90 || mCapturedOrientation == 270) {
                mPicOrientation = LANDSCAPE;
            }

            ListPreference camStorageLocation = (ListPreference) mPreferenceGroup
                    .findPreference("pref_storage_location_key");
            if (camStorageLocation != null && camStorageLocation.getValue() != null) {
                try {
                    // Keeps the first three characters of the storage setting. For example, abcdef
                    // gives abc. A value shorter than three characters throws, which is logged,
                    // and mStorageType stays null.
                    mStorageType = camStorageLocation.getValue().substring(0, 3);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "Exception while setting storage location:" + e);
                }
            }

            // Focus and continuous-focus failure statuses come from FocusManager as they are at
            // checkin time.
            mFocusFailureStatus = FocusManager.getInstance().getFocusFailureStatus();
            mCAFFailureStatus = FocusManager.getInstance().getCAFFailureStatus();

            // ZSL Time
            mShutterCallbackTime = mTimeToShutterCallback;

            // Shutter Tone
            if (!AppSettings.getInstance().isShutterToneForced()) {
                // When the shutter tone is forced, the preference is not read and SHTRTONE stays
                // INITIALIZED.
                ListPreference camShutterTone = (ListPreference) mPreferenceGroup
                        .findPreference("pref_shutter_tone_key");
                if (camShutterTone != null && camShutterTone.getValue() != null) {
                    mShutterTone = camShutterTone.getValue();
                }
            }

        }

        /**
         * Mirrors loadCameraPreferenceGroup but uses the video keys for resolution, effect, scene,
         * mode and flash. It reports save time and clip duration instead of focus and
         * shutter-callback times.
         */
        private void loadVideoPreferenceGroup() {
            if (mPreferenceGroup == null) {
                Log.e(TAG, "Preference group is null!");
                return;
            }

            ListPreference vidResolution = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_resolution_key");
            if (vidResolution != null && vidResolution.getValue() != null) {
                mResolution = vidResolution.getValue();
            }

            ListPreference vidGeoTagOn = (ListPreference) mPreferenceGroup
                    .findPreference("pref_record_location_key");
            if (vidGeoTagOn != null && vidGeoTagOn.getValue() != null) {
                mGeoTagOn = vidGeoTagOn.getValue();
            }

            ListPreference vidVolumeKeyFunction = (ListPreference) mPreferenceGroup
                    .findPreference("pref_vol_func_key");
            if (vidVolumeKeyFunction != null && vidVolumeKeyFunction.getValue() != null) {
                mVolumeKeyFunction = vidVolumeKeyFunction.getValue();
            }

            ListPreference vidEffect = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_effect_key");
            if (vidEffect != null && vidEffect.getValue() != null) {
                mEffect = vidEffect.getValue();
            }

            ListPreference vidScene = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_scene_key");
            if (vidScene != null && vidScene.getValue() != null) {
                mScene = vidScene.getValue();
            }

            ListPreference vidMode = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_mode_key");
            if (vidMode != null && vidMode.getValue() != null) {
                mMode = vidMode.getValue();
            }

            SliderPreference vidExposure = (SliderPreference) mPreferenceGroup
                    .findPreference("pref_exposure_key");
            if (vidExposure != null) {
                mExposure = String.valueOf(vidExposure.getCurrentValue());
            }
            ListPreference vidFlashMode = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_flash_key");
            if (vidFlashMode != null && vidFlashMode.getValue() != null) {
                mFlashMode = vidFlashMode.getValue();
            }

            mZoom = ZoomManager.getInstance().getZoomValue();

            // Video Only
            mSaveTime = mTimeToSave;

            mPicOrientation = PORTRAIT;
            if (mCapturedOrientation == 90 || mCapturedOrientation == 270) {
                mPicOrientation = LANDSCAPE;
            }

            ListPreference vidStorageLocation = (ListPreference) mPreferenceGroup
                    .findPreference("pref_storage_location_key");
            if (vidStorageLocation != null && vidStorageLocation.getValue() != null) {
                try {
                    mStorageType = vidStorageLocation.getValue().substring(0, 3);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "Exception while setting storage location:" + e);
                }
            }

            // The duration comes from setCapturedDuration and is cleared by resetValues after this
            // load.
            mVideoDuration = mCapturedDuration;

            // Shutter Tone
            if (!AppSettings.getInstance().isShutterToneForced()) {
                ListPreference vidShutterTone = (ListPreference) mPreferenceGroup
                        .findPreference("pref_shutter_tone_key");
                if (vidShutterTone != null && vidShutterTone.getValue() != null) {
                    mShutterTone = vidShutterTone.getValue();
                }
            }
        }

        /**
         * Clears the per-capture values so they do not leak into the next capture. Tap count,
         * autofocus, front camera, face and low-light fields are not cleared here and keep their
         * last setter values.
         */
        private void resetValues() {
            mTimeToFocus = 0;
            mCapturedOrientation = 0;
            mTimeToShutterCallback = 0;
            mTimeToSave = 0;
            mCapturedDuration = 0;
            synchronized (mSynchronizedVolKeyUsedObject) {
                mVolumeKeyUsed = false;
            }
        }
    }

    /**
     * Session summary sent when the user leaves the app. It reports launch type, time open, button
     * press length, instant-on setting, HDR dialog and recommendation counts, and pictures taken.
     * After publishing it wakes the thread waiting in stop.
     */
    private class ExitAppCheckinObject extends CheckinObject {
        private boolean mPictureTaken;
        private String mInstOnSetting;
        private long mLaunchDuration;
        private long mBtnPressDuration;
        private String mLaunchType;
        private boolean mLoadingFailed;

        private boolean mHDRDialogShowPreference;
        private boolean mHDRDialogShowPreferenceClicked;
        private int mHDRRecommendations;
        private int mHDRRecommendationsAcceptedByUser;
        private int mPicsCaptured;

        /**
         * The picture count is passed in because getCheckinObject zeroes the shared counter right
         * after building this object.
         */
        private ExitAppCheckinObject(int picturesCaptured) {
            super();
            mPicsCaptured = picturesCaptured;
        }

        // Keys
        private String USECASE = "USECASE";
        private String LAUNCHTYPE = "LNCH";
        private String APPTIME = "APPTIME";
        private String PICTAKEN = "PICTAKEN";
        private String BTNPRESS = "BTNPRESS";
        private String INSTONSETTING = "INSTONSET";
        private String HDRDIALOG = "HDRDLG";
        private String HDRRECOMMENDATIONS = "HDRRCMD";
        private String HDRDIALOGCLICKED = "HDRDLGCLK";
        private String HDRRECOMMENDATIONACCEPTED = "HDRACPTD";
        private String NUMPICSCAPTUREDINSESSION = "NUMPIC";

        private String BLUR_CHECKIN_VERSION = "1.5";

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            mLaunchDuration = 0;
            mPictureTaken = false;
            mInstOnSetting = "NOT_SUPRTED";
            mHDRDialogShowPreference = false;
            mHDRDialogShowPreferenceClicked = false;
            mHDRRecommendations = 0;
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }

            // used for timing how long app was open.
            synchronized (mSynchronizedCameraLaunchActionObject) {
                // Open and close times are read under the launch-action lock together with the
                // launch code. For example, open at 10000 and close at 70000 gives APPTIME 60000
                // ms.
                mLaunchType = mCameraLaunchAction;
                mLaunchDuration = mCameraAppCloseTime - mCameraAppOpenTime;
            }

            mBtnPressDuration = mInstantButtonUpTime - mInstantButtonDownTime;

            // Whether a picture was taken comes from a static field on Camera, not from this
            // class's counter.
            mPictureTaken = Camera.mPictureTaken;

            synchronized (mSynchronizedPreferenceGroupObject) {
                if (mPreferenceGroup == null) {
                    Log.e(TAG, "Preference group is null!");
                    mLoadingFailed = true;
                }

                // Only read when instant-on is supported and a group is present. If the group is
                // missing, loading fails and nothing is published, but notifyAll still runs.
                if (!mLoadingFailed && AppSettings.getInstance().isInstantOnSupported()) {
                    ListPreference instantValuePreference = (ListPreference) mPreferenceGroup
                            .findPreference("pref_instant_on_key");
                    if (instantValuePreference != null && instantValuePreference.getValue() != null) {
                        mInstOnSetting = instantValuePreference.getValue();
                    }
                }
            }

            mHDRDialogShowPreference = mHDRDialogPreference;
            synchronized (mSynchronizedHDRRecommendedObject) {
                mHDRRecommendations = mHDRRecommended;
            }
            synchronized (mSynchronizedmHDRDialogPreferenceClickedObject) {
                mHDRDialogShowPreferenceClicked = mHDRDialogPreferenceClicked;
            }

            mHDRRecommendationsAcceptedByUser = mHDRRecommendationAccepted;
            // a clicked HDR dialog also counts as an accepted recommendation
            if(mHDRDialogShowPreferenceClicked) {
                mHDRRecommendationsAcceptedByUser++;
            }

            // Runs after every value is copied, so the next session starts with a default launch
            // code, zero times and zero HDR counts.
            resetValues();
            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            if (mLoadingFailed) {
                Log.e(TAG, "loading failed!");
            } else {
                try {
                    CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                            BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                    event.setValue(LAUNCHTYPE, mLaunchType);
                    event.setValue(APPTIME, mLaunchDuration);
                    event.setValue(PICTAKEN, mPictureTaken);
                    event.setValue(BTNPRESS, mBtnPressDuration);
                    event.setValue(INSTONSETTING, mInstOnSetting);
                    event.setValue(HDRDIALOG, mHDRDialogShowPreference);
                    event.setValue(HDRRECOMMENDATIONS, mHDRRecommendations);
                    event.setValue(HDRDIALOGCLICKED, mHDRDialogShowPreferenceClicked);
                    event.setValue(HDRRECOMMENDATIONACCEPTED, mHDRRecommendationsAcceptedByUser);
                    event.setValue(NUMPICSCAPTUREDINSESSION, mPicsCaptured);
                    event.publish(CameraApp.getInstance().getApplicationContext()
                            .getContentResolver());
                } catch (Exception e) {
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "checked in Values");
            }

            // wakes up the main camera thread in case it is waiting for this to be done
            synchronized (mSynchronizedCameraStopObject) {
                // Wakes the thread blocked in stop. This requires the stop lock, which stop
                // releases while it waits.
                mSynchronizedCameraStopObject.notifyAll();
            }
        }

        @Override
        public void printValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "timed out");
            }
        }

        /**
         * Resets session-wide state for the next launch. mHDRRecommendationOn and
         * mHDRDialogPreference are left unchanged.
         */
        private void resetValues() {
            synchronized (mSynchronizedCameraLaunchActionObject) {
                mCameraLaunchAction = LAUNCHED_FROM_APP_TRAY;
            }
            mCameraAppOpenTime = 0;
            mCameraAppCloseTime = 0;
            mInstantButtonDownTime = 0;
            mInstantButtonUpTime = 0;
            synchronized (mSynchronizedHDRRecommendedObject) {
                mHDRRecommended = 0;
            }
            synchronized (mSynchronizedmHDRDialogPreferenceClickedObject) {
                mHDRDialogPreferenceClicked = false;
            }
            mHDRRecommendationAccepted = 0;
        }
    }

    /**
     * Sent instead of the exit event when setCameraTimedOut was called before stop. It publishes
     * launch type, button press length and instant-on setting. It also wakes the thread waiting in
     * stop.
     */
    private class TimedOutCheckinObject extends CheckinObject {
        private String mInstOnSetting;
        private long mBtnPressDuration;
        private boolean mPocketDetected;
        private String mLaunchType;
        private boolean mLoadingFailed;

        // Keys
        private String USECASE = "USECASE";
        private String POCKETDETECTION = "INPOCKET";
        private String LAUNCHTYPE = "LNCH";
        private String BTNPRESS = "BTNPRESS";
        private String INSTONSETTING = "INSTONSET";

        private String BLUR_CHECKIN_VERSION = "1.3";

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            mInstOnSetting = "NOT_SUPRTED";
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }

            synchronized (mSynchronizedCameraLaunchActionObject) {
                mLaunchType = mCameraLaunchAction;
            }

            synchronized (mSynchronizedPreferenceGroupObject) {
                if (mPreferenceGroup == null) {
                    Log.e(TAG, "Preference group is null!");
                    mLoadingFailed = true;
                }

                // Same rule as the exit event: the instant-on value is read only when supported
                // and a group exists.
                if (!mLoadingFailed && AppSettings.getInstance().isInstantOnSupported()) {
                    ListPreference instantValuePreference = (ListPreference) mPreferenceGroup
                            .findPreference("pref_instant_on_key");

                    if (instantValuePreference != null && instantValuePreference.getValue() != null) {
                        mInstOnSetting = instantValuePreference.getValue();
                    }
                }
            }

            mPocketDetected = mInPocketDetected;

            mBtnPressDuration = mInstantButtonUpTime - mInstantButtonDownTime;

            // Clearing the timed-out flag here means the next stop reports a normal exit unless
            // setCameraTimedOut is called again.
            resetValues();
            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            // Whether or not loading failed, the code below still notifies the waiting stop call.
            if (mLoadingFailed) {
                Log.e(TAG, "loading failed!");
            } else {
                try {
                    CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                            BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                    event.setValue(LAUNCHTYPE, mLaunchType);
                    event.setValue(BTNPRESS, mBtnPressDuration);
                    event.setValue(INSTONSETTING, mInstOnSetting);

                    event.publish(CameraApp.getInstance().getApplicationContext()
                            .getContentResolver());
                } catch (Exception e) {
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "checked in Values");
            }

            // wakes up the main camera thread in case it is waiting for this to be done
            synchronized (mSynchronizedCameraStopObject) {
                mSynchronizedCameraStopObject.notifyAll();
            }
        }

        @Override
        public void printValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "timed out");
            }
        }

        /**
         * Unlike the exit reset, this leaves the open and close times and the HDR counters
         * untouched.
         */
        private void resetValues() {
            mCameraAppTimedOut = false;
            synchronized (mSynchronizedCameraLaunchActionObject) {
                mCameraLaunchAction = LAUNCHED_FROM_APP_TRAY;
            }

            mInstantButtonDownTime = 0;
            mInstantButtonUpTime = 0;
        }
    }

    /**
     * Reports the shot-to-shot KPI time together with the current camera mode. It runs each time
     * onKpiUpdate receives SHOT_TO_SHOT_O.
     */
    private class ShottoshotCheckinObject extends CheckinObject {
        private long mLocalShottoshotTime;
        private String mMode;
        private boolean mLoadingFailed;

        // Keys
        private String SHOTTOSHOTTIME = "SHOTTIME";
        private String MODE = "MODE";

        private String BLUR_CHECKIN_VERSION = "1.2";

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            mLocalShottoshotTime = 0;
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }

            // The KPI time is copied under its lock. resetValues later zeroes it under the same
            // lock.
            synchronized (mSynchronizedShottoshotObject) {
                mLocalShottoshotTime = mShottoshotTime;
            }

            synchronized (mSynchronizedPreferenceGroupObject) {
                if (mPreferenceGroup == null) {
                    Log.e(TAG, "Preference group is null!");
                    mLoadingFailed = true;
                }

                // Always reads the camera mode key, even in camcorder use. A missing preference
                // leaves mMode null.
                if (!mLoadingFailed) {
                    ListPreference cameraMode = (ListPreference) mPreferenceGroup
                            .findPreference("pref_camera_mode_key");
                    if (cameraMode != null && cameraMode.getValue() != null) {
                        mMode = cameraMode.getValue();
                    }
                }

            }
            resetValues();
            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            if (mLoadingFailed) {
                Log.e(TAG, "loading failed!");
            } else {
                try {
                    CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                            BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                    event.setValue(SHOTTOSHOTTIME, mLocalShottoshotTime);
                    event.setValue(MODE, mMode);
                    event.publish(CameraApp.getInstance().getApplicationContext()
                            .getContentResolver());
                } catch (Exception e) {
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "checked in Values");
            }
        }

        @Override
        public void printValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "mLocalShottoshotTime:" + mLocalShottoshotTime);
            }
        }

        private void resetValues() {
            synchronized (mSynchronizedShottoshotObject) {
                mShottoshotTime = 0;
            }

        }
    }

    /**
     * Reports startup preview time, use case and the launch code captured when the event was
     * logged.
     */
    private class StartupCheckinObject extends CheckinObject {
        private long mLocalStartupTime;
        private String mLaunchType;

        private String USECASE = "USECASE";
        private String STARTUPTIME = "STARTUP";
        private String LAUNCHTYPE = "LNCH";

        private String BLUR_CHECKIN_VERSION = "1.1";

        /**
         * The launch code is fixed here on the caller thread, so a later setCameraLaunchIntent
         * does not change this event.
         */
        private StartupCheckinObject(String launchAction) {
            super();
            mLaunchType = launchAction;
        }

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            mLocalStartupTime = 0;
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }

            // The time is copied under its lock and then zeroed, so a later CAMERA_READY reports
            // only its own KPI value.
            synchronized (mSynchronizedStartupTimeObject) {
                mLocalStartupTime = mStartupTime;
            }

            resetValues();
            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            // If no preference group has arrived yet, mUseCase is still null and the startup event
            // is not published.
            if (mUseCase == null) {
                Log.e(TAG, "mUseCase is null!");
            } else {
                try {
                    CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                            BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                    event.setValue(USECASE, mUseCase);
                    event.setValue(STARTUPTIME, mLocalStartupTime);
                    event.setValue(LAUNCHTYPE, mLaunchType);
                    event.publish(CameraApp.getInstance().getApplicationContext()
                            .getContentResolver());
                } catch (Exception e) {
                }
                if (Util.DEBUG) {
                    Log.d(TAG, "checked in Values");
                }
            }
        }

        @Override
        public void printValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "mLocalStartupTime:" + mLocalStartupTime);
                Log.d(TAG, "mLaunchType:" + mLaunchType);
            }
        }

        private void resetValues() {
            synchronized (mSynchronizedStartupTimeObject) {
                mStartupTime = 0;
            }

        }
    }

    /**
     * Reports only the launch code when the camera was not launched. It loads no shared state and
     * does not notify the stop lock.
     */
    private class FalseLaunchCheckinObject extends CheckinObject {
        private String mLaunchType;

        private String USECASE = "USECASE";
        private String LAUNCHTYPE = "LNCH";

        private String BLUR_CHECKIN_VERSION = "1.1";

        /**
         * Captures the launch code current when setCameraNotLaunched logged the event.
         */
        private FalseLaunchCheckinObject(String launchAction) {
            super();
            mLaunchType = launchAction;
        }

        @Override
        public void initializeValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "initializing values");
            }
            if (Util.DEBUG) {
                Log.d(TAG, "initialized values");
            }
        }

        @Override
        public void loadValues() {
            if (Util.DEBUG) {
                Log.d(TAG, "loading values");
            }

            if (Util.DEBUG) {
                Log.d(TAG, "loaded values");
            }
        }

        @Override
        public void checkinValues(String eventName) {
            if (Util.DEBUG) {
                Log.d(TAG, "checking in Values");
            }
            // Exceptions from building or publishing the event are swallowed, so a failed publish
            // is silent.
            try {
                CheckinEventWrapper event = new CheckinEventWrapper(BLUR_CHECKIN_TAG, eventName,
                        BLUR_CHECKIN_VERSION, System.currentTimeMillis());
                event.setValue(LAUNCHTYPE, mLaunchType);
                event.publish(CameraApp.getInstance().getApplicationContext().getContentResolver());
            } catch (Exception e) {
            }

            if (Util.DEBUG) {
                Log.d(TAG, "checked in Values");
            }
        }

        @Override
        public void printValues() {

            if (Util.DEBUG)
            {
            Log.d(TAG, "mLaunchType:"+mLaunchType);
            }

        }

    }
}
