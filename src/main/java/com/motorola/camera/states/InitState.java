package com.motorola.camera.states;

import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FocusManager;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.saving.SaveHelperListener;

/**
 * This class is an concrete implementation of the AbstractState class, it
 * handles the initialization of the camera mode, focus manager and the
 * connection to the save service.
 */
public class InitState extends AbstractState implements SaveHelperListener {

    /**
     * The Constant TAG.
     */
    protected static final String TAG = "MotoCameraInit";

    private static InitState sInitState;

    /**
     * Both flags must be true before goToStateComplete leaves for IdleState. mInitComplete is
     * cleared on every entry. mEnoughMemoryToSave keeps its last value unless the memory update
     * below or onMemoryAvailable changes it.
     */
    private volatile boolean mInitComplete;
    private volatile boolean mEnoughMemoryToSave = true;

    /**
     * Hide default Constructor
     */
    private InitState() {
        // No required initialization.
    }

    /**
     * Get the instance of the the current state. Creates a new instance only
     * if this is the first time it is being requested.
     * @return object instance
     */
    public static InitState getInstance() {
        if (sInitState == null) {
            sInitState = new InitState();
        }
        return sInitState;
    }

    /**
     * Create a mode class.
     * @throws ClassNotFoundException no mode found
     * @throws IllegalAccessException illegal argument
     * @throws InstantiationException fail to instantiate
     */
    private static void setMode() throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // An existing mode is reused when it matches the current setting. A new instance is made
        // only when there is none yet or the setting changed, e.g. after switchMode.
        if (sMode == null || sMode.getMode() != sAppSettings.getMode()) {
            try {
                sMode = (AbstractMode) sAppSettings.getModeClass().newInstance();
                if (Util.DEBUG) Log.d(TAG, "loading mode: " + sMode.getMode());
            } catch (InstantiationException e) {
                throw e;
            } catch (IllegalAccessException e) {
                throw e;
            } catch (ClassNotFoundException e) {
                throw e;
            }
        }
    }

    /**
     * Step 1. connect to the memory save service in parallel with the camera mode etc
     * When the mode and save service are up, run step 2, in goToStateComplete()
     */
    @Override
    public void onEntry() {
        if (Util.DEBUG) Log.d(TAG, "onEntry");
        mInitComplete = false;
        dispatchOnEntry();
        try {
            setMode();
        } catch (Exception e) {
            e.printStackTrace();
            switchToState(CloseState.instance());
            return;
        }
        sMode.startInit(mStateManager);
        sFocusManager = FocusManager.getInstance();
        sFocusManager.start();
        // The save service runs in this process, so it is always up: memory is checked for
        // getPicSize() times getPicNum() pictures. A false result makes the state wait for
        // onMemoryAvailable.
        mEnoughMemoryToSave = sSaveHelper.requestAvailableMemoryUpdate(
                sMode.getPicSize(), sMode.getPicNum(), this);
        if (Util.DEBUG) Log.d("MotoCameraKPI", "initstate onEntry complete");
    }

    @Override
    public void onExit() {
        if (Util.DEBUG) Log.d(TAG, "onExit");
        dispatchOnExit();
    }

    /**
     * @return the current state
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.INIT;
    }

    @Override
    public void onSaveImageServiceConnected() {
        if (Util.DEBUG) Log.d(TAG, "save image service Connected ");
        goToStateComplete();
        if (Util.DEBUG) Log.d(TAG, "save image service Connected complete ");
    }

    @Override
    public void onMemoryAvailable() {
        if (Util.DEBUG) Log.v(TAG, "onMemoryAvailable");
        mEnoughMemoryToSave = true;
        if (Util.DEBUG) {
            CameraApp.getInstance().
            getCameraKpi().endKpiRecord(CameraKpi.KPI.CAPTURE_WAIT_ON_SAVE);
        }
        goToStateComplete();
    }

    /**
     * Reached from three paths: init completing with the service connected, the service
     * connecting, and memory becoming available. It switches only once both conditions hold.
     * Otherwise it waits for the next of these callbacks.
     */
    private void goToStateComplete() {
        if (Util.DEBUG) Log.d(TAG, "goToStateComplete");
        if (mEnoughMemoryToSave && mInitComplete) {
            // camera is ready to go roll
            switchToState(IdleState.instance());
        } else {
            // init isn't done, or there isn't enough room to save
            if (Util.DEBUG) {
                CameraApp.getInstance()
                        .getCameraKpi().startKpiRecord(CameraKpi.KPI.CAPTURE_WAIT_ON_SAVE);
            }
        }
    }

    @Override
    protected void handleModesCallback(Message msg){
        // Marks init done and tells the focus manager that preview is running, before checking the
        // save service connection.
        if (msg.what == StateModeInterfaceData.START_INIT_COMPLETE) {
            if( Util.DEBUG ) Log.d(TAG, "State Complete");
            mInitComplete  = true;
            sFocusManager.startPreviewDone();
            // step 2: the save service runs in this process, so it is already connected
            goToStateComplete();
        } else {
            super.handleModesCallback(msg);
        }
    }

    /**
     * Display changes are consumed without further action while in this state.
     */
    @Override
    protected void displayChange() {
        if (Util.DEBUG) Log.d(TAG, "consumming event, closing application");
    }
}
