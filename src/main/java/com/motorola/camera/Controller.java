package com.motorola.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.CurrentDrain;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.instrumentreport.MeasureKpi;
import com.motorola.camera.instrumentreport.VideoAnalysis;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.UILoader;
import com.motorola.camera.ui.v2.PopupNotifier;
import com.motorola.camera.ui.v2.uicomponents.AbstractUIComponent;
import com.motorola.camera.wear.Wearable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class controls the flow of the application depending on the UI
 * interactions and the events which are driven from within the application.
 */
public class Controller implements CameraStateListener, EventListener,
        AbstractUIComponent.EventListener {

    // Tag used for logging
    private static final String TAG = "MotoCameraController";

    // Reference to the main ui manager used through out the application
    private UI mUI = null;

    // Reference to the root view of the application
    private ViewGroup mRootView = null;

    // Reference to the activity context
    private Activity mActivityContext = null;

    // Reference to the activity callback
    private ActivityCallbackInterface mActivityCallback = null;

    // Reference to the orientation event listener
    private OrientationEvent mOrientationEventListener = null;

    // Reference to the location manager
    private LocationManager mLocation;

    private Battery mBattery;
    private Telephony mTelephony;

    private InactivityManager mInactivityManager;

    // The watch side: it follows the state machine and takes pictures asked for from the watch
    private Wearable mWearable;

    // Passes in-process camera broadcasts on as UI events
    private LocalReceiver mLocalReceiver;

    // The debug reports' instruments, made only for the reports the developer menu enables; the
    // state machine holds its listeners weakly, so they are kept here.
    private MeasureKpi mMeasureKpi;
    private CurrentDrain mCurrentDrain;
    private VideoAnalysis mVideoAnalysis;
    private CalibrationData mCalibrationData;

    private CameraFSM mCameraFSM;

    // The state the machine last entered
    private States mState;

    // The preview surface the UI handed over since the last pause
    private Object mSurface;

    /**
     * A part of the application the controller starts when the activity starts and stops when it
     * pauses.
     */
    public interface Actions {
        public void start(Context context);

        public void stop(Context context);
    }

    /**
     * This class represents the callbacks which needs to be invoked to
     * communicate events to the activity.
     */
    public interface ActivityCallbackInterface {

        /**
         * Tells the activity to close the application with an error message.
         *
         * @param messageId
         *            is the id of the error message displayed for the error.
         */
        public void closeApplicationWithError(int messageId);

        /**
         * Tells the activity to close the application with a successful result.
         *
         * @param result
         *            tells the launcher in case of an implicit intent of the
         *            success/failure of the operation.
         */
        public void closeApplicationwithResult(Util.ReturnResult result);

        /**
         * Tells the activity to start another activity.
         *
         * @param launchRequest
         *            represents the activity to be launched and the parameters
         *            to be appended to the intent.
         */
        public void startActivity(Util.ActivityLaunchRequestInfo launchRequest);

        /**
         * Tells the activity for the application to be closed.
         */
        public void closeApplication();
    }

    /**
     * Constructor used by the activity to initialize the activity context and
     * the view.
     */
    public Controller(Activity activityContext,
            ViewGroup rootView) {
        if (Util.DEBUG) {
            Log.d(TAG, "constructor - enter");
        }

        mRootView = rootView;
        mActivityContext = activityContext;

        // Created here rather than in start() because the UI's surface may arrive before INIT.
        mCameraFSM = new CameraFSM();

    }

    public Activity getContext() {
        return mActivityContext;
    }

    /**
     * Start the application.
     */
    public void start(ActivityCallbackInterface cb) {

        if (Util.DEBUG) {
            Log.d(TAG, "start() - enter");
        }

        // Stored before anything else, since the close and startActivity helpers dereference it.
        mActivityCallback = cb;

        // Screen size and rotation go into AppSettings before the state machine and UI start.
        setScreenParameters();

        // Create the various components needed by the application to run.
        createComponents();

        // stop() nulls mUI, so a start after stop loads a fresh UI. Meanwhile onKeyDown, onKeyUp,
        // windowHasFocus and orientationChanged need a started controller.
        if (mUI == null) {
            mUI = UILoader.loadUI(this, mRootView, 0);
        }
        mUI.start();
        BlurCheckin.getInstance().start();

        // Must follow createComponents and the UI load, because registration dereferences mUI and
        // every component created there.
        registerListeners();
        mUI.resume();
        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "controller UI manager created.");
        }

        // Permissions are settled before INIT: no state handles PERMISSION_REQUIRED. The
        // activity resumes again once the user has answered.
        PermissionsManager permissions = PermissionsManager.getInstance();
        // The user's last answer; reading the grants again clears it.
        boolean denied = permissions.criticalPermissionsDenied();
        permissions.updatePermissions(mActivityContext);
        if (permissions.isMissingCriticalPermissions()) {
            if (denied) {
                closeApplicationwithResult(new Util.ReturnResult());
            } else if (!permissions.isWaitingUserAction()) {
                checkPermission(PermissionsManager.PERM_REQ_START_UP);
            }
            return;
        }
        mCameraFSM.handleEvent(IState.EVENTS.INIT, null);
        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "Controller StateMachine started");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "start() - exit");
        }
    }

    /**
     * Pause the application.
     */
    public void pause() {

        // Change the state that the application is paused, then close the camera.
        mSurface = null;
        mCameraFSM.handleEvent(IState.EVENTS.ACTIVITY_PAUSE, null);
        mCameraFSM.handleEvent(IState.EVENTS.CLOSE_APP, null);
        mUI.pause();

        // Hide popup if shown
        PopupNotifier.getInstance(mActivityContext).notifyShowPopup(null);

        // Unregister the various listeners.
        unregisterListeners();

        // Components are only unregistered, not released, so the next start() reuses them.
        BlurCheckin.getInstance().stop();
    }

    /**
     * Completely stop the application.
     */
    public void stop() {

        if (Util.DEBUG) {
            Log.d(TAG, " stop() - enter");
        }

        // Reset the settings for the application
        AppSettings.getInstance().setDefaultValues(mActivityContext);

        // Deregister from the state machine events, which follow the close that pause started.
        deregisterForStateChangeEvents(this);
        deregisterForStateChangeEvents(mInactivityManager);
        deregisterForStateChangeEvents(CameraApp.getInstance().getAnalytics());
        deregisterForStateChangeEvents(ScanningEngine.getInstance());
        deregisterForStateChangeEvents(mWearable);
        deregisterForStateChangeEvents(mMeasureKpi);
        deregisterForStateChangeEvents(mCurrentDrain);
        deregisterForStateChangeEvents(mVideoAnalysis);
        deregisterForStateChangeEvents(mCalibrationData);

        // Reset the ui related components.
        mUI.destroy();
        mUI = null;

    }

    /**
     * Each component is created at most once per Controller and reused on later starts. The
     * SaveHelper service is started on every call.
     */
    private void createComponents() {
        if (mLocation == null) {
            mLocation = new LocationManager();
        }

        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEvent(mActivityContext);
        }

        if (mBattery == null) {
            mBattery = new Battery(this);
        }

        if (mWearable == null) {
            mWearable = new Wearable(this);
        }

        if (mInactivityManager == null) {
            mInactivityManager = new InactivityManager(mActivityContext.getResources()
                    .getInteger(R.integer.setting_inactivity_timeout_value), this);
        }

        if (mTelephony == null) {
            mTelephony = new Telephony(this);
        }

        if (mLocalReceiver == null) {
            mLocalReceiver = new LocalReceiver(this);
        }

        if (mMeasureKpi == null && DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT)) {
            mMeasureKpi = new MeasureKpi();
        }

        if (mCurrentDrain == null && DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            mCurrentDrain = new CurrentDrain();
        }

        if (mVideoAnalysis == null && DeveloperMenu.isReportEnabled(DeveloperMenu.VIDEO_REPORT)) {
            mVideoAnalysis = new VideoAnalysis();
        }

        if (mCalibrationData == null
                && DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            mCalibrationData = new CalibrationData();
        }
    }

    /**
     * Each registration here has a matching removal in unregisterListeners; keep the two lists in
     * step.
     */
    private void registerListeners() {

        // Register for the various state machine events; the UI registers its own components.
        registerForStateChangeEvents(this);
        registerForStateChangeEvents(mInactivityManager);
        registerForStateChangeEvents(CameraApp.getInstance().getAnalytics());
        registerForStateChangeEvents(ScanningEngine.getInstance());
        registerForRotationEvents(ScanningEngine.getInstance());
        registerForStateChangeEvents(mWearable);
        mWearable.start(mActivityContext);
        if (mMeasureKpi != null) {
            registerForStateChangeEvents(mMeasureKpi);
            // Set after BlurCheckin's start: the KPI report takes the KPIs both follow.
            CameraApp.getInstance().getCameraKpi().setKpiListener(mMeasureKpi, MeasureKpi.mKpiList);
        }
        if (mCurrentDrain != null) {
            registerForStateChangeEvents(mCurrentDrain);
        }
        if (mVideoAnalysis != null) {
            registerForStateChangeEvents(mVideoAnalysis);
        }
        if (mCalibrationData != null) {
            registerForStateChangeEvents(mCalibrationData);
        }

        mLocalReceiver.register(mActivityContext);

        mLocation.startLocationUpdates(CameraApp.getInstance());

        // Register the location manager to act as the listener for the
        // set preference change.
        AppSettings.getInstance().addOnPreferenceChangeListener(mLocation);

        mOrientationEventListener.enable();

        mBattery.registerBatteryEvents(CameraApp.getInstance());

        SaveHelper.getInstance().startStorageListener(mActivityContext, this);

        // Register for telephony events
        mTelephony.registerEvents(CameraApp.getInstance());
    }

    private void unregisterListeners() {

        // Unregister the listener
        AppSettings.getInstance().removeOnPreferenceChangeListener(mLocation);

        mLocation.stopLocationUpdates();

        mOrientationEventListener.disable();

        // Clear any registered listeners.
        mOrientationEventListener.clearOnRotationChangeListener();

        mBattery.unregisterBatteryEvents(CameraApp.getInstance());

        SaveHelper.getInstance().stopStorageListener(mActivityContext);

        mWearable.stop(mActivityContext);

        mTelephony.unregisterEvents(CameraApp.getInstance());

        mLocalReceiver.unregister(mActivityContext);

        if (mMeasureKpi != null) {
            CameraApp.getInstance().getCameraKpi().unsetKpiListener(mMeasureKpi,
                    MeasureKpi.mKpiList);
        }
    }

    /**
     * Sets the screen details for the specific device screen. This used to
     * retrieve width and height of the display.
     */
    private void setScreenParameters() {

        // The raw size getters are looked up by reflection. If either is missing, or invoking it
        // fails, the raw size stays 0,0.
        Display display = mActivityContext.getWindowManager()
                .getDefaultDisplay();

        // Setting raw height
        Method getRawHeight = null;
        try {
            getRawHeight = Display.class.getMethod("getRawHeight");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG,"Unable to retrieve the raw height" );
            }
        }

        // Setting raw width
        Method getRawWidth = null;
        try {
            getRawWidth = Display.class.getMethod("getRawWidth");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to retrieve the raw width");
            }
        }

        Point rawCord = new Point(0,0);
        try {
            // Both getters are required; if only one exists, both coordinates stay 0.
            if(getRawWidth!=null && getRawHeight!= null) {
                rawCord.x = (Integer) getRawWidth.invoke(display);
                rawCord.y = (Integer) getRawHeight.invoke(display);
            }
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to retrieve the raw params");
            }
        } catch (IllegalAccessException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to retrieve the raw params");
            }
        } catch (InvocationTargetException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to retrieve the raw params");
            }
        }

        // getSize reports the area usable by the app, which can be smaller than the raw panel
        // size.
        Point screencord = new Point();
        display.getSize(screencord);

        if (Util.DEBUG) {
            Log.d(TAG, "screen cord" + screencord.x + "," + screencord.y);
            Log.d(TAG, "rawCord" + rawCord.x + "," + rawCord.y);
        }

        AppSettings.getInstance().setScreenParameters(rawCord, screencord,
                display.getRotation());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUI.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUI.onKeyUp(keyCode, event);
    }

    public void windowHasFocus() {
        mUI.windowHasFocus();
    }

    /*
     * State machine event handling functions.
     */
    public void registerForStateChangeEvents(CameraStateListener listener) {
        mCameraFSM.registerStateListener(listener);
    }

    public void deregisterForStateChangeEvents(CameraStateListener listener) {
        mCameraFSM.unregisterStateListener(listener);
    }

    /**
     * The machine's state: on EXIT the activity finishes with the result the capture stored.
     */
    @Override
    public void onCameraStateEntry(States state) {
        mState = state;
        if (state == States.EXIT) {
            closeApplicationwithResult(CameraApp.getInstance().getReturnResult());
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // An INIT (and a surface) sent while the camera was still closing was not taken: once the
        // close is over, a resumed activity opens the camera again.
        if (state == States.CLOSE && CameraApp.getInstance().isCameraActivityRunning()
                && !mActivityContext.isFinishing()) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    mCameraFSM.handleEvent(IState.EVENTS.INIT, null);
                    if (mSurface != null) {
                        mCameraFSM.handleUIEvent(new Event(Event.ACTION.SET_SURFACE, mSurface));
                    }
                }
            });
        }
    }

    public States getCameraState() {
        return mState;
    }

    /*
     * Orientation event handling functions.
     */
    public void registerForRotationEvents(OrientationEvent.OnRotationChangeListener listner) {
        mOrientationEventListener.addOnRotationChangeListener(listner);
    }

    public void deregisterForRotationEvents(OrientationEvent.OnRotationChangeListener listner) {
        mOrientationEventListener.removeOnRotationChangeListener(listner);
    }

    /**
     * Notifies all the components and applications about the orientation
     * change.
     *
     * @param degrees
     *            tells the amount in degrees by which the orientation is
     *            changed.
     */
    public void orientationChanged(int degrees) {
        // Screen parameters are refreshed first so the orientation event sees the new rotation
        // and size.
        setScreenParameters();
        mCameraFSM.handleUIEvent(new Event(Event.ACTION.ACTIVITY_ORIENTATION_CHANGE));
        mUI.orientationChanged(degrees);
        mOrientationEventListener.displayChanged();
    }

    /*
     * AbstractUIComponent.EventListener event handling functions.
     */
    @Override
    public boolean dispatchEvent(Event event) {

        if (Util.DEBUG) {
            Log.d(TAG, "event request: " + event.getAction().toString());
        }
        if (event.getAction() == Event.ACTION.SET_SURFACE) {
            mSurface = event.getData();
        }
        // Returns whatever the state machine reports for the event.
        return mCameraFSM.handleUIEvent(event);

    }

    /*
     * Activity callback helper functions.
     */

    public void closeApplicationWithError(int messageId) {
        mActivityCallback.closeApplicationWithError(messageId);
    }

    public void closeApplicationwithResult(Util.ReturnResult result) {
        mActivityCallback.closeApplicationwithResult(result);
    }

    public void startActivity(Util.ActivityLaunchRequestInfo request) {
        mActivityCallback.startActivity(request);
    }

    @Override
    public void checkPermission(int mode) {
        PermissionsManager.getInstance().requestPermission(mActivityContext, mode);
    }
}
