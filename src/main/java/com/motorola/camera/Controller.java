package com.motorola.camera;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.AbstractState;
import com.motorola.camera.states.StateManager;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.UILoader;
import com.motorola.camera.ui.v2.PopupNotifier;
import com.motorola.camera.ui.v2.uicomponents.AbstractUIComponent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class controls the flow of the application depending on the UI
 * interactions and the events which are driven from within the application.
 */
public class Controller implements SurfaceHolder.Callback,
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

    private EnvFeedbackManager mFeedbackMgr;

    private StateManager mStateManager;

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

        // Created here rather than in start() because surface callbacks may arrive after the
        // holder callback is added.
        mStateManager = new StateManager();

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

        SurfaceView surfaceView = (SurfaceView) mRootView
                .findViewById(R.id.preview_window);
        SurfaceHolder holder = surfaceView.getHolder();
        // From here on surfaceChanged passes the holder to the state machine, so the state manager
        // must already exist.
        holder.addCallback(this);

        // Screen size and rotation go into AppSettings before the state machine and UI start.
        setScreenParameters();

        mStateManager.startStateMachine(this);

        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "Controller StateMachine created");
        }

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
        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "controller UI manager created.");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "start() - exit");
        }
    }

    /**
     * Pause the application.
     */
    public void pause() {

        // Change the state that the application is paused.
        mStateManager.pauseApplication();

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

        // Stop the save helper service
        SaveHelper.getInstance().stopService();

        // Tell the state machine to close the application.
        mStateManager.closeApplication();

        // Reset the settings for the application
        AppSettings.getInstance().setDefaultValues(mActivityContext);

        // Reset the ui related components.
        mUI.destroy();
        mUI = null;

    }

    /**
     * Each component is created at most once per Controller and reused on later starts. The
     * SaveHelper service is started on every call.
     */
    private void createComponents() {
        // Start SaveHelper process
        SaveHelper.getInstance().startService();

        if (mLocation == null) {
            mLocation = new LocationManager();
        }

        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEvent(
                    mActivityContext, mActivityContext.getWindowManager());
        }

        if (mBattery == null) {
            mBattery = new Battery(this);
        }

        if (mFeedbackMgr == null) {
            mFeedbackMgr = new EnvFeedbackManager();
        }

        if (mTelephony == null) {
            mTelephony = new Telephony(this);
        }
    }

    /**
     * Each registration here has a matching removal in unregisterListeners; keep the two lists in
     * step.
     */
    private void registerListeners() {

        // Register for the various state machine events
        registerForStateChangeEvents(mUI);

        mLocation.startLocationUpdates(CameraApp.getInstance());

        // Register the location manager to act as the listener for the
        // set preference change.
        AppSettings.getInstance().addOnPreferenceChangeListener(mLocation);

        mOrientationEventListener.enable();

        mBattery.registerBatteryEvents(CameraApp.getInstance());

        SaveHelper.getInstance().startStorageListener(this);

        registerForStateChangeEvents(mFeedbackMgr);
        // Environment events are forwarded to the focus manager, so the listener must be set
        // before the feedback engine sees IDLE.
        mFeedbackMgr.setFeedbackListener(FocusManager.getInstance());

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

        SaveHelper.getInstance().stopStorageListener();

        // Deregister from the state machine events.
        deregisterForStateChangeEvents(mUI);

        deregisterForStateChangeEvents(mFeedbackMgr);

        mTelephony.unregisterEvents(CameraApp.getInstance());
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
        Method mGetRawH = null;
        try {
            mGetRawH = Display.class.getMethod("getRawHeight");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG,"Unable to retrieve the raw height" );
            }
        }

        // Setting raw width
        Method mGetRawW = null;
        try {
            mGetRawW = Display.class.getMethod("getRawWidth");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Unable to retrieve the raw width");
            }
        }

        Point rawCord = new Point(0,0);
        try {
            // Both getters are required; if only one exists, both coordinates stay 0.
            if(mGetRawW!=null && mGetRawH!= null) {
                rawCord.x = (Integer) mGetRawW.invoke(display);
                rawCord.y = (Integer) mGetRawH.invoke(display);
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
     * Implementation of the SurfaceHolder callback interface
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "controller surface created.");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (Util.DEBUG) {
            Log.d(TAG, "surfaceDestroyed - enter");
        }
        mStateManager.surfaceDestroyed();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if (Util.DEBUG) {
            Log.d(TAG, "surfaceChanged enter");
        }

        // Acts only during the first change after the surface is created; later size changes are
        // ignored.
        if (holder.getSurface() == null || !holder.isCreating()) {
            return;
        }

        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "controller surface set start");
        }

        setSurface(holder);

        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "controller surface set complete");
        }

    }

    private void setSurface(SurfaceHolder holder) {

        mStateManager.setSurface(holder);
    }

    /*
     * State machine event handling functions.
     */
    private void registerForStateChangeEvents(AbstractState.OnStateChangeListener listener) {
        mStateManager.addOnStateChangeListener(listener);
    }

    private void deregisterForStateChangeEvents(AbstractState.OnStateChangeListener listener) {
        mStateManager.removeOnStateChangeListener(listener);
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
        // Screen parameters are refreshed first so the WINDOW_CHANGE request sees the new rotation
        // and size.
        setScreenParameters();
        mStateManager.request(new Event(Event.ACTION.WINDOW_CHANGE));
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
        // Returns whatever the state manager reports for the request.
        return mStateManager.request(event);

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
}
