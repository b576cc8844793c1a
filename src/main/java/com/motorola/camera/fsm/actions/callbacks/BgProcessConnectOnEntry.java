/*
 * On state entry, either starts background processing on the camera service or, when the
 * background processing setting is off, posts BG_PROC_COMPLETE at once. The instance itself is
 * handed to CameraService.backgroundProcess as both listeners. onComplete posts BG_PROC_COMPLETE,
 * onError posts ERROR with this state, and onEventCallback routes each background event to the
 * capture record matching the event's sequence id. The enable flag fixed at construction is
 * forwarded unchanged to the service call.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;

import java.util.NoSuchElementException;

public class BgProcessConnectOnEntry extends CameraStateOnEntryCallback
        implements BgProcessCallbackListener, CameraListener {

    private static final String TAG = BgProcessConnectOnEntry.class.getSimpleName();
    /**
     * Passed as the first argument to CameraService.backgroundProcess on every entry; fixed for
     * the life of the instance.
     */
    private final boolean mEnable;
    private final BaseActions mBaseActions;

    public BgProcessConnectOnEntry(
            CameraFSM cameraFSM,
            States state,
            boolean enable,
            BaseActions baseActions) {
        super(cameraFSM, state);

        mEnable = enable;
        mBaseActions = baseActions;
    }

    @Override
    public void performAction() {
        super.performAction();
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        // Settings are compared as strings, so any value other than exactly "on", including null,
        // counts as off.
        boolean isBackgroundProcessingOn = "on".equals(appSettings.getBackgroundProcessingSetting()
                .getValue());
        // The VFW config setting being "on" is what is passed on as the camera1 flag.
        boolean isCamera1 = "on".equals(appSettings.getVfwConfigSetting().getValue());

        if (isBackgroundProcessingOn) {
            // The same object fills both listener slots, so the state only moves on once
            // onComplete or onError fires.
            CameraService.backgroundProcess(mEnable, isCamera1, this, this);
        } else {
            mBaseActions.sendMessage(IState.EVENTS.BG_PROC_COMPLETE);
        }
    }

    @Override
    public void onComplete(Void object) {
        mBaseActions.sendMessage(IState.EVENTS.BG_PROC_COMPLETE);
    }

    @Override
    public void onError(Exception e) {
        // The error event carries mState as its payload, unlike the completion event.
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    /**
     * Background processing callback handler
     * @param what Type of background event
     * @param data Data of given background event
     */
    @Override
    public void onEventCallback(int what, Data data) {
        final CaptureRecord captureRecord;

        // An event whose sequence id has no capture record is logged and dropped, since there is
        // no record to hand it to.
        try {
            captureRecord = mCameraFSM.getFsmData().getCaptureRecord(data.mSeqId);
        } catch (NoSuchElementException e) {
            Log.e(TAG, "Caught Exception", e);
            return;
        }

        // The int is mapped to the enum by ordinal; types not listed in the switch fall through to
        // default and are ignored.
        CallbackType type = CallbackType.fromOrdinal(what);
        if (Util.DEBUG) {
            Log.d(TAG, "onEventCallback what:" + type + ", data:" + data
                    + " for:" + captureRecord.mFileLocation);
        }

        switch (type) {
            case JPEG:
                captureRecord.handleBgJpegCallback(data);
                break;
            case VIDEO:
                captureRecord.handleBgVideoCallback(data);
                break;
            case METADATA:
                captureRecord.handleBgMetaDataCallback(data);
                break;
            case POSTVIEW:
                captureRecord.handleBgPostViewCallback(data);
                break;
            case DONE:
                captureRecord.handleBgDoneCallback(data);
                break;
            default:
                break;
        }
    }
}
