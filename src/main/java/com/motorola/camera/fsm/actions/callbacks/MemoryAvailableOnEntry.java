/*
 * Gate run on entering a capture state that answers with MEMORY_AVAILABLE or MEMORY_NOT_AVAILABLE.
 * Video needs enough battery and storage. A still picture also needs room in the save helper, and
 * that check may defer the answer: if the helper cannot take the picture now, nothing is sent
 * here, and onMemoryAvailable, registered with the request, sends MEMORY_AVAILABLE instead.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.Battery;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.saving.SaveHelperListener;
import com.motorola.camera.saving.Storage;

public class MemoryAvailableOnEntry extends CameraStateOnEntryCallback
        implements SaveHelperListener {
    private static final String TAG = MemoryAvailableOnEntry.class.getSimpleName();

    private final CaptureActions mActions;

    public MemoryAvailableOnEntry(CameraFSM inCameraFSM, States inState, CaptureActions actions) {
        super(inCameraFSM, inState);
        mActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();

        final ShotType currentShotType = mActions.getShotType();

        // Battery is checked only for video; a low battery shows a toast and returns here without
        // checking storage.
        if (currentShotType.isVideo() && !Battery.canStartCapture()) {
            mActions.sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_battery_low);
            mActions.sendMessage(IState.EVENTS.MEMORY_NOT_AVAILABLE);
            return;
        }

        SaveHelper saveHelper = CameraApp.getInstance().getSaveHelper();

        if (!saveHelper.checkRemainingSpace(currentShotType)) {
            if (Util.DEBUG) {
                Log.d(TAG, "disk space too low");
            }
            mActions.sendNotify(Notifier.TYPE.SHOW_TOAST, Storage.getLowStoragText());
            mActions.sendMessage(IState.EVENTS.MEMORY_NOT_AVAILABLE);
        } else {
            // Enough storage remains, so video recording may proceed.
            if (currentShotType.isVideo()) {
                mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
                return;
            }
            // Throttle captures until the save helper has room for another picture.
            PreviewSize pictureSize = CameraApp.getInstance().getSettings()
                    .getPictureSizeSetting().getValue();
            // Estimated bytes for one picture, three quarters of the pixel count: 4000x3000 gives
            // 12,000,000 * 3 / 4 = 9,000,000.
            int spaceNeeded = (pictureSize.width * pictureSize.height * 3) / 4;
            // The +1 counts the picture about to be taken on top of the capture records already
            // held, so 2 records give 3.
            int imagesPending = mCameraFSM.getFsmData().captureRecordSize() + 1;

            if (saveHelper.requestAvailableMemoryUpdate(spaceNeeded, imagesPending, this)) {
                mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
            } else {
                if (Util.VERBOSE) {
                    Log.v(TAG, "app memory space low, throttling...");
                }
            }
        }
    }

    @Override
    public void onMemoryAvailable() {
        // Reached through the listener passed to requestAvailableMemoryUpdate when the throttled
        // request could not be met at once.
        mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
    }

    @Override
    public void onSaveImageServiceConnected() {}
}
