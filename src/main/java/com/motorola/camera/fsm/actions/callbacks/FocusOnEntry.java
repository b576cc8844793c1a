/*
 * Starts or releases an autofocus lock on entering the state and tells the state machine when
 * focus is done. With enable true, the result arrives in onEventCallback, which marks focus
 * locked, records how long focusing took, notifies the UI and sends FOCUS_COMPLETE; with enable
 * false, onComplete clears the lock flag and sends FOCUS_COMPLETE. performAction skips the camera
 * call and sends FOCUS_COMPLETE at once when auto mode is unsupported, the lock state already
 * matches, or the ROI lock is on. Subclasses may override onFocusComplete to act on the result.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FocusResultListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;

public class FocusOnEntry extends CameraStateOnEntryCallback implements FocusResultListener, CameraListener {

    protected final boolean mEnable;
    private final BaseActions mBaseActions;

    /**
     * Set when a request starts and cleared after the first focus-complete event, so later events
     * for the same request are ignored.
     */
    boolean mOneShot;

    /**
     * Holds the start timestamp until focus completes, then the elapsed milliseconds; getFocusTime
     * returns whichever is current.
     */
    private long mFocusTime;

    private final static String TAG = FocusOnEntry.class.getSimpleName();

    public FocusOnEntry(CameraFSM cameraFSM, States state, boolean enable,
            BaseActions baseActions) {
        super(cameraFSM, state);
            mEnable = enable;
            mBaseActions = baseActions;
    }

    public long getFocusTime() {
        return mFocusTime;
    }

    @Override
    public void performAction() {
        super.performAction();

        AppSettings currentSettings = CameraApp.getInstance().getSettings();

        //Make sure focus mode is supported and that our new desired state differs from the previous,
        //and that the ROI lock setting is disabled
        if(currentSettings.getFocusModeSetting().getSupportedValues().contains("auto") &&
            mEnable != mCameraFSM.getFsmData().isFocusLocked() &&
            !currentSettings.getRoiLockSetting().getValue()) {
            mFocusTime = SystemClock.elapsedRealtime();
            mOneShot = true;
            CameraService.autoFocus(mEnable, this, this);
        } else {
            if(Util.DEBUG) {
                Log.d(TAG,  "AutoFocus not supported, skipping...");
            }
            sendFocusCompleteMessage();
        }
    }

    @Override
    public void onComplete(Void result) {
        // With enable true nothing happens here; completion comes from onEventCallback instead.
        if (!mEnable) {
            mCameraFSM.getFsmData().setFocusLocked(false);
            sendFocusCompleteMessage();
        }
    }

    @Override
    public void onError(Exception exception) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onEventCallback(int event, Boolean success) {
        if (event == FOCUS_COMPLETE && mEnable && mOneShot) {
            // Both values are elapsedRealtime milliseconds, so a start of 5000 and an end of 5350
            // gives 350.
            mFocusTime = SystemClock.elapsedRealtime() - mFocusTime;
            mCameraFSM.getFsmData().setFocusLocked(true);
            sendFocusCompleteMessage();
            mBaseActions.sendNotify(Notifier.TYPE.FOCUS, success);
            mOneShot = false;
            onFocusComplete(success);
        }
    }

    public void onFocusComplete(boolean success) {}

    protected void sendFocusCompleteMessage() {
        mBaseActions.sendMessage(IState.EVENTS.FOCUS_COMPLETE);
    }

}
