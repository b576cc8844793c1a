/*
 * Base class for the camera state machine. Concrete states override the hooks they support, and
 * most default hooks only log, do nothing or return false. request routes a UI Event by its action
 * to these hooks and returns whether it was handled. The static fields (listeners, focus manager,
 * save helper, settings and current mode) are shared by every state, while mStateManager is set on
 * each state by setActive. switchToState runs this state's onExit before handing the next state to
 * the StateManager, and concrete states call dispatchOnEntry and dispatchOnExit to notify
 * listeners.
 */
package com.motorola.camera.states;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.FocusManager;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.saving.SaveHelper;

import java.util.ArrayList;
import java.util.EventListener;

/**
 *
 * Defines core camera state control operations including data structures
 * required for the operations
 *
 */
public abstract class AbstractState {

    protected static final String TAG = "AbstractState";

    /**
     * Created lazily and shared by all states. CloseState clears it on entry.
     */
    protected static ArrayList<OnStateChangeListener> sStateChangeListeners;

    /* shared focus manager */
    protected static FocusManager sFocusManager;

    /* singleton SaveHelper */
    protected static SaveHelper sSaveHelper = SaveHelper.getInstance();

    /* singleton AppSettings */
    protected static AppSettings sAppSettings = AppSettings.getInstance();

    /**
     * Null until setActive runs on this state, so hooks that use it need the state to have been
     * activated.
     */
    protected StateManager mStateManager;

    /**
     * Represents current mode type
     */
    protected static AbstractMode sMode;

    public interface OnStateChangeListener extends EventListener{

        /**
         * dispatchOnEntry passes the state being entered here, not a previous state.
         */
        public void onEntry(StateManager.CAMERA_STATE prev, AbstractMode.CAPTURE_MODE mode);

        /**
         * dispatchOnExit passes the state being left here.
         */
        public void onExit(StateManager.CAMERA_STATE next, AbstractMode.CAPTURE_MODE mode);
    }

    /**
     * Defines the switch operation from the current state to new state
     *
     * @param state to be switched to
     */
    protected final void switchToState(AbstractState state) {
        // The old state exits, notifying its listeners, before the manager activates the new
        // state.
        onExit();
        mStateManager.switchToState(state);
    }

    /**
     * By default an INCOMING_CALL is reported as not handled.
     */
    protected boolean systemInterruption() {
        return false;
    }

    /**
     * Makes this the active state of the given StateManager and enters it.
     */
    protected final void setActive(StateManager context) {
        // The manager must be stored before onEntry, because entry hooks may call switchToState,
        // which uses mStateManager.
        this.mStateManager = context;
        onEntry();
    };

    /**
     * Goes to CloseState through the manager directly, skipping this state's onExit. It returns
     * true to mark the error as handled, and CloseState overrides it to return false.
     */
    protected boolean onHandleFatalError() {
        mStateManager.switchToState(CloseState.instance());
        return true;
    }

    protected void setSurface(SurfaceHolder surfaceHolder) {
        sMode.setSurface(surfaceHolder);
    }

    /**
     * The mode releases the surface before the state moves to CloseState.
     */
    protected void surfaceDestroyed() {
        sMode.surfaceDestroyed();
        switchToState(CloseState.instance());
    }

    /**
     * @return the current state of the StateManager
     */
    protected abstract StateManager.CAMERA_STATE getState();

    /**
     * entry point of behavior when state is switched to
     */
    protected abstract void onEntry();

    /**
     * entry point of behavior when existing state if state is switched to a new
     * state
     */
    protected abstract void onExit();


    /**
     * @return the capture mode used to capture the media.
     */
    protected AbstractMode.CAPTURE_MODE getMode() {
        return sMode.getMode();
    }

    /**
     * Closes the current application.
     */
    protected void closeApplication() {
        // Both closing and pausing go to CloseState by default. CaptureState stops the capture
        // first.
        switchToState(CloseState.instance());
    };

    /**
     * Pauses the current application
     */
    protected void pauseApplication() {
        switchToState(CloseState.instance());
    };

    /**
     * add does not check for duplicates, so a listener added twice is notified twice.
     */
    protected void addOnStateChangeListener(OnStateChangeListener listener) {
        if (sStateChangeListeners == null) {
            sStateChangeListeners = new ArrayList<AbstractState.OnStateChangeListener>();
        }
        sStateChangeListeners.add(listener);
    }

    protected void removeOnStateChangeListener(OnStateChangeListener listener) {
        if (sStateChangeListeners != null) {
            sStateChangeListeners.remove(listener);
        }
    }

    protected void clearOnStateChangeListener() {
        if (sStateChangeListeners != null) {
            sStateChangeListeners.clear();
        }
    }

    /**
     * The size is read once, so a listener added during dispatch is not called in this pass.
     * Listeners should not be removed while dispatching.
     */
    protected void dispatchOnEntry() {
        if (sStateChangeListeners != null) {
            int size = sStateChangeListeners.size();
            for (int i = 0; i < size; i++) {
                sStateChangeListeners.get(i).onEntry(this.getState(), this.getMode());
            }
        }
    };

    protected void dispatchOnExit() {
        if (sStateChangeListeners != null) {
            int size = sStateChangeListeners.size();
            for (int i = 0; i < size; i++) {
                sStateChangeListeners.get(i).onExit(this.getState(), this.getMode());
            }
        }
    };

    /**
     * Process request generated from the user interface
     *
     * @param uiRequest request to be processed
     */
    protected boolean request(Event uiRequest) {
        // Only CAPTURE, INACTIVITY_TIMEOUT and INCOMING_CALL set this from a hook's return value.
        // Every other action returns false even if it was acted on.
        boolean handled = false;

        switch (uiRequest.getAction()) {

            // The KPI is recorded only in debug builds here, whereas CAPTURE records its KPI
            // unconditionally.
            case CAMERA_CAMCORDER_SWITCH:
                if (Util.DEBUG) {
                    CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.CAMERA_CAMCORDER_O);
                }
                switchMode(uiRequest.getCaptureMode());
                break;
            case CAPTURE:
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
                handled = capture();
                break;
            case CAPTURE_VIDEO_SNAPSHOT:
                videoSnapshotCapture();
                break;
            case SETTINGS_CHANGE:
                // The motocast key is checked first. Otherwise a bundle carries a float exposure
                // value under "pref_key", and without a bundle the index and id fields are used.
                if ("pref_motocast_key".equals(uiRequest.getPrefKey())) {
                    launchMotocast();
                } else {
                    if (uiRequest.getBundle() != null) {
                        String id = uiRequest.getBundle().getString("pref_key");
                        float value = uiRequest.getBundle().getFloat("exposure");
                        settingsChange(id, value);
                    } else {
                        settingsChange(uiRequest.getPrefKey(), uiRequest.getIndex(),
                                uiRequest.getId().longValue());
                    }
                }
                break;
            case LAUNCH_ACTIVITY:
                // Expects a bundle with "path", "type" and "id".
                Bundle b = uiRequest.getBundle();
                launchGallery(b.getString("path"), b.getString("type"), b.getLong("id"));
                break;
            case ZOOM:
                Bundle bundle = uiRequest.getBundle();
                // "value" takes precedence over "direction". A direction of "in" zooms in, any
                // other string zooms out, and a bundle with neither key does nothing.
                if (bundle.containsKey("value")) {
                    zoom(uiRequest.getBundle().getInt("value"));
                } else if (bundle.containsKey("direction")) {
                        zoom(bundle.getString("direction").equals("in"));
                }
                break;
            case CANCEL_FOCUS:
                cancelFocus();
                break;
            case TOUCH_TO_FOCUS:
                MotionEvent event = uiRequest.getMotionEvent();
                // The event's left and top fields carry the view width and height for this action.
                int width = uiRequest.getLeft();
                int height = uiRequest.getTop();
                touchToFocus(event, width, height);
                break;
            case FOCUS:
                focus();
                break;
            case MUTE_TOGGLE:
                muteToggle(uiRequest.getBundle().getBoolean("value"));
                break;
            case BATTERY_LOW:
                // The low-battery flag is set before the batteryLow hook runs, so the hook sees
                // it. BATTERY_OK only clears the flag.
                AppSettings.getInstance().setLowBattery(true);
                batteryLow();
                break;
            case BATTERY_OK:
                AppSettings.getInstance().setLowBattery(false);
                break;
            case INACTIVITY_TIMEOUT:
                handled = inactivityTimeout();
                break;
            case FRONT_BACK_SWITCH:
                if (Util.DEBUG) {
                    CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                }
                toggleFrontBackDevice();
                break;
            case INCOMING_CALL:
                handled = systemInterruption();
                break;
            case WINDOW_CHANGE:
                displayChange();
                break;
            case STORAGE:
                Bundle payload = uiRequest.getBundle();
                storageEvent(payload.getBoolean("mounted"),
                        payload.getString("mount-path"));
                break;
            default:
                // Any action without a case here throws, so senders must only use the actions
                // listed above.
                throw new UnsupportedOperationException("uiRequest Not yet implemented: "
                        + uiRequest.getAction().toString());
        }

        return handled;
    }

    protected void storageEvent(boolean mounted, String mountPath) {

    };

    protected void batteryLow() {

    }

    protected void muteToggle(boolean isChecked) {

    }

    protected void zoom(int value) {

    }

    protected void zoom(boolean zoomIn) {

    }

    protected void launchGallery(String path, String type, long id) {
        if (Util.DEBUG)
            Log.d(TAG, "state doesn't support launching gallery");
    }

    protected void launchMotocast() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not allow launching motocast: ");
    };

    protected void focus() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not allow shutter down");
    }

    /**
     * Unlike most defaults, this one acts: it re-applies the display orientation on the mode.
     * CloseState overrides it to do nothing.
     */
    protected void displayChange() {

        sMode.setDisplayOrientation();

    }

    protected void cancelFocus() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not allow shutter cancel");
    }

    protected boolean capture() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support capture!");
        return false;
    }

    protected void videoSnapshotCapture() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support video snapshot capture!");
    }

    protected void switchMode(AbstractMode.CAPTURE_MODE newMode) {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support switching to mode: " + newMode.toString());
    }

    protected void toggleFrontBackDevice() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support toggleing camera device");
    }

    protected void settingsChange(String key, int index, long id) {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support settings changes");
    }

    protected void settingsChange(String key, float index) {
        if (Util.DEBUG)
            Log.d(TAG, "state does not support settings changes");
    }

    protected boolean inactivityTimeout() {
        if (Util.DEBUG)
            Log.d(TAG, "state does not allow  exit of  application");
        return false;
    }

    protected void touchToFocus(MotionEvent event, int width, int height) {
        if (Util.DEBUG)
            Log.d(TAG, "state does not supprt touch to focus");
    }

    /**
     * The four error codes are forwarded to error. Any other message is only logged here, so
     * subclasses handle their own codes and then delegate to this method.
     */
    protected void handleModesCallback(Message msg) {
        switch (msg.what) {
            // mode error codes
            case StateModeInterfaceData.ERROR:
            case StateModeInterfaceData.ERROR_HARDWARE:
            case StateModeInterfaceData.ERROR_DEVICE_DISABLED:
            case StateModeInterfaceData.ERROR_CAMERA_DIED:
                error(msg.what);
                break;
            default:
                if (Util.DEBUG)
                    Log.d(TAG, "state" + getState() + " does not support this message");
        }
    };

    protected void error(int message) {
        // Converts the mode's error code to a message id before reporting it to the manager.
        mStateManager.onError(StateModeInterfaceData.getErrorMsgId(message));
    }

}
